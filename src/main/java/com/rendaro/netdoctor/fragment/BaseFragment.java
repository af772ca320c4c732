/*
 * Sends POST requests with an optional modal progress dialog and turns replies into two fields
 * that subclasses read. sendRequest opens the dialog when asked and passes the callback to a new
 * BaseRequest. When the fragment itself is the callback, its onResponse closes the dialog, parses
 * the reply and fills responseResult and responseData. Subclasses that override onResponse call
 * super first and then read those fields. onPause also closes the dialog, so none stays on screen
 * after the fragment is paused.
 */
package com.rendaro.netdoctor.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.gson.JsonElement;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseFragment extends Fragment implements PathCallback {

    private static final String TAG = BaseFragment.class.getName();

    /**
     * The dialog opened by the latest sendRequest call with progress on; it stays null until the
     * first such call, which is why dismissDialog checks for null.
     */
    protected Dialog progressDialog;
    /**
     * Changed only by a successful reply, so after a failed one it still holds the previous
     * successful data; read it only when responseResult is true.
     */
    protected JsonElement responseData = null;
    /**
     * Overwritten by every reply that reaches this class's onResponse, whether it succeeded or
     * not.
     */
    protected boolean responseResult = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Shorthand that shows the progress dialog.
     */
    protected void sendRequest(String urlPath, Map<String, String> paramsMap, PathCallback pathCallback) {
        sendRequest(urlPath, paramsMap, pathCallback, true);
    }

    /**
     * The dialog opens only while an activity is attached and not finishing. A new dialog first
     * closes the one still open, so dismissDialog always reaches the shown dialog.
     */
    protected void sendRequest(String urlPath, Map<String, String> paramsMap, PathCallback pathCallback, boolean showProgress) {
        if (showProgress) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                dismissDialog();
                progressDialog = new AlertDialog.Builder(getActivity(), R.style.DialogTheme).create();
                progressDialog.show();
                progressDialog.setContentView(R.layout.dialog);
            }
        }
        // A null callback leaves the list empty rather than holding a null entry.
        List<PathCallback> listCallbacks = new ArrayList<>();
        if (pathCallback != null) {
            listCallbacks.add(pathCallback);
        }
        BaseRequest request = new BaseRequest();
        request.postRequest(urlPath, paramsMap, listCallbacks);
    }

    protected void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        // Only the dialog is closed here; nothing in this method stops the request, so its reply
        // can still arrive after the pause.
        dismissDialog();
        super.onPause();
    }

    @Override
    public void onResponse(String result) {
        // Closed before parsing, so the dialog is already gone even if parsing throws.
        dismissDialog();
        BaseRequest request = new BaseRequest();
        HttpRequestResponse httpRequestResponse = request.parseResponse(result);
        responseResult = httpRequestResponse.result;
        Logger.logDebug(TAG, "httpResponseResult: " + responseResult);
        if (responseResult) {
            responseData = httpRequestResponse.data;
            Logger.logDebug(TAG, "httpResponseData: " + responseData);
            // Gson gives a JsonNull element, not a Java null, for a JSON null; turning it into
            // null lets subclasses test a single case.
            if (responseData != null && responseData.isJsonNull()) {
                responseData = null;
            }
        }
    }
}
