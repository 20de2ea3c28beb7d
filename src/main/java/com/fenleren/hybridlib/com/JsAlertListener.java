/*
 * Click handler for the alert dialog's single button. Confirming the JsResult releases the page's
 * waiting alert() call.
 */
package com.fenleren.hybridlib.com;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsAlertListener implements DialogInterface.OnClickListener {

    final HybridChromeClient client;

    final JsResult result;

    JsAlertListener(HybridChromeClient client, JsResult result) {
        this.client = client;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }

}
