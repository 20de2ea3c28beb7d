/*
 * Sends verbose, debug and error messages under one shared tag, so all of the library's log lines
 * can be filtered together.
 */
package com.fenleren.hybridlib.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "HybridLib";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
