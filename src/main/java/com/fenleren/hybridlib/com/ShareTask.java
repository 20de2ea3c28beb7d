/*
 * Builds an ACTION_SEND intent whose text is the current URL of the bridge's WebView, and starts
 * it wrapped in a chooser with no title.
 */
package com.fenleren.hybridlib.com;

import android.content.Intent;

/**
 * Opens the system share sheet with the URL of the bridge's WebView.
 */
class ShareTask implements Runnable {

    final JsBridge bridge;

    ShareTask(JsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, bridge.webView.getUrl());
        bridge.context.startActivity(Intent.createChooser(intent, null));
    }
}
