/*
 * Performs one ApiRequest's network call on an AsyncTask and reports it back. onPreExecute sets
 * resultCode to SUCCESS and may show the loading dialog. doInBackground posts the encrypted
 * parameters, decrypts the reply and splits it into a result code and text. onPostExecute passes
 * these to the owner's listener, shows an error alert when asked, and dismisses the dialog.
 * resultCode and reqType are written on the worker thread and read afterwards on the UI thread.
 */
package com.fenleren.hybridlib.network;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.fenleren.hybridlib.R;
import com.fenleren.hybridlib.constants.RequestType;
import com.fenleren.hybridlib.constants.ResultCode;
import com.fenleren.hybridlib.util.CryptoHelper;
import com.fenleren.hybridlib.util.DialogUtils;
import com.fenleren.hybridlib.util.JsonUtils;
import com.fenleren.hybridlib.util.Logger;
import com.fenleren.hybridlib.util.StringUtils;
import com.fenleren.hybridlib.views.LoadingDialog;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

class RequestTask extends AsyncTask<RequestType,Void,String> {

	final ApiRequest owner;

	// 네트워크 과정 중 발생한 에러 및 콜백 처리가 가능한 에러에 대한 정의
	private String resultCode;
	private RequestType reqType;

	RequestTask(ApiRequest reqData) {
		this.owner = reqData;
	}

	/**
	 * Returns the text handed to handleResult: the data object's JSON on success, the server
	 * message on a server error, and otherwise whatever result held when an exception was caught,
	 * which may be null.
	 */
	protected String sendRequest(RequestType... params) {
		String result = null;
		OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
		httpClient.connectTimeout(10, TimeUnit.SECONDS);
		httpClient.writeTimeout(10, TimeUnit.SECONDS);
		httpClient.readTimeout(10, TimeUnit.SECONDS);
		// Both interceptors share the SP_KEY_COOKIE preference, so cookies received on one call
		// are sent on the next.
		httpClient.addInterceptor(new AddCookiesInterceptor(owner.context));
		httpClient.addInterceptor(new ReceivedCookiesInterceptor(owner.context));

		OkHttpClient client = httpClient.build();

		try {
			reqType = params[0];
			RequestBody reqBody = null;
			String method = reqType.getReqMode();
			if( "POST".equals(method) ) {
				FormBody.Builder body = new FormBody.Builder();
				// Both POST modes send the same two fields: the encrypted JSON under param, and
				// isE2E set to true.
				body.add("param", owner.encryptParams());
				body.add("isE2E", String.valueOf(true));
				reqBody = body.build();
			} else if ( "MPOST".equals(method) ) {
				MultipartBody.Builder body = new MultipartBody.Builder();
				body.setType(MultipartBody.FORM);
				body.addFormDataPart("param", owner.encryptParams());
				body.addFormDataPart("isE2E", String.valueOf(true));
				if( owner.files != null ) {
					// 첨부 파일은 전송하지 않음
					Iterator<String> keys = owner.files.keySet().iterator();
					while (keys.hasNext()) {
						keys.next();
					}
				}
				reqBody = body.build();
			}

			Response response = client.newCall(new Request.Builder().url(new URL(reqType.getReqUrl())).post(reqBody).build()).execute();
			Log.d(this.getClass().getSimpleName(), "onResponse : " + response.toString());
			if (!response.isSuccessful()) {
				// Closing before throwing releases the body; the IOException then lands in the
				// ERR_NETWORK_IO branch.
				response.close();
				throw new IOException("invalid response code: " + response.toString());
			}

			result = response.body().string();

			// 서버 데이터 복호화
            Log.e(this.getClass().getSimpleName(), "startNt onResponse : " + result);
            String decrypted = CryptoHelper.getInstance().Dec(result);
            result = decrypted;
			JSONObject json = new JSONObject(decrypted);
			// The decrypted body must be JSON with code and message; if either is missing,
			// getString throws JSONException, giving ERR_NETWORK_JSON.
			String code = json.getString("code");
			String message = json.getString("message");
			// For instance, a reply whose code equals ResultCode.SUCCESS and whose data is {"n":1}
			// yields result {"n":1}. A reply with any other code C and message "denied" yields
			// resultCode C and result "denied".
			if( ResultCode.SUCCESS.getCode().equals(code) ) {
				JSONObject data = JsonUtils.getJSONObject(json, "data");
				resultCode = ResultCode.SUCCESS.getCode();

				result = data.toString();
			} else {
				resultCode = code;
				result = message;
			}
			Log.e(this.getClass().getSimpleName(), "startNt END " + result);
		} catch (JSONException e) {
			Logger.e("startNt : " + e.getMessage());
			resultCode = ResultCode.ERR_NETWORK_JSON.getCode();
		} catch (MalformedURLException e) {
			Logger.e("startNt : " + e.getMessage());
			resultCode = ResultCode.ERR_NETWORK_URL.getCode();
		} catch( SocketTimeoutException e) {
			// SocketTimeoutException and MalformedURLException are IOException subclasses, so they
			// must be caught before the IOException branch to keep their own codes.
			Logger.e("startNt : " + e.getMessage());
			resultCode = ResultCode.ERR_NETWORK_TIMEOUT.getCode();
		} catch (IOException e) {
			Logger.e("startNt : " + e.getMessage());
			resultCode = ResultCode.ERR_NETWORK_IO.getCode();
		} catch (Exception e) {
			Logger.e("startNt : " + e.getMessage());
			// Any other exception is reported with the same code as a JSON failure.
			resultCode = ResultCode.ERR_NETWORK_JSON.getCode();
		}

		return result;
	}
	
