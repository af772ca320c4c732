/*
 * Posts form data asynchronously and fetches text synchronously over HTTP with the xUtils client,
 * then turns JSON replies into HttpRequestResponse objects with Gson. A path starting with "/" is
 * joined to Protocol.SERVER_HOST, and the shared "ak" parameter is added to every POST. Each reply
 * or failure goes first to an internal recording callback and then to the caller's callbacks, in
 * list order. The single-callback and typed overloads all funnel into the list-based
 * doAsyncHttpFormPost.
 */
package com.rendaro.avsdk.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.rendaro.avsdk.util.LOG;
import com.rendaro.netdoctor.data.HttpRequestResponse;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaseRequest {
    public static final String APPID = "android";
    public static final String KEY = "<KEY>";
    private static final String AK = "<AK>";
    /**
     * Also the only member of ERROR_CODES, so the default callback's ERROR_CODES check matches
     * transport failures.
     */
    public static final String RESPONSE_CODE_REQUEST_FAILED = "-1"; // 请求失败时使用的错误代码
    public static final String RESPONSE_ERROR_REQUEST_FAILED = "服务器出错了";

    private static final Set<String> ERROR_CODES;     // 异常的错误码列表
    private static final String TAG = BaseRequest.class.getName();

    static {
        ERROR_CODES = new HashSet<String>();
        ERROR_CODES.add(RESPONSE_CODE_REQUEST_FAILED);
    }

    public static String getToken(long ts) {

        return "";
    }

    /**
     * Read on each call, so a change to the non-final Protocol.SERVER_HOST applies to the next
     * request.
     */
    public static String getApiServer() {
        return Protocol.SERVER_HOST;
    }

    // 执行post请求，发送的collection为String类型
    public void doAsyncHttpPostString(String path, Map<String, String> datas, List<OnParseHttpResponse> cbList) {
        doAsyncHttpFormPost(path, datas, cbList);
    }

    // 执行post请求，发送的Collection为File类型
    public void doAsyncHttpPostFile(String path, Map<String, File> datas, List<OnParseHttpResponse> cbList) {
        doAsyncHttpFormPost(path, datas, cbList);
    }

    // 执行post请求，只有一个回调
    public void doAsyncHttpFormPost(String path, Map<String, ? extends Object> datas, final OnParseHttpResponse cb) {
        // A null callback yields an empty list, which leaves only the default recording callback
        // to run.
        List<OnParseHttpResponse> cbList = new ArrayList<OnParseHttpResponse>();
        if (cb != null) {
            cbList.add(cb);
        }
        doAsyncHttpFormPost(path, datas, cbList);
    }

    public void doAsyncHttpFormPost(String path, Map<String, ? extends Object> datas, final
    List<OnParseHttpResponse> cbList) {
        final String url;
        if (path.startsWith("/")) {
            url = getApiServer() + path;
        } else {
            url = path;
        }
        LOG.d(TAG, url);

        // A null map means no form fields, so only the global parameters are sent.
        if (null == datas) {
            datas = new HashMap<>();
        }
        // Callbacks are copied into a fresh list with the recording callback first, and the
        // caller's list is then emptied, so later changes to that list cannot affect this request.
        final List<OnParseHttpResponse> callbacks = new ArrayList<OnParseHttpResponse>();
        callbacks.add(new DefaultImplOnParseHttpResponse());
        if (cbList != null) {
            callbacks.addAll(cbList);
            cbList.clear();
        }

        RequestParams params = new RequestParams();
        Map<String, String> globalParams = getGlobalParams();
        // Global values are masked in the log, unlike the per-request fields below.
        for (Map.Entry<String, String> entry : globalParams.entrySet()) {
            params.addBodyParameter(entry.getKey(), entry.getValue());
            LOG.d(TAG, entry.getKey() + ": ***");
        }

        for (Map.Entry<String, ?> entry : datas.entrySet()) {
            Object obj_val = entry.getValue();
            // Empty strings are dropped without logging; null values and types other than String
            // and File are not sent but are still logged.
            if (obj_val instanceof String) {
                String str_val = (String) obj_val;
                if (TextUtils.isEmpty(str_val)) {
                    continue;
                }
                params.addBodyParameter(entry.getKey(), str_val);
            } else if (obj_val instanceof File) {
                File file_val = (File) obj_val;
                params.addBodyParameter(entry.getKey(), file_val);
            }

            LOG.d(TAG, entry.getKey() + ": " + entry.getValue());
        }

        HttpUtils client = new HttpUtils();
        client.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                LOG.d(TAG, url + "\n" + response.result);
                for (OnParseHttpResponse cb : callbacks) {
                    // Parsed again for every callback, so each one gets its own
                    // HttpRequestResponse and changes made by one are not seen by the next.
                    HttpRequestResponse requestResponse = new BaseRequest().parseHttpRequestResponse(response.result);
                    if (cb != null) {
                        cb.onParseHttpResponse(requestResponse);
                    }
                }
                callbacks.clear();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LOG.e(TAG, error.getExceptionCode() + "");
                LOG.e(TAG, error.toString());
                LOG.e(TAG, msg);
                // A transport failure is reported as a response with result false, code "-1" and
                // the generic server-error message, so callbacks handle it the same way as an
                // unsuccessful reply.
                HttpRequestResponse requestResponse = new HttpRequestResponse();
                requestResponse.result = false;
                requestResponse.code = RESPONSE_CODE_REQUEST_FAILED;
                requestResponse.error = RESPONSE_ERROR_REQUEST_FAILED;

                for (OnParseHttpResponse cb : callbacks) {
                    if (cb != null) {
                        cb.onParseHttpResponse(requestResponse);
                    }
                }
                callbacks.clear();
            }
        });
    }

    /**
     * Blocks the calling thread until the GET completes; on an IOException or HttpException the
     * error is logged and the initial empty result is returned.
     */
    public String doSyncHttpGet(String path) {
        final String url;
        if (path.startsWith("/")) {
            url = getApiServer() + path;
        } else {
            url = path;
        }
        LOG.d(TAG, url);

        String res = "";
        HttpUtils client = new HttpUtils();
        try {
            res = client.sendSync(HttpRequest.HttpMethod.GET, url).readString();
        } catch (IOException e) {
            LOG.e(TAG, e.toString());
        } catch (HttpException e) {
            LOG.e(TAG, e.toString());
        }

        return res;
    }

    private Map<String, String> getGlobalParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ak", AK);
        return params;
    }

    /**
     * Both overloads return null instead of throwing when Gson reports malformed JSON; T is
     * unchecked, so a mismatch with type only shows up where the caller uses the result.
     */
    public <T> T gsonParse(JsonElement json, Type type) {
        T rv = null;
        Gson _gson = new Gson();
        try {
            rv = _gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
        }
        return rv;
    }

    public <T> T gsonParse(String json, Type type) {
        T rv = null;
        Gson _gson = new Gson();
        try {
            rv = _gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
        }
        return rv;
    }

    // 解析返回
    public HttpRequestResponse parseHttpRequestResponse(String resultStr) {
        // Falls back to a new response with result false whenever parsing yields null, so
        // callbacks are never passed null.
        HttpRequestResponse res = gsonParse(resultStr, HttpRequestResponse.class);
        if (null == res) {
            res = new HttpRequestResponse();
            res.result = false;
        }
        return res;
    }

    // 一般网络请求的默认回调，记录请求的结果
    private class DefaultImplOnParseHttpResponse implements OnParseHttpResponse {
        /**
         * Inner, non-static class; one instance runs first for every POST and copies the reply's
         * session id, result, error and code into its fields.
         */
        private final String TAG = DefaultImplOnParseHttpResponse.class.getName();
        public boolean httpResponseResult = false;
        public String httpResponseError = "";
        public String httpResposeCode = "";
        private String sessionId = "";

        @Override
        public void onParseHttpResponse(HttpRequestResponse response) {
            // Relies on a non-null response, which both the success and failure paths supply.
            this.sessionId = response.sessionId;
            this.httpResponseResult = response.result;
            this.httpResponseError = response.error;
            this.httpResposeCode = response.code;

            if (!httpResponseResult) {

                // 检查是否为常见错误
                if (ERROR_CODES.contains(httpResposeCode)) {
                    // 这里不处理
                } else if (!TextUtils.isEmpty(httpResponseError)) {

                }

                if ("loginFail".equalsIgnoreCase(httpResposeCode)) {
                }
            }
        }
    }
}
