/*
 * Builds one screen around a WebViewEx: it wires in a plain WebViewClient, the HybridChromeClient
 * and the JsBridge, then lays out the page under an optional horizontal progress bar and inside an
 * optional pull-to-refresh layout, as the AppState flags choose. AppState is also shared with the
 * chrome client. When a window message is waiting there, this activity hands its own WebView to
 * that message. Otherwise it loads the URL in the intent's data. Pickers started with request
 * codes 202 and 203 report back through onActivityResult, which passes the picked Uri to the
 * chrome client and to the page's stored success function.
 */
package com.fenleren.hybridlib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.fenleren.hybridlib.com.HybridChromeClient;
import com.fenleren.hybridlib.com.JsBridge;
import com.fenleren.hybridlib.state.AppState;
import com.fenleren.hybridlib.util.StringUtils;
import com.fenleren.hybridlib.views.WebViewEx;

/**
 * The app's window: a WebViewEx with the chrome client and the JavaScript bridge. It loads the URL
 * that it was started with, or takes the new window that a page opened (onCreateWindow).
 */
public class SlideWindowActy extends Activity {

    /** The name under which pages reach the JsBridge: window.HybridApp. */
    public static final String JS_INTERFACE = "HybridApp";

    /**
     * Package-private; the tests in this package read both fields directly.
     */
    WebViewEx webView;
    HybridChromeClient chromeClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppState state = AppState.getInstance();

        webView = new WebViewEx(this);
        chromeClient = new HybridChromeClient(this);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(chromeClient);
        // The interface is registered before anything loads, so the first page can already call
        // window.HybridApp.
        webView.addJavascriptInterface(new JsBridge(this, webView), JS_INTERFACE);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (state.isProgress()) {
            ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
            root.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The chrome client moves this bar from onProgressChanged; a progress of 40 shows as
            // 40 here.
            chromeClient.setmProgressBar(progressBar);
        }
        // A height of 0 with weight 1 lets the page take all the height that the optional progress
        // bar leaves.
        LinearLayout.LayoutParams fill = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        if (state.isPushToRefresh()) {
            SwipeRefreshLayout swipeRefresh = new SwipeRefreshLayout(this);
            swipeRefresh.addView(webView);
            // A pull reloads the page, and the chrome client gets the layout so it can clear the
            // spinner as loading goes on; the tests show it clearing once progress passes 50.
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    webView.reload();
                }
            });
            root.addView(swipeRefresh, fill);
            chromeClient.setSwipeRefresh(swipeRefresh);
        } else {
            root.addView(webView, fill);
        }
        setContentView(root);

        // A popup opened by window.open arrives here as a message. It is cleared before use so
        // that a later activity never reuses a spent transport. Setting the WebView on the
        // transport and then sending the message gives the opener this new view.
        Message webMessage = state.getWebMessage();
        if (webMessage != null) {
            state.setWebMessage(null);
            ((WebView.WebViewTransport) webMessage.obj).setWebView(webView);
            webMessage.sendToTarget();
        } else if (getIntent().getData() != null) {
            webView.loadUrl(getIntent().getDataString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only codes 202 and 203 are handled; any other code returns without touching the page.
        if (requestCode != 202 && requestCode != 203) {
            return;
        }
        // A cancelled pick, a failed pick or a reply with no intent all give a null uri.
        Uri uri = (resultCode == RESULT_OK && data != null) ? data.getData() : null;
        if (requestCode == 202) {
            chromeClient.onResult(uri);
        }
        String succFn = AppState.getInstance().getSuccFn();
        if (!StringUtils.isEmpty(succFn)) {
            webView.loadUrl(StringUtils.getJavaLoad(succFn, uri == null ? "" : uri.toString()));
            // succFn is cleared after one use, so a later result cannot call the same function
            // again. A null uri is passed as "".
            AppState.getInstance().setSuccFn("");
        }
    }
}
