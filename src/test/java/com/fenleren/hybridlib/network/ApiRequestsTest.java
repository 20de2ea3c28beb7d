/*
 * Starts stubs/ApiServer.java once per class as a separate JVM on a free port and waits for its
 * first output line. Before each test it points every RequestType at that port and builds a plain
 * Activity to host dialogs. Each request takes a ResponseListener. send keeps idling the main
 * looper until a reply code arrives or 20 seconds pass. The reply data echoes the path, the
 * params, the cookie and an isE2E flag, and errMsg on failures.
 */
package com.fenleren.hybridlib.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.fenleren.hybridlib.R;
import com.fenleren.hybridlib.constants.RequestType;
import com.fenleren.hybridlib.constants.ResultCode;
import com.fenleren.hybridlib.state.AppState;
import com.fenleren.hybridlib.views.LoadingDialog;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

/**
 * ApiRequests against the stand-in server (stubs/ApiServer.java), started as its README says.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {

    static Process server;
    static int port;
    Activity acty;

    /**
     * Wraps one ApiRequests call so send can give it a fresh listener.
     */
    interface Call {
        void send(ResponseListener listener);
    }

    static class Reply implements ResponseListener {
        /**
         * type starts at -1 and code at null, so send can tell when a reply has arrived.
         */
        int type = -1;
        String code;
        JSONObject data;

        @Override
        public void responseData(int statusCode, String statusMsg, JSONObject data) {
            this.type = statusCode;
            this.code = statusMsg;
            this.data = data;
        }
    }

    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            // Binding port 0 gets a free port from the OS, and closing the socket releases it for
            // the server.
            return socket.getLocalPort();
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        port = freePort();
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ApiServer.java",
                String.valueOf(port)).redirectErrorStream(true).start();
        // readLine blocks until the server prints its first line, and the assert message shows
        // that line if it does not match.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertTrue(line, line != null && line.startsWith("ApiServer listening"));
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void pointAtServer() {
        // Runs before every test because networkFaultsGiveLocalizedText changes the server URL.
        RequestType.setServerUrl("http://localhost:" + port);
        acty = Robolectric.buildActivity(Activity.class).setup().get();
    }

    static Reply send(Call call) throws Exception {
        Reply reply = new Reply();
        call.send(reply);
        // Allows 20 seconds. Each round sleeps, then idles the main looper so that callbacks
        // queued there can reach the listener.
        long end = System.currentTimeMillis() + 20000;
        while (reply.code == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no reply", reply.code);
        return reply;
    }

    static void assertReaches(Call call, RequestType type, String key, String value) throws Exception {
        Reply reply = send(call);
        assertEquals(ResultCode.SUCCESS.getCode(), reply.code);
        assertEquals(type.ordinal(), reply.type);
        // Checks that the reply's type equals the constant's ordinal and that the server saw the
        // same path. Every request also carries the AppState uuid and a maker_ver of "2", and the
        // server reports isE2E as "true".
        assertEquals(type.getReqUrl(), "http://localhost:" + port + reply.data.getString("path"));
        JSONObject params = reply.data.getJSONObject("params");
        assertEquals(value, params.getString(key));
        assertEquals(AppState.getInstance().getUuid(), params.getString("uuid"));
        assertEquals("2", params.getString("maker_ver"));
        assertEquals("true", reply.data.getString("isE2E"));
    }

    @Test
    public void eachCallReachesServerWithItsParams() throws Exception {
        final String uuid = AppState.getInstance().getUuid();
        // Each line sends one call and names one param that must arrive. The overload with an
        // extra argument adds the today param, and reqSetPushInfo sends the uuid as lineNo.
        assertReaches(r -> ApiRequests.reqGetAdInfo(acty, r, "com.ad"), RequestType.REQ_GET_ADINFO, "appId", "com.ad");
        assertReaches(r -> ApiRequests.reqGetAdInfo(acty, r, "com.ad", "20261216"), RequestType.REQ_GET_ADINFO, "today", "20261216");
        assertReaches(r -> ApiRequests.reqGetAppInfo(acty, r, null, RequestType.REQ_GET_APPINFO, "12"), RequestType.REQ_GET_APPINFO, "verCode", "12");
        assertReaches(r -> ApiRequests.reqGetPushList(acty, r), RequestType.REQ_GET_PUSHLIST, "appId", "com.fenleren.hybridlib");
        assertReaches(r -> ApiRequests.reqGetPushMore(acty, r, "n7"), RequestType.REQ_GET_PUSHLIST_MORE, "nextId", "n7");
        assertReaches(r -> ApiRequests.reqSetAnalytics(acty, r, "UA-1", "main", true), RequestType.REQ_SET_ANALYTICS, "screenName", "main");
        assertReaches(r -> ApiRequests.reqSetPushInfo(acty, r, RequestType.REQ_SET_PUSHINFO, "tok"), RequestType.REQ_SET_PUSHINFO, "lineNo", uuid);
        assertReaches(r -> ApiRequests.reqSetPushSetting(acty, r, RequestType.REQ_SET_PUSHSETTING, "tok", false), RequestType.REQ_SET_PUSHSETTING, "isShow", "false");

        // reqGetGoodList shows a LoadingDialog while the request runs and closes it once the reply
        // arrives.
        assertReaches(r -> {
            ApiRequests.reqGetGoodList(acty, r, "com.goods");
            assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }, RequestType.REQ_GET_GOODLIST, "appId", "com.goods");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void replyCookieIsSentWithNextRequest() throws Exception {
        // The first reply shows no cookie. The second request carries the SESSION cookie set by
        // the first reply, so cookies persist between requests in this process.
        Reply first = send(r -> ApiRequests.reqGetPushList(acty, r));
        assertEquals("", first.data.getString("cookie"));
        Reply second = send(r -> ApiRequests.reqGetPushList(acty, r));
        assertTrue(second.data.getString("cookie").startsWith("SESSION="));
    }

    @Test
    public void serverErrorGivesItsMessageAndAlertWhenAsked() throws Exception {
        // An empty uuid makes the server reply 1001 with its own errMsg. reqGetPushList shows no
        // alert, while reqGetGoodList shows an error alert whose message is errMsg followed by a
        // new line and the code in brackets.
        AppState.getInstance().setUuid("");
        Reply quiet = send(r -> ApiRequests.reqGetPushList(acty, r));
        assertEquals("1001", quiet.code);
        assertEquals("uuid and appId are required", quiet.data.getString("errMsg"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        send(r -> ApiRequests.reqGetGoodList(acty, r, "com.goods"));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("오류", shadowOf(alert).getTitle());
        assertEquals("uuid and appId are required\n[ 1001 ]", shadowOf(alert).getMessage());
    }

    /**
     * Uses reqGetGoodList because it is the call that alerts. A client-side fault gives its own
     * code, with the localized text as errMsg and in the alert.
     */
    void assertFault(ResultCode code, int textId) throws Exception {
        Reply reply = send(r -> ApiRequests.reqGetGoodList(acty, r, "com.goods"));
        String text = acty.getString(textId);
        assertEquals(code.getCode(), reply.code);
        assertEquals(text, reply.data.getString("errMsg"));
        assertEquals(text + "\n[ " + code.getCode() + " ]", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void networkFaultsGiveLocalizedText() throws Exception {
        // A port where nothing listens refuses the connection, which gives the IO code.
        RequestType.setServerUrl("http://localhost:" + freePort());
        assertFault(ResultCode.ERR_NETWORK_IO, R.string.err_io);

        // An unknown scheme fails before any connection is made, which gives the URL code.
        RequestType.setServerUrl("nohttp://localhost");
        assertFault(ResultCode.ERR_NETWORK_URL, R.string.err_url);

        // A server that answers 200 with plain text gives a body that cannot be read as a reply,
        // which gives the JSON code.
        HttpServer plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        plain.createContext("/", exchange -> {
            byte[] body = "not encrypted".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        plain.start();
        RequestType.setServerUrl("http://localhost:" + plain.getAddress().getPort());
        assertFault(ResultCode.ERR_NETWORK_JSON, R.string.err_json);
        plain.stop(0);

        // This socket never accepts or answers, so the request times out. The client's timeout
        // must therefore end within send's 20-second wait.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            RequestType.setServerUrl("http://localhost:" + silent.getLocalPort());
            assertFault(ResultCode.ERR_NETWORK_TIMEOUT, R.string.err_timeout);
        }
    }
}
