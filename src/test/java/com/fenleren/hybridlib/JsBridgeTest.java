/*
 * Each test launches a fresh SlideWindowActy on PAGE and takes the JsBridge that the activity
 * registered under HybridApp. It then calls the bridge's methods with JSON strings, the way a page
 * would. Replies come back as javascript: URLs loaded into the same WebView, so lastUrl runs any
 * queued main-thread work before it reads the last loaded URL. The launch and idle helpers come
 * from SlideWindowActyTest.
 */
package com.fenleren.hybridlib;

import static com.fenleren.hybridlib.SlideWindowActyTest.PAGE;
import static com.fenleren.hybridlib.SlideWindowActyTest.idle;
import static com.fenleren.hybridlib.SlideWindowActyTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Pair;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.fenleren.hybridlib.com.JsBridge;
import com.fenleren.hybridlib.state.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The bridge's calls as a page makes them, through the interface that SlideWindowActy registers.
 */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    SlideWindowActy acty;
    JsBridge bridge;

    @Before
    public void start() {
        acty = launch(PAGE);
        // Taking the registered instance, rather than building a bridge, also checks that the
        // interface name pages use is wired.
        bridge = (JsBridge) shadowOf(acty.webView).getJavascriptInterface(SlideWindowActy.JS_INTERFACE);
    }

    String lastUrl() {
        // Idles the main looper so that any work queued there has run before the URL is read.
        idle();
        return shadowOf(acty.webView).getLastLoadedUrl();
    }

    @Test
    public void downloadEnqueuesWithCookiesAndRefusesBadNames() {
        String url = "http://localhost/files/report.pdf";
        // The cookie is set for the exact download URL so the request can be checked for it.
        CookieManager.getInstance().setCookie(url, "sid=42");
        DownloadManager dm = (DownloadManager) acty.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(dm);

        // A name that climbs out of the folder with ../ and an empty name must both be refused, so
        // the count stays 0.
        bridge.download("{\"fName\":\"../../report.pdf\",\"url\":\"" + url + "\"}");
        bridge.download("{\"fName\":\"\",\"url\":\"" + url + "\"}");
        assertEquals(0, shadow.getRequestCount());

        bridge.download("{\"fName\":\"report.pdf\",\"url\":\"" + url + "\"}");
        assertEquals(1, shadow.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadow.getRequest(0));
        // The enqueued request carries the WebView's cookie for that URL and is saved under the
        // Download folder with the given name.
        assertTrue(request.getRequestHeaders().contains(Pair.create("Cookie", "sid=42")));
        assertTrue(request.getDestination().getPath().endsWith("/Download/report.pdf"));
    }

    @Test
    public void showToastIsLong() {
        bridge.showToast("저장되었습니다");
        assertEquals("저장되었습니다", ShadowToast.getTextOfLatestToast());
        // The bridge shows the page's text as it is, with the long duration.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void goGpsSettingOpensLocationSettings() {
        bridge.goGpsSetting();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(acty).getNextStartedActivity().getAction());
    }

    @Test
    public void pushFlagDefaultsOnAndIsStored() {
        // With no stored flag the answer defaults to true. pushEnable then stores the string
        // "false" under SPKEY_GCM and reports false.
        bridge.isPush("{\"succFn\":\"onPush\"}");
        assertEquals("javascript:onPush(true)", lastUrl());
        bridge.pushEnable("{\"enable\":\"false\",\"succFn\":\"onPush\"}");
        assertEquals("javascript:onPush(false)", lastUrl());
        assertEquals("false", AppState.getInstance().getApplication().getSharedPreferences("SPKEY_GCM"));
    }

    @Test
    public void getUuidReportsDeviceId() {
        bridge.getUuid("{\"succFn\":\"onUuid\"}");
        // The uuid is wrapped in a JSON object, which getJavaLoad writes without quotes.
        assertEquals("javascript:onUuid({\"uuid\":\"" + AppState.getInstance().getUuid() + "\"})", lastUrl());
    }

    @Test
    public void preferencesStoreReadAndDelete() {
        // A value with embedded quotes, read back through succFn, shows them escaped by
        // JSONObject.quote. A call without val and with succFn reads instead of writing, and after
        // the delete the read gives "".
        bridge.setPreferences("{\"key\":\"nick\",\"val\":\"say \\\"hi\\\"\"}");
        bridge.setPreferences("{\"key\":\"nick\",\"succFn\":\"onPref\"}");
        assertEquals("javascript:onPref(\"say \\\"hi\\\"\")", lastUrl());
        bridge.delPreferences("{\"key\":\"nick\"}");
        bridge.setPreferences("{\"key\":\"nick\",\"succFn\":\"onPref\"}");
        assertEquals("javascript:onPref(\"\")", lastUrl());
    }

    @Test
    public void openFileChooserResultGoesToSuccFn() {
        // crop set to true starts ACTION_PICK with request code 203, and cropW becomes the outputX
        // extra. The picked Uri reaches succFn with its slashes escaped, and succFn is then
        // cleared.
        bridge.openFileChooser("{\"crop\":\"true\",\"cropW\":\"200\",\"succFn\":\"onPick\"}");
        ShadowActivity.IntentForResult crop = shadowOf(acty).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        assertEquals(Intent.ACTION_PICK, crop.intent.getAction());
        assertEquals(200, crop.intent.getIntExtra("outputX", 0));
        shadowOf(acty).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertEquals("javascript:onPick(\"content:\\/\\/media\\/1\")", lastUrl());
        assertEquals("", AppState.getInstance().getSuccFn());

        // Without crop, the given type is set on the intent inside a chooser started with code
        // 202, and the result takes the chrome client's path before it reaches succFn.
        bridge.openFileChooser("{\"type\":\"application/pdf\",\"succFn\":\"onFile\"}");
        ShadowActivity.IntentForResult chooser = shadowOf(acty).getNextStartedActivityForResult();
        assertEquals(202, chooser.requestCode);
        Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", content.getType());
        shadowOf(acty).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/2")));
        assertEquals("javascript:onFile(\"content:\\/\\/docs\\/2\")", lastUrl());
    }

    @Test
    public void sendShareOpensShareSheetWithPageUrl() {
        // The share runs only after the main looper idles. Its text is PAGE because that is the
        // URL the WebView loaded.
        bridge.sendShare();
        idle();
        Intent chooser = shadowOf(acty).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(PAGE, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
