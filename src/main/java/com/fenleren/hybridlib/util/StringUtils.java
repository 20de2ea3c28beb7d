/*
 * Holds an empty-string check and a builder for javascript: calls that WebView.loadUrl can run.
 */
package com.fenleren.hybridlib.util;

import org.json.JSONObject;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * javascript: URL that calls fn with value. A text is quoted and escaped; a JSON object or a
     * boolean is written as it is.
     */
    public static String getJavaLoad(String fn, Object value) {
        String arg = (value instanceof String) ? JSONObject.quote((String) value) : String.valueOf(value);
        return "javascript:" + fn + "(" + arg + ")";
    }
}
