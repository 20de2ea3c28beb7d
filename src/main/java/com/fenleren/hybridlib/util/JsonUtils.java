/*
 * Parses and reads org.json objects without throwing. Bad or null input gives an empty JSONObject,
 * and a missing key gives "".
 */
package com.fenleren.hybridlib.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers that end in no exception: bad or null input gives an empty object or "".
 */
public class JsonUtils {

    public static JSONObject createJSON(String json) {
        if (json == null) {
            return new JSONObject();
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            // The error is logged and an empty object is returned, so callers read "" for every
            // key.
            Logger.e("createJSON : " + e.getMessage());
            return new JSONObject();
        }
    }

    public static String getString(JSONObject obj, String key) {
        // optString turns values that are not strings into text, so true reads as "true"; a
        // missing key reads as "".
        return (obj == null) ? "" : obj.optString(key, "");
    }

    public static JSONObject getJSONObject(JSONObject obj, String key) {
        // A missing key, or a value that is not an object, gives a new empty object instead of
        // null, so chained lookups end in "".
        JSONObject value = (obj == null) ? null : obj.optJSONObject(key);
        return (value == null) ? new JSONObject() : value;
    }
}
