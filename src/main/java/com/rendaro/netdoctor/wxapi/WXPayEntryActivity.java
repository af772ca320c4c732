/*
 * Receives WeChat's callback after a payment. onCreate and onNewIntent pass the incoming intent to
 * the WeChat API, which calls onResp. onResp hands the result code once to the observable set
 * beforehand through setPayResultObservable, clears that observable and closes the screen.
 */
package com.rendaro.netdoctor.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页：微信支付后回到这里，把结果码交给等待结果的 WXPayManager
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Static so it can be set before this activity exists. Cleared after one result, so a later
     * callback reaches no earlier observer.
     */
    private static WXPayResultObservable payResultObservable;

    private IWXAPI wxApi;

    public static void setPayResultObservable(WXPayResultObservable observable) {
        payResultObservable = observable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, null);
        // An intent the API does not handle produces no callback, so the screen closes at once.
        if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (payResultObservable != null) {
            payResultObservable.notifyResult(resp.errCode);
            payResultObservable = null;
        }
        finish();
    }
}
