/*
 * Loads the app note settings on the main thread, from a Base64-encoded JSON copy in AppPrefs when
 * there is one and otherwise by posting to the app note service. The cached copy and the network
 * reply (via onResponse) both go through parseResponse, which converts the data object and passes
 * it to the stored callback.
 */
package com.rendaro.netdoctor.helper;

import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.AppNoteService;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class AppNoteLoader implements PathCallback {

  /**
   * Set by loadAppNotes before any parsing, so parseResponse reports to the callback stored last.
   */
  private AppNoteCallback callback;

  public static void fetchAppNotes(AppNoteCallback callback) {
    new AppNoteLoader().loadAppNotes(callback);
  }

  public static void clearKeyWordsHelp(){
    AppPrefs.putString("key_words_help", "");
  }

  public void loadAppNotes(AppNoteCallback callback) {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      throw new RuntimeException("The method must be call from main thread.");
    }
    this.callback = callback;
    String cachedJson =
        CommonUtil.decodeBase64(AppPrefs.getPrefs().getString("key_words_help", ""));
    // A non-empty cache is used as it is and no network request is made; clearKeyWordsHelp forces
    // the next call back to the service.
    if (TextUtils.isEmpty(cachedJson)) {
      requestAppNotes();
    } else {
      handleCachedJson(cachedJson);
    }
  }

  private void requestAppNotes() {
    List<PathCallback> callbackList = new ArrayList<>();
    callbackList.add(this);

    BaseRequest baseRequest = new BaseRequest();
    baseRequest.postRequest("/api/common/appNoteService", null, callbackList);
  }

  private void handleCachedJson(String cachedJson) {
    parseResponse(cachedJson);
  }

  @Override
  public void onResponse(String response) {
    parseResponse(response);
  }

  private void parseResponse(String response) {
    HttpRequestResponse httpRequestResponse =
        (HttpRequestResponse) new BaseRequest().fromJson(response, HttpRequestResponse.class);
    // A reply that cannot be parsed, or whose data is not a JSON object, stops here and the
    // callback is never called.
    if (httpRequestResponse == null) {
      return;
    }

    JsonElement data = httpRequestResponse.data;
    if (data == null || !data.isJsonObject()) {
      return;
    }

    AppNoteService originResult =
        (AppNoteService) new BaseRequest().fromJsonElement(data, AppNoteService.class);
    AppNoteService result;
    // A data object that fails to convert still reaches the callback as an empty AppNoteService,
    // but it is not cached.
    if (originResult == null) {
      result = new AppNoteService();
    } else {
      result = originResult;
      AppPrefs.putString("key_words_help", CommonUtil.encodeBase64(response));
    }

    if (callback != null) {
      callback.onResult(result);
    }
  }

  public interface AppNoteCallback {
    void onResult(AppNoteService result);
  }
}
