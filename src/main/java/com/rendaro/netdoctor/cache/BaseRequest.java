/*
 * Sends POST requests with body parameters through xUtils, loads images into an ImageView through
 * Volley, and turns JSON replies into objects using a Gson whose String adapter never yields null.
 * For each POST, the caller's callbacks are copied behind an internal ResponseHandler and common
 * parameters, including a token, are added. On success each non-null callback gets the reply body
 * as one JSON string; on failure each gets a made-up error reply instead. ResponseHandler reads
 * that string first: it updates the app session id on success, and on failure shows the server's
 * error and forces a new login for login codes. The parse helpers return null instead of throwing
 * on bad JSON and send the raw text to the analytics error report.
 */
package com.rendaro.netdoctor.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.rendaro.common.util.NativeHolder;
import com.rendaro.netdoctor.AppChannelInfo;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.util.Logger;
import com.rendaro.netdoctor.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 网络请求基类
 *
 */
public class BaseRequest {

    /**
     * 非系统错误
     */
    private static final Set<String> silentErrorCodes = new HashSet<>();

    static {
        // Codes in this set stop ResponseHandler from showing its toast. "-1" is the code
        // postRequest gives its made-up failure reply, so a network failure shows only the toast
        // from onFailure, not a second one.
        silentErrorCodes.add("-1");
        silentErrorCodes.add("alreadyHangUp");
        silentErrorCodes.add("noClinicService");
    }

    public static final Charset charset = Charset.forName("UTF-8");

    private static int retryCount = 1;
    /**
     * Used as both the connect timeout and the socket timeout of each POST; 90000 ms is 90
     * seconds.
     */
    private static int timeoutMillis = 90000;

    /**
     * Generating token
     */
    public static String generateToken(long timestamp) {
        // The token comes from the native layer for the timestamp given as text and is
        // lower-cased. commonParams passes the same seconds value it sends as "time", so time and
        // token always belong together.
        String token = NativeHolder.getToken(String.valueOf(timestamp));
        return token.toLowerCase();
    }

    /**
     * DO POST Request
     */
    public void postRequest(String url, Map<String, ? extends Object> params, List<PathCallback> callbacks) {
        // A path starting with "/" is resolved against the server base by ServerConfig; a full URL
        // is used unchanged.
        if (url.startsWith("/")) {
            url = ServerConfig.buildUrl(url);
        }

        Logger.logDebug("RequestBase", url);
        // A final copy is needed because url is reassigned above, and the anonymous callback below
        // can only capture a value that does not change.
        final String requestUrl = url;

        // A null map is treated as no caller parameters.
        if (params == null) {
            params = new HashMap<>();
        }

        // ResponseHandler goes first, so the session id and login state are updated before any
        // caller callback sees the reply. The caller's list is copied and then emptied, so after
        // this call those callbacks belong to this request alone.
        final List<PathCallback> handlers = new ArrayList<PathCallback>();
        handlers.add(new ResponseHandler());
        if (callbacks != null) {
            handlers.addAll(callbacks);
            callbacks.clear();
        }

        RequestParams requestParams = new RequestParams();

        // Built fresh for each request, so the time and token sent match this send.
        Map<String, String> commonParams = commonParams();

        for (Map.Entry<String, String> entry : commonParams.entrySet()) {
            requestParams.addBodyParameter(entry.getKey(), entry.getValue());
            // 公共参数含 token 与 sessionId，只记录参数名
            Logger.logDebug("RequestBase", entry.getKey());
        }

        // Empty strings are dropped and File values are sent as file parts; values of any other
        // type are not sent but are still logged. Example: {"name": "", "age": 3} sends neither
        // entry and logs only "age: 3".
        for (Map.Entry<String, ? extends Object> entry : params.entrySet()) {
            Object v = entry.getValue();
            if (v instanceof String) {
                String value = (String) v;
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                requestParams.addBodyParameter(entry.getKey(), value);
            } else if (v instanceof File) {
                File value = (File) v;
                requestParams.addBodyParameter(entry.getKey(), value);
            }
            Logger.logDebug("RequestBase", entry.getKey() + ": " + entry.getValue());
        }
        // A new HttpUtils per call, so the timeouts below apply to this request only.
        HttpUtils http = new HttpUtils();
        http.configTimeout(timeoutMillis);
        http.configSoTimeout(timeoutMillis);
        http.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Each handler gets the raw body in list order; the list is then cleared so the
                // callbacks are released after one delivery.
                Logger.logDebug("RequestBase", requestUrl + "\n" + responseInfo.result);
                for (PathCallback cb : handlers) {
                    if (cb != null) {
                        cb.onResponse(responseInfo.result);
                    }
                }
                handlers.clear();
            }