	protected void handleResult(String result) {
		if( resultCode == ResultCode.SUCCESS.getCode() ) {
			// Success turns the data text back into a JSONObject for the listener.
			JSONObject statusJson = JsonUtils.createJSON(result);

			if( owner.callback != null ) owner.callback.responseData(reqType.ordinal(), ResultCode.SUCCESS.getCode(), statusJson);
		} else {
			// 화면에 표시할 메시지 설정
			if( owner.context != null ) {
				// Network-level codes replace result with a localized text, which the callback
				// gets as errMsg, while server error codes keep the server's message.
				String msg = result;
				if( resultCode == ResultCode.ERR_NETWORK_JSON.getCode() ) {
					msg = owner.context.getResources().getString(R.string.err_json);
				} else if( resultCode == ResultCode.ERR_NETWORK_IO.getCode() ) {
					msg = owner.context.getResources().getString(R.string.err_io);
				} else if( resultCode == ResultCode.ERR_NETWORK_TIMEOUT.getCode() ) {
					msg = owner.context.getResources().getString(R.string.err_timeout);
				} else if( resultCode == ResultCode.ERR_NETWORK_URL.getCode() ) {
					msg = owner.context.getResources().getString(R.string.err_url);
				}
				result = msg;

				// An alert appears only when the message is non-empty and showDialog is true; for
				// example, message M with code C displays M, a newline and [ C ].
				if( !StringUtils.isEmpty(msg) ) {
					if( owner.showDialog ) {
						msg += "\n[ " + resultCode + " ]";
						DialogUtils.alert(owner.context, owner.context.getResources().getString(R.string.info_error), msg, owner.alertListener);
					}
				}
			}

			if( owner.callback != null ) {
				JSONObject statusJson = new JSONObject();
				try {
					statusJson.put("errMsg", String.valueOf(result));
				} catch (JSONException e) {
				}
				// The first argument is the request type's ordinal, not an HTTP status.
				owner.callback.responseData(reqType.ordinal(), resultCode, statusJson);
			}
		}

		// Runs after either branch, so the loading dialog is closed whether the call succeeded or
		// failed.
		if( owner.dialog != null && owner.dialog.isShowing() ) {
			owner.dialog.dismiss();
			owner.dialog = null;
		}
	}

	protected void handleCancel(String result) {
		// Cancellation bypasses handleResult, so neither the listener nor the dialog dismissal
		// runs.
		super.onCancelled(result);
	}

	@Override
	protected String doInBackground(RequestType... params) {
		return sendRequest(params);
	}

	@Override
	protected void onCancelled(){
		super.onCancelled();
	}

	@Override
	protected void onCancelled(String result){
		handleCancel(result);
	}

	@Override
	protected void onPostExecute(String result) {
		handleResult(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Resets the code before each run; sendRequest overwrites it on every path that reaches
		// the code check or a catch.
		resultCode = ResultCode.SUCCESS.getCode();

		if( owner.showDialog ) {
			if (owner.dialog == null) owner.dialog = new LoadingDialog(owner.context);
			owner.dialog.setMsg(R.string.msg_data_inqy);
			if (!owner.dialog.isShowing()) {
				// Inside an Activity the dialog is shown through ShowDialogRunnable via
				// runOnUiThread; otherwise it is shown directly.
				if( owner.context instanceof Activity ) {
					((Activity)owner.context).runOnUiThread(new ShowDialogRunnable(this)); //UI 스레드를 통한 다이얼로그 Run
				} else
					owner.dialog.show();
			}
		}
	}


}
