/*
 * Lays itself out in code: a horizontal LinearLayout holding a spinner and a message. It cannot be
 * cancelled, so it stays up until code dismisses it; the tests show it open while reqGetGoodList
 * runs and closed after the reply. setMsg takes a string resource id.
 */
package com.fenleren.hybridlib.views;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The dialog shown while an API request runs: a spinner and a message.
 */
public class LoadingDialog extends Dialog {

    private final TextView msgView;

    public LoadingDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        // Padding is given in raw pixels, not dp, so it looks smaller on dense screens.
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        msgView = new TextView(context);
        msgView.setPadding(40, 0, 0, 0);
        layout.addView(msgView);
        setContentView(layout);
        setCancelable(false);
    }

    public void setMsg(int resId) {
        msgView.setText(resId);
    }
}
