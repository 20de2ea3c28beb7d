/*
 * Dialog click handler that grants a page's geolocation request by answering the WebView callback
 * for the stored origin with access allowed.
 */
package com.fenleren.hybridlib.com;

import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

class GeoAllowListener implements DialogInterface.OnClickListener {

    final HybridChromeClient client;
    final GeolocationPermissions.Callback callback;
    final String origin;

    GeoAllowListener(HybridChromeClient client, GeolocationPermissions.Callback callback, String origin) {
        this.client = client;
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The second argument allows access, and the third asks WebView to remember the grant for
        // this origin.
        callback.invoke(origin, true, true);
    }
}
