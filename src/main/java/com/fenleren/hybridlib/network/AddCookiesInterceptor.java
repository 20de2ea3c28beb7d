/*
 * Adds stored cookies to each outgoing request. It reads the string set under SP_KEY_COOKIE from
 * the default shared preferences, which ReceivedCookiesInterceptor fills, and adds one Cookie
 * header per entry before passing the request on.
 */
package com.fenleren.hybridlib.network;

import okhttp3.Interceptor;
import okhttp3.Interceptor.Chain;
import okhttp3.Request;
import okhttp3.Response;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * COOKIE 세션 사용시
 */
public class AddCookiesInterceptor implements Interceptor {
    private Context context;

    public AddCookiesInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();

        Log.v(this.getClass().getSimpleName(), "AddCookiesInterceptor");

        // A missing key yields the empty default set, so the request proceeds with no Cookie
        // header.
        Set<String> preferences = PreferenceManager.getDefaultSharedPreferences(context).getStringSet("SP_KEY_COOKIE", new HashSet<String>());
        Log.v(this.getClass().getSimpleName(), "AddCookiesInterceptor : " + preferences.size());
        for ( String cookie : preferences) {
            // addHeader appends rather than replaces, so two stored entries produce two separate
            // Cookie headers.
            builder.addHeader("Cookie", cookie);
            Log.v(this.getClass().getSimpleName(), "Adding Header: Cookie");
        }

        return chain.proceed(builder.build());
    }
}
