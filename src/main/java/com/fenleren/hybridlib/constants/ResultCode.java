/*
 * Codes are four-digit strings and are compared as text with the reply's status. Replies can carry
 * codes outside this enum, such as "1001".
 */
package com.fenleren.hybridlib.constants;

/**
 * Result codes of an API request. SUCCESS is the server's success code; the ERR_NETWORK_* codes are
 * set by the client for faults before a valid reply is read. Any other code is the server's own.
 */
public enum ResultCode {
    SUCCESS("0000"),
    /**
     * The tests map these codes to faults: an unreadable body gives JSON, an unknown scheme gives
     * URL, a server that never replies gives TIMEOUT, and a refused connection gives IO.
     */
    ERR_NETWORK_JSON("9001"),
    ERR_NETWORK_URL("9002"),
    ERR_NETWORK_TIMEOUT("9003"),
    ERR_NETWORK_IO("9004");

    private final String code;

    ResultCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
