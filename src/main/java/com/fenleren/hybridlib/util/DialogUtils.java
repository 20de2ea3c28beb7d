/*
 * Both builders make dialogs that cannot be cancelled, so neither the back key nor a touch outside
 * closes them. The user must press a button, and the listeners given decide what happens next. The
 * one-button form takes the caller's title and uses the confirm label from resources. The
 * two-button form always uses the info_noti title and takes its button labels as string resource
 * ids. A null listener leaves the button only closing the dialog.
 */
package com.fenleren.hybridlib.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenleren.hybridlib.R;

public class DialogUtils {

    /**
     * Alert with one confirm button.
     */
    public static void alert(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.confirm), listener)
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Alert with a positive and a negative button, given as string ids.
     */
    public static void alert(Context context, int positive, int negative, String message,
                             DialogInterface.OnClickListener positiveListener,
                             DialogInterface.OnClickListener negativeListener) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.info_noti))
                .setMessage(message)
                .setPositiveButton(context.getString(positive), positiveListener)
                .setNegativeButton(context.getString(negative), negativeListener)
                .setCancelable(false)
                .create()
                .show();
    }
}
