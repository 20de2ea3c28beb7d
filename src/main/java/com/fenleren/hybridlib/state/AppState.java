/*
 * Process-wide singleton holding state shared by the WebView client, the JavaScript bridge and the
 * activities. It holds the device and push identifiers, UI toggles, keys, the app name, the
 * pending window Message and the pending JavaScript callback name. It also owns a bitmap LruCache
 * that is built lazily on the first lookup and sized to an eighth of the VM heap. The QNA button
 * labels and action are not kept in fields but read from and written to the default
 * SharedPreferences. Everything else lives only as long as the process.
 */
package com.fenleren.hybridlib.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.LruCache;

import com.fenleren.hybridlib.R;
import com.fenleren.hybridlib.com.AutoApplication;
import com.fenleren.hybridlib.util.Logger;

import java.util.HashMap;

public class AppState {

    /**
     * Created on the first getInstance call and volatile, so the written reference is visible to
     * other threads.
     */
    private static volatile AppState instance = null;
    // context
    private Context topContext = null;

    // 디바이스 고유값
    private String uuid = "";
    // 푸시등록 아이디
    private String regId = "";
    /**
     * Prefix for the default QNA action. getQnaAction appends SendReceiver, so packages "a.b."
     * gives "a.b.SendReceiver".
     */
    private String packages = "";
    // 화면 로딩 progress
    private boolean progress = true;
    // 화면 로딩 progress for center
    private boolean centerProgress = true;
    // swipe refresh
    private boolean pushToRefresh = true;
    // 이미지 캐시
    private LruCache<String, Bitmap> bitmapCache = null;
    // 윈도우 메세지
    private Message webMessage = null;
    // gcm server key
    private String gcmServerKey = "";
    // 앱 이름
    private String appName = "";
    // 구글 키
    private String googleKey = "";
    // js 콜백 function
    private String succFn = "";

    /**
     * Must be set through setApplication before bridge calls arrive, because JsBridge and its
     * tasks call it without null checks.
     */
    private AutoApplication application = null;

    private boolean appClose = false;

    /**
     * Creates the single instance on first use. Later calls return that same object.
     */
    public static AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    private AppState() {

    }

    /*******************************************************************************************************************
     * 이미지 캐시 사용
     **************************************************************************************************************************/

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // Stores only above Honeycomb and only when the key is absent, so an existing entry is
        // never replaced. Calling getBitmapFromMemCache first also builds the cache before put
        // uses it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && getBitmapFromMemCache(key) == null) {
            bitmapCache.put(key, bitmap);
        }
    }


    /**
     * The null check covers the case where no lookup has created the cache yet.
     */
    public void clearBitmapMemCache() {
        if (bitmapCache != null) {
            bitmapCache.evictAll();
        }
    }

    /**
     * Returns null on Honeycomb and below, where no cache is built, or when the key is missing.
     */
    public Bitmap getBitmapFromMemCache(String key) {
        Bitmap bitmap = null;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            if (bitmapCache == null) {
                // Get max available VM memory, exceeding this amount will throw an
                // OutOfMemory exception. Stored in kilobytes as LruCache takes an
                // int in its constructor.
                final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

                // Use 1/8th of the available memory for this memory cache.
                final int cacheSize = maxMemory / 8;

                // Capacity and sizeOf both count kilobytes. A 256 MB heap gives maxMemory 262144
                // and a cache of 32768 KB, so a 4096 KB bitmap uses one eighth of it.
                bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
                    @Override
                    protected int sizeOf(String key, Bitmap bitmap) {
                        // The cache size will be measured in kilobytes rather than
                        // number of items.
                        return bitmap.getByteCount() / 1024;
                    }
                };
            }
            bitmap = bitmapCache.get(key);
        }

        return bitmap;
    }

    /**
     * Builds a new map on every call, so callers can add headers without affecting each other.
     * Only osType is preset.
     */
    public HashMap<String, String> getComHeader() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("osType", "A");
        return map;
    }

    /*******************************************************************************************************************
     * Accessor
     **************************************************************************************************************************/

    public String getQna1(Context context) {
        // Falls back to the confirm string when no label has been stored.
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString("SPKEY_QNA_1", context.getString(R.string.confirm));
    }

    /**
     * Falls back to the cancel string when no label has been stored.
     */
    public String getQna2(Context context) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString("SPKEY_QNA_2", context.getString(R.string.cancel));
    }

    /**
     * The default is computed from packages at read time, so it follows later setPackages calls
     * until an explicit action is stored.
     */
    public String getQnaAction(Context context) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString("SPKEY_ACTION", this.getPackages() + "SendReceiver");
    }

    public void setQna1(Context context, String qna1) {
        // apply() writes to disk asynchronously, but the getters see the new value at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("SPKEY_QNA_1", qna1).apply();
    }

    public void setQna2(Context context, String qna2) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("SPKEY_QNA_2", qna2).apply();
    }

    public void setQnaAction(Context context, String qnaAction) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("SPKEY_ACTION", qnaAction).apply();
    }

    public String getGcmServerKey() {
        return gcmServerKey;
    }

    public String getGoogleKey() {
        return googleKey;
    }


    public AutoApplication getApplication() {
        return application;
    }

    public String getAppName() {
        return appName;
    }

    /*******************************************************************************************************************
     * Accessor
     **************************************************************************************************************************/

    public void setGoogleKey(String googleKey) {
        this.googleKey = googleKey;
    }


    /**
     * Logs the class name of the stored context, so setTopContext must have run first. Otherwise
     * getClass() on null throws NullPointerException.
     */
    public Context getTopContext() {
        Logger.d("---------------- topContext : "
                + topContext.getClass().getSimpleName());
        return topContext;
    }

    public void setTopContext(Context topContext) {
        this.topContext = topContext;
    }


    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getRegId() {
        return regId;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }


    public String getPackages() {
        return packages;
    }

    public void setPackages(String packages) {
        this.packages = packages;
    }

    public boolean isProgress() {
        return progress;
    }

    public void setProgress(boolean progress) {
        this.progress = progress;
    }


    public boolean isCenterProgress() {
        return centerProgress;
    }

    public void setCenterProgress(boolean centerProgress) {
        this.centerProgress = centerProgress;
    }

    public boolean isPushToRefresh() {
        return pushToRefresh;
    }

    public void setPushToRefresh(boolean pushToRefresh) {
        this.pushToRefresh = pushToRefresh;
    }


    public Message getWebMessage() {
        return webMessage;
    }

    /**
     * Set by HybridChromeClient.onCreateWindow with the pending window transport message.
     */
    public void setWebMessage(Message webMessage) {
        this.webMessage = webMessage;
    }

    public void setGcmServerKey(String gcmServerKey) {
        this.gcmServerKey = gcmServerKey;
    }


    public void setAppName(String appName) {
        this.appName = appName;
    }


    public String getSuccFn() {
        return succFn;
    }

    /**
     * JsBridge.getUuid sets this while its callback is pending and resets it to empty afterwards.
     * JsBridge.openFileChooser also sets it.
     */
    public void setSuccFn(String succFn) {
        this.succFn = succFn;
    }


    public void setApplication(AutoApplication application) {
        this.application = application;
    }

    public boolean isAppClose() {
        return appClose;
    }

    public void setAppClose(boolean appClose) {
        this.appClose = appClose;
    }



}