            @Override
            public void onFailure(HttpException error, String msg) {

                Logger.logWarningWithTag("RequestBase", error.getExceptionCode() + "");
                Logger.logWarningWithTag("RequestBase", error.toString());
                Logger.logWarningWithTag("RequestBase", msg);

                // The toast shows the exception code. Every handler then receives JSON with result
                // false and code "-1", and since ResponseHandler treats "-1" as silent, the user
                // sees only this one message.
                ToastUtil.show2("网络繁忙，请稍后重试。" + "\n[" + error.getExceptionCode() + "]");
                HttpRequestResponse errorResp = new HttpRequestResponse();
                errorResp.result = false;
                errorResp.code = "-1";
                errorResp.error = "服务器出错了";
                String errorMsg = new Gson().toJson(errorResp);
                for (PathCallback cb : handlers) {
                    if (cb != null) {
                        cb.onResponse(errorMsg);
                    }
                }
                handlers.clear();
            }
        });
    }

    /**
     * Builds the parameters sent with every POST: a fixed app id, the current time in whole
     * seconds, the token for that time, and session, version, channel and device values read from
     * the app. Example: 90500 ms since the epoch gives time "90" and the token for "90".
     */
    private Map<String, String> commonParams() {
        Map<String, String> params = new HashMap<String, String>();

        Calendar now = Calendar.getInstance();
        long time = now.getTimeInMillis() / 1000;
        params.put("appId", "androidV2");
        params.put("time", String.valueOf(time));
        params.put("token", generateToken(time));
        params.put("sessionId", MyApplication.getSessionId());
        params.put("clientversion", MyApplication.getChannelTag());
        params.put("channel", AppChannelInfo.getInstance().channel);
        params.put("deviceId", MyApplication.getStoredDeviceId());
        return params;
    }

    /**
     * Load image form network with LRU cache
     */
    public void loadImageInto(final Context context, final String url, final ImageView view, int loadingRes, int errorRes) {
        // A resource id of 0 means none was given, so the shared default image is used for the
        // loading and error states.
        if(loadingRes == 0){
            loadingRes = R.drawable.ico_moren;
        }
        if(errorRes == 0){
            errorRes = R.drawable.ico_moren;
        }
        // The memory cache comes from the BitmapCache singleton, so a new ImageLoader on each call
        // still reuses bitmaps stored by earlier calls.
        final LruCache<String, Bitmap> cache = BitmapCache.getInstance().getMemoryCache();

        ImageLoader.ImageCache listener = new ImageLoader.ImageCache() {

            @Override
            public void putBitmap(String key, Bitmap bitmap) {
                cache.put(key, bitmap);
            }

            @Override
            public Bitmap getBitmap(String key) {
                return cache.get(key);
            }
        };
        final int loadingResFinal = loadingRes;
        final int errorResFinal = errorRes;
        ImageLoader loader = new ImageLoader(MyApplication.getRequestQueue(), listener);
        // 第三、四个参数分别代表该控件的最大宽和高
        ImageLoader.ImageListener listener2 = ImageLoader.getImageListener(view, loadingResFinal, errorResFinal);
        loader.get(url, listener2, 1024, 1024);
    }

    /**
     * Load image form network with LRU cache
     */
    public ImageView loadImage(Context context, final String url, final ImageView imageView, int loadingDrawable,
                               int defaultDrawable) {
        return loadImageWithCallback(context, url, imageView, loadingDrawable, defaultDrawable, null);
    }
    
    /**
     * Load image form network with LRU cache
     */
    public ImageView loadImageWithCallback(Context context, final String url, final ImageView imageView, int loading,
            int error, final ImageLoader.ImageListener cb) {
        if (loading == 0) {
            loading = R.drawable.ico_moren;
        }

        if (error == 0) {
            error = R.drawable.ico_moren;
        }

        // The tag records which URL this view last asked for. The callbacks below change the view
        // only while the tag still equals their URL, so a reused view never shows an older
        // request's image. A null url becomes the tag "null".
        imageView.setTag(""+url);
        if (!TextUtils.isEmpty(url)) {
            imageView.setImageResource(loading);

            //...................用LruCache缓存起来..........
            final LruCache<String, Bitmap> cache = BitmapCache.getInstance().getMemoryCache();
            // A bitmap is stored only if its key is missing or the cached bitmap was recycled, so
            // a live cached bitmap is never replaced.
            ImageLoader.ImageCache listener = new ImageLoader.ImageCache() {

                @Override
                public void putBitmap(String key, Bitmap bitmap) {
                    if (cache.get(key) == null || cache.get(key).isRecycled()) {
                        cache.put(key, bitmap);
                    }
                }

                @Override
                public Bitmap getBitmap(String key) {
                    return cache.get(key);
                }
            };
            
            final int errorFinal = error;
            final int loadingFinal = loading;
            ImageLoader loader = new ImageLoader(MyApplication.getRequestQueue(), listener);
            loader.get(url, new ImageLoader.ImageListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failure for a URL the view no longer shows is dropped, and the caller's
                    // callback is not told.
                    if(imageView.getTag() != null && url.equals(imageView.getTag().toString())) {
                       imageView.setImageResource(errorFinal);
                       if(cb != null){
                           cb.onErrorResponse(error);
                       }
                    }
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer loadImageResult, boolean arg1) {
                    // Volley first calls this with a null bitmap when the image is not cached,
                    // which shows the loading drawable; a later call carries the decoded bitmap.
                    // The caller's listener is forwarded each call only while the tag matches.
                    if(imageView.getTag() != null && url.equals(imageView.getTag().toString())) {
                        if (loadImageResult.getBitmap() != null) {
                            imageView.setImageBitmap(loadImageResult.getBitmap());
                        } else {
                            imageView.setImageResource(loadingFinal);
                        }
                        if(cb != null){
                            cb.onResponse(loadImageResult, arg1);
                        }
                    }
                }
            }, 1024, 1024);
        } else {
            // An empty or null URL shows the error drawable at once and reports an error with a
            // null VolleyError to the callback.
            imageView.setImageResource(error);
            if(cb != null){
                cb.onErrorResponse(null);
            }
        }

        return imageView;
    }

    /**
     * The registered String adapter reads a JSON null as "" and writes a null or empty Java string
     * as "". Other types use Gson defaults. A new instance is built on every call.
     */
    public Gson createGson() {
        Gson gson = new GsonBuilder().registerTypeAdapter(String.class, new TypeAdapter<String>() {

            @Override
            public void write(JsonWriter out, String value) throws IOException {
                writeValue(out, value);
            }

            void writeValue(JsonWriter out, String value) throws IOException {
                if (TextUtils.isEmpty(value)) {
                    out.value("");
                } else {
                    out.value(value);
                }
            }

            @Override
            public String read(JsonReader in) throws IOException {
                return readValue(in);
            }

            String readValue(JsonReader in) throws IOException {
                JsonToken jsonToken = in.peek();
                String value = "";
                if (jsonToken == JsonToken.NULL) {
                    in.nextNull();
                } else {
                    value = in.nextString();
                    if (TextUtils.isEmpty(value)) {
                        return "";
                    }
                }
                return value;
            }
        }).create();
        return gson;
    }

    /**
     * Handles a reply that may have stray text before the first '{'. Example: "xx{...}" gives
     * jsonStart 2, so parsing starts at index 2 and the raw string is reported. If there is no
     * '{', or the JSON cannot be parsed, a response with result false is returned, never null.
     */
    public HttpRequestResponse parseResponse(String resultStr) {
        HttpRequestResponse result = null;
        jsonStart = resultStr.indexOf("{");

        if (jsonStart == 0) {
            result = fromJson(resultStr, HttpRequestResponse.class);
        } else if (jsonStart != -1) {
            //非法字符
            String dealJson = resultStr.substring(jsonStart, resultStr.length());
            com.umeng.analytics.MobclickAgent.reportError(MyApplication.getAppContext(),resultStr);
            result = fromJson(dealJson, HttpRequestResponse.class);
        }
        if (result == null) {
            result = new HttpRequestResponse();
            result.result=false;
        }
        return result;
    }

    private class ResponseHandler implements PathCallback {

        /**
         * getClass() here is the inner handler's own class, whose name serves as the log tag.
         */
        private final String className = getClass().getName();
        /**
         * These fields keep the values from the last reply handled.
         */
        public String error = "";
        public boolean result = false;
        public String code = "";
        private String sessionId = "";

        @Override
        public void onResponse(String resultStr) {
            if (!TextUtils.isEmpty(resultStr)) {
                HttpRequestResponse httpResponse=null;
                // Unparsable JSON becomes a failure with an empty code, which is not in the silent
                // set, so its error text is shown as a toast.
                try {
                    httpResponse = createGson().fromJson(resultStr, new TypeToken<HttpRequestResponse>() {
                    }.getType());
                } catch (JsonSyntaxException e) {
                    httpResponse = new HttpRequestResponse();
                    httpResponse.result = false;
                    httpResponse.error = "服务器出错了（JsonSyntaxException）！";
                    httpResponse.code = "";
                }
                sessionId = httpResponse.sessionId;
                result = httpResponse.result;
                error = httpResponse.error;
                code = httpResponse.code;

                if (result) {
                    // The session id is replaced only on success, and only with a non-empty id
                    // that differs from the stored one.
                    if (!TextUtils.isEmpty(sessionId) && !sessionId.equals(MyApplication.getSessionId())) {
                        MyApplication.setSessionId(sessionId);
                        Logger.logDebug(className, "New SessionId received");
                    }
                } else {
                    Logger.logWarningWithTag(className, "httpResposeCode: " + code);
                    Logger.logWarningWithTag(className, "httpResponseError: " + error);

                    // 错误码不在静默列表中且有错误信息时，提示接口返回的错误信息
                    if (!silentErrorCodes.contains(code)) {
                        if(!TextUtils.isEmpty(error)){
                            Toast.makeText(MyApplication.getAppContext(), error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    // notLogin and loginFail, matched ignoring case, both clear the login and then
                    // start the login check.
                    if (code.equalsIgnoreCase("notLogin")) {
                        //未登录
                        MyApplication.logout();
                        MyApplication.checkLogin(true);
                    }
                    if (code.equalsIgnoreCase("loginFail")) {
                        //登录失效，重新登录
                        MyApplication.logout();
                        MyApplication.checkLogin(true);
                    }

                }
            }


        }
    }

    private int jsonStart = 0;

    /**
     * Returns null for a null element or a JSON syntax error; the error and the element's text go
     * to the analytics error report.
     */
    @CheckResult
    @Nullable
    public <T> T fromJsonElement(JsonElement jsonElement, Type type) {
        T t = null;
        if (jsonElement != null) {
            try {
                t = createGson().fromJson(jsonElement, type);
            } catch (JsonSyntaxException e) {
                Logger.logError("BaseRequest gsonParse "+e);
                com.umeng.analytics.MobclickAgent.reportError(MyApplication.getAppContext(),e.toString()+"---"+jsonElement.toString());
            }
        }
        return t;
    }

    @CheckResult
    @Nullable
    public <T> T fromJson(String jsonStr, Type type) {
        T t = null;
        if (jsonStr != null) {
            try {
                t = createGson().fromJson(jsonStr, type);
            } catch (JsonSyntaxException e) {
                Logger.logError("BaseRequest gsonParse "+e);
                com.umeng.analytics.MobclickAgent.reportError(MyApplication.getAppContext(),e.toString()+"---"+jsonStr);
            }
        }
        return t;
    }

    @CheckResult
    @Nullable
    public static <T> T parseListField(JsonElement data, @NonNull Type type) {
        return parseField(data, "list", type);
    }

    @CheckResult
    @Nullable
    public static <T> T parseField(JsonElement data, String fieldName, @NonNull Type type) {
        T t = null;
        if (data != null&&data.isJsonObject()) {
            JsonObject empObject = data.getAsJsonObject();
            if (empObject.has(fieldName)) {
                try {
                    JsonElement listObj = empObject.get(fieldName);
                    BaseRequest baseRequest = new BaseRequest();
                    t = baseRequest.createGson().fromJson(listObj, type);
                } catch (JsonSyntaxException e) {
                    Logger.logError("BaseRequest gsonParseList " + e);
                    com.umeng.analytics.MobclickAgent.reportError(MyApplication.getAppContext(),e.toString()+"---"+data);
                }
            }
        }
        return t;
    }
}
