// Stand-in for the Tencent IM SDK's TIMManager (a sign-in service, not rebuilt): a login with an
// identifier and a user sig succeeds and gets a tiny id, a logout ends it; callbacks are posted to
// the main looper.
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.openqq.IMSdkInt;

public class TIMManager {

    private static final TIMManager INSTANCE = new TIMManager();

    private TIMUser user;
    private long lastTinyId;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public void setEnv(int env) {
        // one service here: nothing to choose
    }

    public void init(Context context) {
    }

    public void login(int sdkAppId, final TIMUser user, final String userSig, final TIMCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(user.identifier) || TextUtils.isEmpty(userSig)) {
                    callBack.onError(1, "identifier or user sig is empty");
                    return;
                }
                TIMManager.this.user = user;
                IMSdkInt.get().tinyId = ++lastTinyId;
                callBack.onSuccess();
            }
        });
    }

    public void logout(final TIMCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (user == null) {
                    callBack.onError(2, "not logged in");
                    return;
                }
                user = null;
                IMSdkInt.get().tinyId = 0;
                callBack.onSuccess();
            }
        });
    }
}
