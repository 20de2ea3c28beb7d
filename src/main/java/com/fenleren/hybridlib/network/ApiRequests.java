package com.fenleren.hybridlib.network;

import android.content.Context;
import android.content.DialogInterface;

import com.fenleren.hybridlib.constants.RequestType;
import com.fenleren.hybridlib.state.AppState;

import java.util.HashMap;

/**
 * Static builders for each API call. Every call starts from baseParams and may add keys or
 * overwrite them.
 */
public class ApiRequests {
	
	/**
	 * Common fields sent with every request. A new map is built on each call, so callers can
	 * change it freely.
	 */
	private static HashMap<String, String> baseParams() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("osType"		, "A");
        map.put("appId"         , AppState.getInstance().getPackages());
		map.put("uuid", AppState.getInstance().getUuid());
		map.put("maker_ver", "2");
		return map;
	}


	/**
	 * 광고정보 가져오기
	 * @param con
	 * @param response
	 * @param appId
	 */
	public static void reqGetAdInfo(Context con, ResponseListener response, String appId) {
		HashMap<String, String> params = baseParams();
		params.put("cmdType"	, "s");
        // Replaces the appId set by baseParams with the caller's value.
        params.put("appId"      , appId);
		new ApiRequest().request(con, response, RequestType.REQ_GET_ADINFO, params, false);
	}


	/**
	 * 광고정보 가져오기
	 * @param con
	 * @param response
	 * @param appId
	 * @param today
	 */
	public static void reqGetAdInfo(Context con, ResponseListener response, String appId, String today) {
		HashMap<String, String> params = baseParams();
		params.put("cmdType"	, "s");
        params.put("appId"      , appId);
		params.put("today"	, today);
		new ApiRequest().request(con, response, RequestType.REQ_GET_ADINFO, params, false);
	}

    public static void reqGetAppInfo(Context con, ResponseListener response, DialogInterface.OnClickListener alert, RequestType reqType, String verCode) {
        HashMap<String, String> params = baseParams();
        params.put("verCode", verCode);
        ApiRequest request = new ApiRequest();
        request.setAlertOnClickListener(alert);
        request.request( con, response, reqType, params, false);
    }

	
	/**
	 * 전문리스트
	 * @param con
	 * @param response
	 * @param appId
	 */
	public static void reqGetGoodList(Context con, ResponseListener response, String appId) {
		HashMap<String, String> params = baseParams();
        params.put("appId", appId);
		// Uses the default overload, so this call shows the loading dialog. reqGetPushMore and
		// reqSetPushSetting do the same.
		new ApiRequest().request(con, response, RequestType.REQ_GET_GOODLIST, params);
	}

	/**
	 * PUSH 리스트 요청
	 * @param con
	 * @param response
	 */
	public static void reqGetPushList(Context con, ResponseListener response) {
        HashMap<String, String> params = baseParams();
        new ApiRequest().request( con, response, RequestType.REQ_GET_PUSHLIST, params, false);
	}

	/**
	 * PUSH 더 불러오기
	 * @param con
	 * @param response
	 * @param nextId
	 */
	public static void reqGetPushMore(Context con, ResponseListener response, String nextId) {
		HashMap<String, String> params = baseParams();
		params.put("nextId"			, nextId);
		new ApiRequest().request(con, response, RequestType.REQ_GET_PUSHLIST_MORE, params);
	}

	/**
	 * Analytics 정보 등록
	 * @param con
	 * @param response
	 * @param TrackingID
	 * @param screenName
	 * @param isVisible
	 */
	public static void reqSetAnalytics(Context con, ResponseListener response, String TrackingID, String screenName, boolean isVisible) {
        HashMap<String, String> params = baseParams();
        params.put("trackerId"	, TrackingID);
        params.put("screenName"	, screenName);
        new ApiRequest().request(con, response, RequestType.REQ_SET_ANALYTICS, params, false);
	}

	/**
	 * PUSH 정보 등록
	 * @param con
	 * @param response
	 * @param reqType
	 * @param GcmId
	 */
	public static void reqSetPushInfo(Context con, ResponseListener response, RequestType reqType, String GcmId) {
		HashMap<String, String> params = baseParams();
		params.put("token"	, GcmId);
		// lineNo carries the same uuid that is already sent under uuid.
		params.put("lineNo"	, AppState.getInstance().getUuid());
		params.put("sound"	, "default");
		new ApiRequest().request( con, response, reqType, params, false);
	}

	/**
	 * PUSH 정보 등록 (PUSH 설정 변경시)
	 * @param con
	 * @param response
	 * @param reqType
	 * @param GcmId
	 * @param isShow
	 */
	public static void reqSetPushSetting(Context con, ResponseListener response, RequestType reqType, String GcmId, boolean isShow) {
		HashMap<String, String> params = baseParams();
		params.put("token"	, GcmId);
		params.put("sound"	, "default");
		// Sent as the text true or false.
		params.put("isShow"	, String.valueOf(isShow));
		new ApiRequest().request(con, response, reqType, params);
	}
}
