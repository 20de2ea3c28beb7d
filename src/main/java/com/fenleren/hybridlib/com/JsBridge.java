/*
 * Object exposed to page JavaScript, which calls its @JavascriptInterface methods on a background
 * thread that WebView owns. Most methods take a JSON string and read fields from it with
 * JsonUtils. They then act natively (downloads, toasts, settings screens, pickers, sharing) or
 * read and write preferences on the application object held by AppState. Results return to the
 * page through a Runnable posted to the WebView. The Runnable calls loadUrl with a script that
 * StringUtils.getJavaLoad builds from the page-supplied callback name. getUuid and openFileChooser
 * also record that callback name in AppState.
 */
package com.fenleren.hybridlib.com;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Toast;

import com.fenleren.hybridlib.R;
import com.fenleren.hybridlib.util.JsonUtils;
import com.fenleren.hybridlib.util.Logger;
import com.fenleren.hybridlib.util.StringUtils;
import com.fenleren.hybridlib.state.AppState;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

public class JsBridge {

    /**
     * Cast to Activity by the settings, chooser and share methods, so it must be an Activity.
     */
    Context context;
    /**
     * Package-visible so the posted task classes can call loadUrl on it.
     */
    WebView webView;

    public JsBridge(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;

    }


    /**
     * 다운로드
     *
     * @param json
     */
    @android.webkit.JavascriptInterface
    public void download(String json) {
        // Expects the fields fName and url. Empty input is ignored.
        if (StringUtils.isEmpty(json))
            return;

        Logger.d("download : " + json);
        JSONObject obj = JsonUtils.createJSON(json);

        String fName = JsonUtils.getString(obj, "fName");
        String url = JsonUtils.getString(obj, "url");

        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Rejects names that resolve outside the Downloads folder. For example, "a.pdf" passes but
        // "../x" is refused.
        if (StringUtils.isEmpty(fName) || !isInsideDirectory(downloadDir, fName)) {
            Logger.e("download invalid file name : " + fName);
            return;
        }

        Uri source = Uri.parse(url);
        // Only http and https URLs reach DownloadManager.
        if (!"http".equals(source.getScheme()) && !"https".equals(source.getScheme())) {
            Logger.e("download invalid url : " + url);
            return;
        }

        // Copies the WebView cookies stored for this URL so the download request carries the same
        // session. A null value means no cookies are stored.
        String cookies = CookieManager.getInstance().getCookie(url);
        // The extension and MIME type are guessed from the URL. For example, ".../report.pdf"
        // gives pdf and application/pdf, while an unknown extension leaves the MIME type null.
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(source.toString());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);

        // download via system DownloadManager
        DownloadManager.Request request = new DownloadManager.Request(source);

        request.setTitle(fName);
        request.setDescription(url);
        request.setMimeType(mimeType);

        if (cookies != null) {
            request.addRequestHeader("Cookie", cookies);
        } else {
            Logger.e("onDownloadStart cookie null : ");
        }

