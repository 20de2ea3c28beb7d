/*
 * Captures cookies from each response. After the rest of the chain returns, it collects every
 * Set-Cookie header value and, when there is at least one, stores them under SP_KEY_COOKIE, where
 * AddCookiesInterceptor reads them for the next request.
 */
package com.fenleren.hybridlib.network;

import okhttp3.Interceptor;
import okhttp3.Interceptor.Chain;
import okhttp3.Response;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.util.HashSet;

public class ReceivedCookiesInterceptor implements Interceptor {
    private Context context;

    public ReceivedCookiesInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());

        Log.v(this.getClass().getSimpleName(),"ReceivedCookiesInterceptor : ");

        //We're interested in the Cookies
        if (!originalResponse.headers("Set-Cookie").isEmpty()) {
            // Identical header values collapse into one entry.
            HashSet<String> cookies = new HashSet<>();
            for (String header : originalResponse.headers("Set-Cookie")) {
                cookies.add(header);
                Log.v(this.getClass().getSimpleName(),"ReceivedCookiesInterceptor : Set-Cookie");
            }

            // The new set replaces the stored one wholesale, so cookies absent from this response
            // are dropped; a response without Set-Cookie keeps the old set.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet("SP_KEY_COOKIE", cookies).apply();
        }


        //Return it back to the caller.
        return originalResponse;
    }
}
