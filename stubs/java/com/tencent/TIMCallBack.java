// Stand-in for the Tencent IM SDK's result callback (sign-in service, not rebuilt).
package com.tencent;

public interface TIMCallBack {

    void onSuccess();

    void onError(int code, String desc);
}
