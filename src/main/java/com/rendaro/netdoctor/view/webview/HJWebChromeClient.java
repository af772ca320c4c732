/*
 * Gives an HJWebView's WebView a WebChromeClient that refuses every web-content permission request
 * and copies the page's loading progress onto the host's progress bar. The host is held so
 * progress updates reach its ProgressBar, and @CallSuper makes subclasses keep both behaviours.
 */
package com.rendaro.netdoctor.view.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.CallSuper;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class HJWebChromeClient extends WebChromeClient {

    protected Context context;
    protected HJWebView hjWebView;

    public HJWebChromeClient(Context context, HJWebView hjWebView) {
        this.context = context;
        this.hjWebView = hjWebView;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @CallSuper
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // Denying outright means a page never gets the resources it asks for; it runs only on API
        // 21+, where PermissionRequest exists.
        request.deny();
    }

    @CallSuper
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        hjWebView.getmProgressBar().setProgress(newProgress);
    }

}
