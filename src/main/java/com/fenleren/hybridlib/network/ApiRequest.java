/*
 * Holds one API call's state and starts it. request stores the listener, parameters, context and
 * dialog flag in fields, then hands this object to a RequestTask, which reads those fields while
 * sending and again when reporting. Because the running task reads these fields, each call needs
 * its own instance, which ApiRequests creates with new ApiRequest().
 */
package com.fenleren.hybridlib.network;

import android.content.Context;
import android.content.DialogInterface;

import com.fenleren.hybridlib.constants.RequestType;
import com.fenleren.hybridlib.util.CryptoHelper;
import com.fenleren.hybridlib.util.Logger;
import com.fenleren.hybridlib.views.LoadingDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response Data의 JSON의 형식은 아래의 형식을 따른다.
 * code, message, data
 * - code : 참조, com.fenleren.hybridlib.constants.ResultCode.ERR_***
 * - message : 에러발생시 메시지
 * - data : API에서 넘어온 추가 데이터들
 */
public class ApiRequest {

	private HashMap<String, String> params;
	HashMap<String, File> files;
	ResponseListener	callback;
	Context context;
	boolean showDialog = true;
	LoadingDialog dialog = null;
	DialogInterface.OnClickListener alertListener = null;
	private final boolean encrypted = true;

	/**
	 * Serializes params into one JSON object: {"uuid":"u1"} gives {"uuid":"u1"}, and null params
	 * give {}. Since encrypted is a final true, the text always goes through CryptoHelper Enc
	 * before RequestTask posts it as param.
	 */
	final String encryptParams() throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, JSONException {
		JSONObject obj = new JSONObject();

		// 파라미터를 JSONObject로 변환
		if( this.params != null ) {
			for (String key : this.params.keySet()) {
				obj.put(key, this.params.get(key));
			}
		}
		// 암호화
		String text = obj.toString();
		Logger.v("startNt before: " + text);
		if( encrypted ) {
            text = CryptoHelper.getInstance().Enc(text);
        }
		Logger.v("startNt after: " + text);

		return text;

	}

	public ApiRequest(){}

	public void request(Context con, ResponseListener listener, RequestType cmd, HashMap<String, String> params) {
		request(con, listener, cmd, params, true);
	}

	public void request(Context con, ResponseListener listener, RequestType cmd, HashMap<String, String> params, boolean showDialog) {
		this.callback = listener;
		this.params = params;
		this.context = con;
		this.showDialog = showDialog;
		// Returns at once; the response arrives later through the listener on the UI thread.
		new RequestTask(this).execute(cmd);
	}


	/**
	 * Read only when an error alert is shown, so set it before calling request.
	 */
	public void setAlertOnClickListener(DialogInterface.OnClickListener listener) {
		this.alertListener = listener;
	}
}
