/*
 * Receives a payment outcome; onFailed also carries code, message and reason.
 */
package com.rendaro.netdoctor.pay;

/**
 * 支付结果回调
 */
public interface PayCallback {

    void onPending();

    void onSuccess();

    void onFailed(String result, String memo, String failReason);

    void onCancel();
}
