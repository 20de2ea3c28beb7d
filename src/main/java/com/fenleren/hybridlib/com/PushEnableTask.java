/*
 * Runnable posted by JsBridge.pushEnable after SPKEY_GCM is written. On the WebView thread it
 * reads that value back, with TRUE as the default, and passes it to the page callback through
 * loadUrl.
 */
package com.fenleren.hybridlib.com;

import com.fenleren.hybridlib.util.StringUtils;
import com.fenleren.hybridlib.state.AppState;

class PushEnableTask implements Runnable {

    final JsBridge bridge;

    final String callbackFn;

    PushEnableTask(JsBridge bridge, String callbackFn) {
        this.bridge = bridge;
        this.callbackFn = callbackFn;
    }

    @Override
    public void run() {

        AutoApplication app = AppState.getInstance().getApplication();

        bridge.webView.loadUrl(StringUtils.getJavaLoad(callbackFn, app.getSharedPreferences("SPKEY_GCM", Boolean.TRUE)));
    }

}
