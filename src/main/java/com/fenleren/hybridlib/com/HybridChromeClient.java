/*
 * WebChromeClient that turns WebView page events into native UI. JavaScript alert and confirm
 * calls become non-cancelable AlertDialogs, and their buttons resolve the pending JsResult through
 * the Js*Listener classes. Geolocation prompts go through a DialogUtils dialog with
 * GeoAllowListener and GeoDenyListener. New-window requests park the transport Message in AppState
 * and start SlideWindowActy. The legacy openFileChooser overloads store the upload callback and
 * launch a chooser, and the hosting activity must later pass the picked Uri to onResult. Load
 * progress drives an optional ProgressBar and stops an optional SwipeRefreshLayout spinner.
 */
package com.fenleren.hybridlib.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenleren.hybridlib.R;
import com.fenleren.hybridlib.SlideWindowActy;
import com.fenleren.hybridlib.util.DialogUtils;
import com.fenleren.hybridlib.util.Logger;
import com.fenleren.hybridlib.util.StringUtils;
import com.fenleren.hybridlib.state.AppState;
import com.fenleren.hybridlib.views.WebViewEx;

public class HybridChromeClient extends WebChromeClient {


    /**
     * Optional. When it is null, progress updates fall through to the default WebChromeClient
     * handling.
     */
    private ProgressBar progressBar = null;

    /**
     * Cast to Activity in onCreateWindow and openFileChooser, so it must be an Activity instance.
     */
    private Context context = null;

    /**
     * Set by the three-argument openFileChooser and read by onResult. It is never cleared in this
     * class.
     */
    private ValueCallback<Uri> filePathCallback = null;

    private WebViewEx webView = null;

    private PopupWindow popupWindow = null;

    private TextView textView = null;

    private SwipeRefreshLayout swipeRefresh = null;


    public SwipeRefreshLayout getSwipeRefresh() {
        return swipeRefresh;
    }

    public void setSwipeRefresh(SwipeRefreshLayout swipeRefresh) {
        this.swipeRefresh = swipeRefresh;
    }


    public HybridChromeClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        Logger.v("WebChromeClientEx onCreateWindow ");

        // AppState is the only channel this method uses to hand the window message to the activity
        // it starts.
        AppState.getInstance().setWebMessage(resultMsg);

        Intent i = new Intent(context, SlideWindowActy.class);
        context.startActivity(i);
        ((Activity) context).overridePendingTransition(R.anim.push_in, R.anim.push_in);

        // Returning true tells WebView that the host is creating the window, so resultMsg must
        // later be completed with a new WebView.
        return true;

    }

    @Override
    public void onCloseWindow(WebView window) {
        Logger.v("WebChromeClientEx onCloseWindow ");

        super.onCloseWindow(window);
    }

    /**
     * 파일 선택
     *
     * @param uploadMsg
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, "");
    }

    /**
     * 파일 선택
     *
     * @param uploadMsg
     * @param acceptType
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        openFileChooser(uploadMsg, acceptType, "");

    }

    /**
     * 파일 선택
     *
     * @param uploadMsg
     * @param acceptType
     * @param capture
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                String capture) {
        // Stored before the chooser opens because the pick comes back asynchronously through the
        // activity, which must then call onResult.
        filePathCallback = uploadMsg;

        // file chooser
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(StringUtils.isEmpty(acceptType) ? "image/*" : acceptType);

        ((Activity) context).startActivityForResult(Intent.createChooser(intent, context.getString(R.string.file_sel)), 202);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

        String appName = AppState.getInstance().getAppName();
        // Falls back to the info_noti string when AppState holds no app name.
        appName = (StringUtils.isEmpty(appName)) ? view.getContext().getString(R.string.info_noti) : appName;

        // The dialog is not cancelable, so the button is the way out, and it confirms the result
        // that the page's alert() waits on.
        new AlertDialog.Builder(view.getContext())
                .setTitle(appName)
                .setMessage(message)
                .setPositiveButton(view.getContext().getString(R.string.confirm),
                        new JsAlertListener(this, result))
                .setCancelable(false)
                .create()
                .show();

        // Returning true means the dialog is handled here, so WebView shows none of its own.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

        String appName = AppState.getInstance().getAppName();
        appName = (StringUtils.isEmpty(appName)) ? view.getContext().getString(R.string.info_noti) : appName;

        // OK confirms and Cancel cancels the JsResult, which makes the page's confirm() return
        // true or false.
        new AlertDialog.Builder(view.getContext())
                .setTitle(appName)
                .setMessage(message)
                .setPositiveButton(view.getContext().getString(R.string.confirm),
                        new JsConfirmOkListener(this, result))
                .setNegativeButton(view.getContext().getString(R.string.cancel),
                        new JsConfirmCancelListener(this, result))
                .setCancelable(false)
                .create()
                .show();

        return true;

    }


    /**
     * 화면 진행율
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (progressBar != null)
            progressBar.setProgress(newProgress);
        else
            super.onProgressChanged(view, newProgress);


        // Stops the pull-to-refresh spinner once the page passes half loaded. For example, it
        // stops at progress 51 while refreshing but keeps spinning at exactly 50.
        if (swipeRefresh != null && newProgress > 50 && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }


    /**
     * 파일 선택 결과
     */
    public void onResult(Uri uri) {
        // Does nothing if no chooser was opened through openFileChooser. Otherwise the uri, even
        // null, is passed to the callback as given.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(uri);
        }
    }


    /**
     * 지오 로케이션에 대한 퍼미션 설정
     *
     * @param origin
     * @param callback
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
        // Puts the app name into the msg_location format string. With the default empty app name,
        // an empty string is inserted.
        String message = String.format(context.getString(R.string.msg_location), AppState.getInstance().getAppName());

        // The two listeners answer the WebView callback for this origin: GeoAllowListener grants
        // and GeoDenyListener refuses.
        DialogUtils.alert(context, R.string.location_share, R.string.cancel, message
                , new GeoAllowListener(this, callback, origin)
                , new GeoDenyListener(this, callback, origin));

    }


    @Override
    public void onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt();
    }


    /**
     * Accessor pair for the optional progress bar used by onProgressChanged.
     */
    public ProgressBar getmProgressBar() {
        return progressBar;
    }

    public void setmProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }


}
