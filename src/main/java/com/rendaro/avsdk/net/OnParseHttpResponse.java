/*
 * Receives an HTTP reply already parsed into a HttpRequestResponse with result, code, error and
 * data.
 */
package com.rendaro.avsdk.net;

import com.rendaro.netdoctor.data.HttpRequestResponse;

/**
 * 解析后的接口返回
 */
public interface OnParseHttpResponse {

    void onParseHttpResponse(HttpRequestResponse response);
}
