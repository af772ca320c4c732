/*
 * Holds a WeChat Pay unified order reply as read-only strings whose field names match the reply's
 * snake_case keys, so a parser can map them directly. return_code and return_msg describe the
 * call, result_code and err_code_des the order, and the rest carry the values used to start the
 * payment.
 */
package com.rendaro.netdoctor.data;

/**
 * 微信支付下单结果, under the keys of the WeChat unified order reply.
 */
public class WXPayParams {

    private String return_code;
    private String return_msg;
    private String result_code;
    private String err_code_des;
    private String appid;
    private String mch_id;
    private String prepay_id;
    private String nonce_str;
    private String timestamp;
    private String sign;

    public String getReturn_code() {
        return return_code;
    }

    public String getReturn_msg() {
        return return_msg;
    }

    public String getResult_code() {
        return result_code;
    }

    public String getErr_code_des() {
        return err_code_des;
    }

    public String getAppid() {
        return appid;
    }

    public String getMch_id() {
        return mch_id;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
