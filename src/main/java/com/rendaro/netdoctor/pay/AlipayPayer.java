package com.rendaro.netdoctor.pay;

import android.app.Activity;

/**
 * 支付宝支付
 *
 * Stand-in: the Alipay payment SDK that this class hands the order string to is not in this
 * build, so no payment is ever made or reported; every order comes back to the PayCallback as
 * failed, unpaid.
 */
public class AlipayPayer {

    private final Activity activity;
    private final PayCallback callback;

    public AlipayPayer(Activity activity, PayCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void pay(String orderString) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onFailed("4000", "支付宝不可用", "no Alipay SDK");
            }
        });
    }
}
