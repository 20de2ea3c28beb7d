/*
 * Sets up the WebView for the bridge and the chrome client. JavaScript is on. Window opening and
 * multiple-window support are on so that window.open reaches the chrome client's onCreateWindow
 * instead of loading in place. Geolocation is on so that prompts reach
 * onGeolocationPermissionsShowPrompt, and DOM storage is on for localStorage.
 */
package com.fenleren.hybridlib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The WebView that the app shows, with the settings that the bridge and the chrome client need.
 */
public class WebViewEx extends WebView {

    public WebViewEx(Context context) {
        // Delegates so that a WebViewEx created from code gets the same settings as one created
        // from a layout.
        this(context, null);
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
