/*
 * Enc draws a fresh 16-byte IV on every call, encrypts the UTF-8 bytes, puts the IV before the
 * cipher text and encodes the whole as Base64 without line breaks. Dec splits that layout apart
 * again. Both build a new Cipher for each call through cipher(), so the shared instance keeps only
 * its SecureRandom between calls. The same text therefore encrypts to different output each time.
 */
package com.fenleren.hybridlib.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the API's request params and replies: AES/CBC/PKCS5Padding with a random IV that
 * is put before the cipher text, the whole as Base64 text.
 */
public class CryptoHelper {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * The key uses the platform's default charset. Its byte length picks the AES key size, and a
     * length other than 16, 24 or 32 makes init throw InvalidKeyException.
     */
    private static final byte[] KEY = "fenleren-hybrid!".getBytes();
    /**
     * Equals the AES block size, which CBC requires for its IV.
     */
    private static final int IV_LENGTH = 16;

    private static volatile CryptoHelper instance = null;

    private final SecureRandom random = new SecureRandom();

    public static CryptoHelper getInstance() {
        if (instance == null) {
            instance = new CryptoHelper();
        }
        return instance;
    }

    private CryptoHelper() {
    }

    public String Enc(String text) throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(text.getBytes("UTF-8"));
        // copyOf keeps the IV and zero-fills the rest, then arraycopy writes the cipher text after
        // it. Example: a 5-byte text pads to one 16-byte block, giving 32 bytes in all and 44
        // Base64 characters.
        byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String Dec(String text) throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // Text that is not valid Base64 makes decode throw IllegalArgumentException before any
        // crypto runs.
        byte[] in = Base64.decode(text, Base64.NO_WRAP);
        // Input no longer than the IV holds no cipher block. Output from Enc is always at least 32
        // bytes, and shorter input that passes this check still fails in doFinal.
        if (in.length <= IV_LENGTH) {
            throw new IllegalBlockSizeException("cipher text too short");
        }
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(in, IV_LENGTH));
        // Decrypts from offset 16 onward. A wrong key or damaged bytes usually end in
        // BadPaddingException.
        return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), "UTF-8");
    }

    private Cipher cipher(int mode, byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException {
        Cipher cipher;
        try {
            // A missing transformation is turned into an unchecked exception, so callers only
            // handle key and IV errors.
            cipher = Cipher.getInstance(TRANSFORMATION);
        } catch (GeneralSecurityException e) {
            // AES/CBC/PKCS5Padding is on every Android and Java platform.
            throw new IllegalStateException(e);
        }
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
