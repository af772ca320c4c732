/*
 * Public subclass of the package-private HJWebChromeClient that adds no behaviour, so code outside
 * this package can construct it.
 */
package com.rendaro.netdoctor.view.webview;

import android.content.Context;

public class HJWebChromeClientImpl extends HJWebChromeClient{

    public HJWebChromeClientImpl(Context context, HJWebView hjWebView) {
        super(context, hjWebView);
    }
}
