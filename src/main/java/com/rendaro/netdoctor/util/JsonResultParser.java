/*
 * Builds a string from JSON. For each object in the "ws" array, it takes the first element of that
 * object's "cw" array and appends its "w" value. A parse error or missing key prints the exception
 * and ends the loop, so the text gathered so far is returned, or an empty string.
 */
package com.rendaro.netdoctor.util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonResultParser {
    public static String extractText(String jsonStr) {
        StringBuffer buffer = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(jsonStr);
            JSONObject root = new JSONObject(tokener);
            JSONArray ws = root.getJSONArray("ws");
            for (int i = 0; i < ws.length(); i++) {
                JSONObject item = ws.getJSONObject(i);
                JSONArray cw = item.getJSONArray("cw");
                JSONObject wObj = cw.getJSONObject(0);
                buffer.append(wObj.getString("w"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return buffer.toString();
    }
}
