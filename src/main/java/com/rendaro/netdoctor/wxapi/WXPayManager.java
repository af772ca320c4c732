/*
 * Turns server-issued pay parameters into a PayReq and sends it through IWXAPI. It then hands a
 * fresh WXPayResultObservable to WXPayEntryActivity, whose notification is passed to onPayResult
 * with the stored error code. Subclasses override the empty hooks onPrePay, onPayError and
 * onPayResult; pay() is the only entry point and checks return_code before result_code.
 */
package com.rendaro.netdoctor.wxapi;

import android.content.Context;

import com.rendaro.netdoctor.data.WXPayParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Observable;
import java.util.Observer;

public class WXPayManager{

	private Context context;
	private WXPayParams payParams;

	IWXAPI wxApi;
	PayReq payReq;

	public WXPayManager(Context context,WXPayParams payParams){
		this.context = context;
		this.payParams = payParams;
		payReq = new PayReq();
		wxApi = WXAPIFactory.createWXAPI(context,null);
	}

	public boolean isWXAppSupportPay(){
       // True only when the installed app reports a supported API level at or above this fixed
       // threshold; callers can check it before pay().
       return (wxApi.getWXAppSupportAPI() >= 570425345);
	}

	public void pay(){//构建参数
		// A return_code of FAIL reports return_msg. Otherwise a result_code of FAIL reports
		// err_code_des, where the + "" turns a null into the text "null".
		if("FAIL".equals(payParams.getReturn_code())){
			onPayError(payParams.getReturn_msg());
		}else if("FAIL".equals(payParams.getResult_code())){
			onPayError(payParams.getErr_code_des()+"");
		}else{
			payReq.appId = payParams.getAppid();
			payReq.partnerId = payParams.getMch_id();
			payReq.prepayId = payParams.getPrepay_id();
			// packageValue is the fixed "Sign=WXPay", not a value taken from payParams.
			payReq.packageValue = "Sign=WXPay";
			payReq.nonceStr = payParams.getNonce_str();
			payReq.timeStamp = payParams.getTimestamp();
			payReq.sign = payParams.getSign();
			sendPayRequest();
		}
	}
	
	private void sendPayRequest() {
		// onPrePay runs before the request is sent, so subclasses can show progress first.
		onPrePay();
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		wxApi.sendReq(payReq);
		// Each send creates a new observable and observer, and its result arrives only through
		// onPayResult with the code given to notifyResult.
		WXPayResultObservable wxPayResultObservable = new WXPayResultObservable();
		wxPayResultObservable.addObserver(new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				WXPayResultObservable payResultObservable = (WXPayResultObservable)observable;
				onPayResult(payResultObservable.getErrorCode());
			}
		});
		WXPayEntryActivity.setPayResultObservable(wxPayResultObservable);
	}

	protected void onPrePay(){}

	protected void onPayError(String errorMsg){
	}
	
	protected void onPayResult(int errorCode){
	}
}
