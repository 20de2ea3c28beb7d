/*
 * Runs once when the process starts, before any activity, and fills the shared AppState singleton
 * with the application, the package name, a lasting device id and the app's label; the activity,
 * the bridge and the request code read these later. It also wraps the default SharedPreferences
 * with getters and setters that store every value as a string, booleans included. A missing key
 * reads as "".
 */
package com.fenleren.hybridlib.com;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.fenleren.hybridlib.state.AppState;
import com.fenleren.hybridlib.util.StringUtils;

import java.util.UUID;

/**
 * The app's Application: fills AppState when the app starts and keeps the page's preferences.
 */
public class AutoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppState state = AppState.getInstance();
        state.setApplication(this);
        state.setPackages(getPackageName());
        state.setUuid(deviceId());
        state.setAppName(getApplicationInfo().loadLabel(getPackageManager()).toString());
    }

    /**
     * The device's ANDROID_ID, or a random id when it has none; kept so that it stays the same.
     */
    private String deviceId() {
        // The stored id is checked first, so the id chosen on the first start is returned on every
        // later start. A missing ANDROID_ID falls back to a random UUID, and either one is saved.
        String uuid = getSharedPreferences("SPKEY_UUID");
        if (StringUtils.isEmpty(uuid)) {
            uuid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            if (StringUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
            }
            setSharedPreferences("SPKEY_UUID", uuid);
        }
        return uuid;
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public String getSharedPreferences(String key) {
        return preferences().getString(key, "");
    }

    /**
     * Booleans are kept as text. "false" gives FALSE, an empty or missing value gives defValue,
     * and any other text also gives false through Boolean.valueOf.
     */
    public Boolean getSharedPreferences(String key, Boolean defValue) {
        String value = preferences().getString(key, "");
        return StringUtils.isEmpty(value) ? defValue : Boolean.valueOf(value);
    }

    public void setSharedPreferences(String key, String value) {
        // apply() writes to disk in the background, but the next read in this process already sees
        // the new value.
        preferences().edit().putString(key, value).apply();
    }
}