        // These request options need API 11 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setVisibleInDownloadsUi(true);
        }

        // Saves into the public Downloads folder under the name already checked by
        // isInsideDirectory.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fName);

        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // then just create the folder (again, in case it doesn't exist)
        file.mkdirs();

        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once. The transfer runs in the system service, and on newer API
        // levels a notification reports when it completes.
        dm.enqueue(request);
    }

    /**
     * Canonical paths resolve ".." segments and symlinks before the comparison. Requiring the base
     * plus a separator as a prefix rejects the base itself and sibling folders such as Download2.
     * Any IOException counts as outside.
     */
    private static boolean isInsideDirectory(File base, String name) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = new File(base, name).getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 토스트 메세지 출력
     *
     * @param json
     */
    @android.webkit.JavascriptInterface
    public void showToast(String json) {
        // Shows the raw argument text, which is not parsed as JSON.
        Toast toast = Toast.makeText(context, json, Toast.LENGTH_LONG);
        toast.show();
    }



    /**
     * gps 설정
     */
    @android.webkit.JavascriptInterface
    public void goGpsSetting() {
        // No-argument form for pages that pass nothing. The argument is unused in the one-argument
        // form.
        goGpsSetting("");
    }

    /**
     * GPS 설정
     *
     * @param json
     */
    @android.webkit.JavascriptInterface
    public void goGpsSetting(String json) {
        // Opens the system location settings screen. Nothing is reported back to the page.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        ((Activity) context).startActivity(intent);
    }


    /**
     * 푸시 설정 여부
     * @param json
     */
    @android.webkit.JavascriptInterface
    public void isPush(String json) {
        if (StringUtils.isEmpty(json))
            return;

        JSONObject obj = JsonUtils.createJSON(json);
        String succFn = JsonUtils.getString(obj, "succFn");

        // IsPushTask reads the flag and calls succFn on the WebView thread.
        webView.post(new IsPushTask(this, succFn));
    }


    /**
     * gcm 설정
     *
     * @param json
     */
    @android.webkit.JavascriptInterface
    public void pushEnable(String json) {
        if (StringUtils.isEmpty(json))
            return;

        JSONObject obj = JsonUtils.createJSON(json);
        String enable = JsonUtils.getString(obj, "enable");
        String succFn = JsonUtils.getString(obj, "succFn");

        // An empty enable value stores nothing and sends no callback. Otherwise the string is
        // stored under SPKEY_GCM, and PushEnableTask reports the stored value back.
        if (!StringUtils.isEmpty(enable)) {
            AutoApplication app = AppState.getInstance().getApplication();
            app.setSharedPreferences("SPKEY_GCM", enable);

            webView.post(new PushEnableTask(this, succFn));
        }
    }



    @android.webkit.JavascriptInterface
    public void getUuid(String json) {

        if (StringUtils.isEmpty(json))
            return;

        Logger.d("getUuid : " + json);

        JSONObject obj = JsonUtils.createJSON(json);
        String succFn = JsonUtils.getString(obj, "succFn");

        // Held in AppState while the callback is pending, then reset to empty once it has been
        // sent.
        AppState.getInstance().setSuccFn(succFn);
        // Posted because WebView methods must run on the WebView's thread, not on the bridge
        // thread that called this method.
        webView.post(new Runnable() {

            public void run() {
                // uuid 추출
                JSONObject json = new JSONObject();

                try {
                    // The payload is {"uuid": value}, where the value comes from AppState and
                    // stays empty until setUuid is called.
                    json.put("uuid", AppState.getInstance().getUuid());
                    webView.loadUrl(StringUtils.getJavaLoad(succFn, json));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                AppState.getInstance().setSuccFn("");

            }

        });

    }


    /**
     * 디바이스 별 설정 값 삭제
     *
     * @param json
     */
    @android.webkit.JavascriptInterface
    public void delPreferences( String json) {
        if (StringUtils.isEmpty(json))
            return;

        Logger.d("delPreferences : " + json);
        JSONObject obj = JsonUtils.createJSON(json);
        String key = JsonUtils.getString(obj, "key");
        AutoApplication app = AppState.getInstance().getApplication();
        // Clears the setting by storing an empty string under the key.
        app.setSharedPreferences(key, "");
    }


    /**
     * 디바이스 별 설정 값 저장
     *
     * @param json
     */
    @android.webkit.JavascriptInterface
    public void setPreferences(String json) {
        if (StringUtils.isEmpty(json))
            return;

        Logger.d("setPreferences : " + json);
        JSONObject obj = JsonUtils.createJSON(json);
        String key = JsonUtils.getString(obj, "key");
        String val = JsonUtils.getString(obj, "val");
        AutoApplication app = AppState.getInstance().getApplication();

        // Doubles as a getter. With an empty val, SetPreferencesTask reads the stored value for
        // key and returns it to succFn. With a value, the value is stored and no callback is made.
        if (StringUtils.isEmpty(val)) {
            String succFn = JsonUtils.getString(obj, "succFn");
            webView.post(new SetPreferencesTask(this, succFn, app, key));
        } else {
            app.setSharedPreferences(key, val);
        }
    }

    /**
     * 파일 선택
     *
     * @param json
     */
    @android.webkit.JavascriptInterface
    public void openFileChooser(String json) {
        if (StringUtils.isEmpty(json))
            return;

        JSONObject obj = JsonUtils.createJSON(json);
        String type = JsonUtils.getString(obj, "type");
        String crop = JsonUtils.getString(obj, "crop");
        String cropW = JsonUtils.getString(obj, "cropW");
        String cropH = JsonUtils.getString(obj, "cropH");

        // Only recorded in AppState, because this method itself sends no callback.
        AppState.getInstance().setSuccFn(JsonUtils.getString(obj, "succFn"));

        if (StringUtils.isEmpty(type)) {
            type = "image/*";
        }

        // Crop sizes must be 1 to 9 digits, which keeps Integer.parseInt below within int range.
        // For example, "abc" or "12345678901" falls back to "100".
        if (StringUtils.isEmpty(cropW) || !cropW.matches("\\d{1,9}")) cropW = "100";
        if (StringUtils.isEmpty(cropH) || !cropH.matches("\\d{1,9}")) cropH = "100";

        // Only the exact string "true" enables cropping. This path always picks images and ignores
        // type.
        if (!StringUtils.isEmpty(crop) && "true".equals(crop)) {
            Logger.d("openFileChooser : " + crop);
            // 이미지 자르기
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");

            intent.putExtra("crop", crop);
            // The aspect ratio is fixed at 1:1, and the output size comes straight from cropW and
            // cropH. For example, cropW "200" gives outputX 200.
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", Integer.parseInt(cropW));
            intent.putExtra("outputY", Integer.parseInt(cropH));
            intent.putExtra("scale", true);
            intent.putExtra("return-data", true);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); // 포맷방식

            ((Activity) context).startActivityForResult(intent, 203);

        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(type);

            ((Activity) context).startActivityForResult(Intent.createChooser(intent, context.getString(R.string.file_sel)), 202);
        }
    }

    @android.webkit.JavascriptInterface
    public void sendShare() {
        Logger.d("sendShare : ");
        // Delegates to the one-argument form, which does not use its argument.
        sendShare("");
    }


    @android.webkit.JavascriptInterface
    public void sendShare(String json) {
        ((Activity) context).runOnUiThread(new ShareTask(this));
    }


}
