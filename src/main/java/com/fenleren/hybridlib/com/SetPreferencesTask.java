/*
 * Read half of JsBridge.setPreferences, posted to the WebView when no value is given. It fetches
 * the string stored under key from the application and passes it to the page callback through
 * loadUrl.
 */
package com.fenleren.hybridlib.com;

import com.fenleren.hybridlib.util.StringUtils;

class SetPreferencesTask implements Runnable {

    final JsBridge bridge;

    final String callbackFn;
    final AutoApplication application;
    final String key;

    SetPreferencesTask(JsBridge bridge, String callbackFn, AutoApplication app, String key) {
        this.bridge = bridge;
        this.callbackFn = callbackFn;
        this.application = app;
        this.key = key;
    }

    @Override
    public void run() {
        // 저장된 값 추출
        String val = application.getSharedPreferences(key);

        String script = StringUtils.getJavaLoad(callbackFn, val);
        bridge.webView.loadUrl(script);
    }

}
