/*
 * Wraps a reply: status flag, code, error text, session id and raw JSON data.
 */
package com.rendaro.netdoctor.data;

import com.google.gson.JsonElement;

public class HttpRequestResponse {
    public boolean result;
    public String code;
    public String error;
    public String sessionId;
    public JsonElement data;
}
