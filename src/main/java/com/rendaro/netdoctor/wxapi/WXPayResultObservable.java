/*
 * Holds the result code of the latest payment for WXPayManager's observer. notifyResult stores the
 * code and notifies observers; a code of -1, which is also the initial value, first shows an error
 * toast and logs it.
 */
package com.rendaro.netdoctor.wxapi;

import com.rendaro.netdoctor.util.Logger;
import com.rendaro.netdoctor.util.ToastUtil;

import java.util.Observable;

public class WXPayResultObservable extends Observable {

    private int errorCode = -1;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void notifyResult(int errorCode){
        if(errorCode == -1) {
            ToastUtil.show2("出现错误！");
            Logger.logDebug("HJW","微信支付失败,错误码，可能是没发布ErrCode="+errorCode);
        }

        setErrorCode(errorCode);
        // Observable.notifyObservers does nothing unless setChanged was called first, so without
        // this line the observer would never run.
        this.setChanged();
        notifyObservers();
    }
}
