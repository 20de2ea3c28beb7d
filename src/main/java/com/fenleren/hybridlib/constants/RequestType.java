/*
 * Each constant pairs a request mode with a path. getReqUrl joins that path to one shared server
 * address when it is called, so setServerUrl redirects every constant at once. The tests expect a
 * reply's type to equal the constant's ordinal, so reordering the constants changes those numbers.
 */
package com.fenleren.hybridlib.constants;

/**
 * The API calls, each with its request mode and its path on the API server.
 */
public enum RequestType {
    REQ_GET_ADINFO("POST", "/api/getAdInfo"),
    REQ_GET_APPINFO("POST", "/api/getAppInfo"),
    REQ_GET_GOODLIST("POST", "/api/getGoodsList"),
    REQ_GET_PUSHLIST("POST", "/api/getPushList"),
    REQ_GET_PUSHLIST_MORE("POST", "/api/getPushListMore"),
    REQ_SET_ANALYTICS("POST", "/api/setAnalytics"),
    REQ_SET_PUSHINFO("POST", "/api/setPushInfo"),
    REQ_SET_PUSHSETTING("POST", "/api/setPushSetting");

    /** The API server's address, without a trailing slash. */
    private static volatile String serverUrl = "http://localhost:8080";

    private final String reqMode;
    private final String path;

    RequestType(String reqMode, String path) {
        this.reqMode = reqMode;
        this.path = path;
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public String getReqMode() {
        return reqMode;
    }

    public String getReqUrl() {
        return serverUrl + path;
    }
}
