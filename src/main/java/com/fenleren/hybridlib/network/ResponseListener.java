/*
 * Callback receiving a request type ordinal, a result code string and JSON.
 */
package com.fenleren.hybridlib.network;

import org.json.JSONObject;

public interface ResponseListener {

	public void responseData(int statusCode, String statusMsg, JSONObject data);
	
}
