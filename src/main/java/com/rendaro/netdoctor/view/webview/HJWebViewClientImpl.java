/*
 * Public subclass of the package-private HJWebViewClient that adds no behaviour of its own.
 */
package com.rendaro.netdoctor.view.webview;

import android.content.Context;

public class HJWebViewClientImpl extends HJWebViewClient {

    public HJWebViewClientImpl(Context context, HJWebView hjWebView) {
        super(context, hjWebView);
    }
}
