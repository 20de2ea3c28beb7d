/*
 * Cancel-button handler for the confirm dialog. Cancelling the JsResult makes the page's confirm()
 * call return false.
 */
package com.fenleren.hybridlib.com;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmCancelListener implements DialogInterface.OnClickListener {

    final HybridChromeClient client;

    final JsResult result;

    JsConfirmCancelListener(HybridChromeClient client, JsResult result) {
        this.client = client;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.cancel();
    }

}
