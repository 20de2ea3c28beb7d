/*
 * Robolectric starts the manifest's AutoApplication before each test, so AppState is already
 * filled. launch builds an intent with an optional data URL and drives SlideWindowActy through
 * setup(). idle and click flush the main looper so that dialog listeners and posted messages have
 * run before the checks. AppState is a shared singleton, so resetState puts its two layout flags
 * back after every test and keeps one test's settings out of the next. JsBridgeTest reuses launch,
 * idle and PAGE.
 */
package com.fenleren.hybridlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.fenleren.hybridlib.com.AutoApplication;
import com.fenleren.hybridlib.com.JsBridge;
import com.fenleren.hybridlib.state.AppState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/**
 * The app's start and the chrome client's jobs, from the manifest's Application and Activity.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideWindowActyTest {

    static final String PAGE = "http://localhost/index.html";

    static SlideWindowActy launch(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlideWindowActy.class);
        // A null url leaves the intent without data, so the activity loads nothing.
        if (url != null) intent.setData(Uri.parse(url));
        // setup() takes the activity through create, start and resume, so onCreate has already
        // chosen the layout and loaded the page.
        return Robolectric.buildActivity(SlideWindowActy.class, intent).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(int button) {
        // Presses the button on the newest alert, then idles so that the listener's effects are in
        // place before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @After
    public void resetState() {
        AppState.getInstance().setProgress(true);
        AppState.getInstance().setPushToRefresh(true);
    }

    @Test
    public void appStartFillsStateAndShowsPage() {
        AutoApplication app = (AutoApplication) RuntimeEnvironment.getApplication();
        AppState state = AppState.getInstance();
        assertSame(app, state.getApplication());
        assertEquals("com.fenleren.hybridlib", state.getPackages());
        // The app name comes from the application's label resource.
        assertEquals("하이브리드 앱", state.getAppName());
        assertFalse(state.getUuid().isEmpty());
        // The id is saved under SPKEY_UUID, so the next start reads the same one.
        assertEquals(state.getUuid(), app.getSharedPreferences("SPKEY_UUID"));

        SlideWindowActy acty = launch(PAGE);
        assertEquals(PAGE, shadowOf(acty.webView).getLastLoadedUrl());
        assertSame(acty.chromeClient, shadowOf(acty.webView).getWebChromeClient());
        assertTrue(shadowOf(acty.webView).getJavascriptInterface(SlideWindowActy.JS_INTERFACE) instanceof JsBridge);
    }

    @Test
    public void popupWindowGetsNewActivityWebView() {
        SlideWindowActy opener = launch(PAGE);
        // Counts messages that reach the handler; returning true marks each one handled.
        final int[] sent = {0};
        Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                sent[0]++;
                return true;
            }
        });
        // The transport is made from the opener's WebView, as WebView does for window.open. The
        // arguments mean not a dialog and started by a user gesture.
        WebView.WebViewTransport transport = opener.webView.new WebViewTransport();
        assertTrue(opener.chromeClient.onCreateWindow(opener.webView, false, true, handler.obtainMessage(1, transport)));

        ShadowActivity shadow = shadowOf(opener);
        // The opener starts another SlideWindowActy with the push_in enter animation and keeps the
        // message in AppState until that activity reads it.
        assertEquals(R.anim.push_in, shadow.getPendingTransitionEnterAnimationResourceId());
        Intent next = shadow.getNextStartedActivity();
        assertEquals(SlideWindowActy.class.getName(), next.getComponent().getClassName());

        // Building the popup from the started intent makes its onCreate put its WebView into the
        // transport and send the message. After the idle, the handler has got it exactly once and
        // AppState no longer holds it.
        SlideWindowActy popup = Robolectric.buildActivity(SlideWindowActy.class, next).setup().get();
        idle();
        assertSame(popup.webView, transport.getWebView());
        assertEquals(1, sent[0]);
        assertNull(AppState.getInstance().getWebMessage());
    }

    @Test
    public void jsAlertTitleAndConfirm() {
        SlideWindowActy acty = launch(PAGE);
        // A JsResult with a receiver that does nothing; getResult shows whether confirm or cancel
        // was chosen.
        JsResult result = new JsResult(r -> { });
        acty.chromeClient.onJsAlert(acty.webView, PAGE, "hello", result);
        // The alert's title is the app name. After the name is emptied, a fixed notice title from
        // resources is used instead.
        assertEquals("하이브리드 앱", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(result.getResult());

        AppState.getInstance().setAppName("");
        acty.chromeClient.onJsAlert(acty.webView, PAGE, "hello", new JsResult(r -> { }));
        assertEquals("알림", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void jsConfirmOkAndCancel() {
        SlideWindowActy acty = launch(PAGE);
        JsResult ok = new JsResult(r -> { });
        acty.chromeClient.onJsConfirm(acty.webView, PAGE, "sure?", ok);
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(ok.getResult());

        JsResult cancel = new JsResult(r -> { });
        acty.chromeClient.onJsConfirm(acty.webView, PAGE, "sure?", cancel);
        // The negative button cancels the result, so getResult reports false.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(cancel.getResult());
    }

    @Test
    public void progressAndPullToRefresh() throws Exception {
        SlideWindowActy acty = launch(PAGE);
        acty.chromeClient.onProgressChanged(acty.webView, 40);
        assertEquals(40, acty.chromeClient.getmProgressBar().getProgress());

        SwipeRefreshLayout swipe = acty.chromeClient.getSwipeRefresh();
        // SwipeRefreshLayout keeps its listener private, so reflection reads mListener and calls
        // onRefresh directly. This depends on that field name in the support library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertEquals(1, shadowOf(acty.webView).getReloadInvocations());

        // At progress 50 the spinner stays on, and at 51 it is cleared, so the cut-off lies
        // between the two.
        swipe.setRefreshing(true);
        acty.chromeClient.onProgressChanged(acty.webView, 50);
        assertTrue(swipe.isRefreshing());
        acty.chromeClient.onProgressChanged(acty.webView, 51);
        assertFalse(swipe.isRefreshing());

        // With both flags off, the activity builds neither the bar nor the swipe layout, and the
        // chrome client's getters return null.
        AppState.getInstance().setProgress(false);
        AppState.getInstance().setPushToRefresh(false);
        SlideWindowActy plain = launch(PAGE);
        assertNull(plain.chromeClient.getmProgressBar());
        assertNull(plain.chromeClient.getSwipeRefresh());
    }

    @Test
    public void geolocationShareAllowsAndCancelDenies() {
        SlideWindowActy acty = launch(PAGE);
        final StringBuilder calls = new StringBuilder();
        GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                calls.append(origin).append(' ').append(allow).append(' ').append(retain).append(';');
            }
        };
        // The prompt's message includes the app name. The positive button allows and remembers the
        // origin, and the negative button denies without remembering; the recorded text reads as
        // origin, allow, retain.
        acty.chromeClient.onGeolocationPermissionsShowPrompt("http://localhost", callback);
        assertEquals("하이브리드 앱에서 현재 위치 정보를 사용하려고 합니다.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        click(AlertDialog.BUTTON_POSITIVE);
        acty.chromeClient.onGeolocationPermissionsShowPrompt("http://localhost", callback);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("http://localhost true true;http://localhost false false;", calls.toString());
    }

    @Test
    public void pageFileChooserResultReachesCallback() {
        SlideWindowActy acty = launch(PAGE);
        final Uri[] received = new Uri[1];
        // The single-Uri file chooser starts a chooser intent with code 202. The picked Uri
        // returns through onActivityResult and the chrome client to this callback.
        acty.chromeClient.openFileChooser(new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri value) {
                received[0] = value;
            }
        });
        ShadowActivity.IntentForResult started = shadowOf(acty).getNextStartedActivityForResult();
        assertEquals(202, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());

        Uri picked = Uri.parse("content://media/images/7");
        shadowOf(acty).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, received[0]);
    }
}
