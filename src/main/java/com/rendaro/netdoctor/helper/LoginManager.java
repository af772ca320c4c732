/*
 * Logs a user in by posting the mobile number, password and push client id to the login endpoint,
 * with a loading dialog shown while the request runs. LoginManager passes itself as the
 * PathCallback, so the reply arrives in onResponse. There the dialog is closed and the reply
 * parsed; on success the returned user is stored in MyApplication, and the outcome is reported to
 * the LoginCallback.
 */
package com.rendaro.netdoctor.helper;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.data.User;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginManager implements PathCallback {

	private Context context;
	private LoginCallback callback;
	private DialogManager session;

	public LoginManager(Context context, LoginCallback callback) {
		this.context = context;
		this.callback = callback;
		this.session = new DialogManager();
	}

	public void login(String mobile, String password) {
		Map<String, String> params = new HashMap<String, String>();
		String path = "/api/user_passport/login";
		params.put("mobile", mobile);
		params.put("password", password);
		// Never null, because getClientId substitutes an empty string.
		params.put("clientId", getClientId());

		postRequest(path, params, this);
	}

	/**
	 * With a null callback the request is still sent, with an empty callback list.
	 */
	protected void postRequest(String path, Map<String, String> params, PathCallback callback) {
		// The loading dialog opens before every request, and onResponse dismisses it on any reply.
		session.showLoadingDialog(context);
		List<PathCallback> callbacks = new ArrayList<PathCallback>();
		if (callback != null) {
			callbacks.add(callback);
		}
		new BaseRequest().postRequest(path, params, callbacks);
	}

	public void clearSession() {
		session.dismissAll();
	}

	@Override
	public void onResponse(String result) {
		clearSession();
		HttpRequestResponse response = new BaseRequest().parseResponse(result);
		// An unparseable reply and a failed result both go to onLoginFailure. A successful reply with
		// null data calls neither callback method.
		if (response == null || !response.result) {
			callback.onLoginFailure();
			return;
		}

		if (response.data != null) {
			// The data element is turned into a User with Gson before it is saved and passed on.
			User user = new Gson().fromJson(response.data, new TypeToken<User>() {
			}.getType());
			MyApplication.saveUser(user);
			callback.onLoginSuccess(user);
		}

	}

	/**
	 * Returns the client id from the push SDK, or an empty string while it has none.
	 */
	public static String getClientId() {
		String clientId = PushManager.getInstance().getClientid(MyApplication.getAppContext());
		if (TextUtils.isEmpty(clientId)) {
			clientId = "";
		}
		return clientId;
	}

	public interface LoginCallback{
		void onLoginSuccess(User user);
		void onLoginFailure();
	}
}
