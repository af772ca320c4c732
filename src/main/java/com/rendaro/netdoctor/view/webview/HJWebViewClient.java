/*
 * Gives an HJWebView's WebView a WebViewClient that keeps the host's progress bar and error layout
 * in step with page loads. A main-frame failure hides the page and progress bar and shows the
 * error layout; the next page start reverses this. The client also sends "tel" links to an
 * ACTION_VIEW intent instead of loading them.
 */
package com.rendaro.netdoctor.view.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.CallSuper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rendaro.netdoctor.data.UriBean;
import com.rendaro.netdoctor.util.Logger;

class HJWebViewClient extends WebViewClient {

    protected Context context;
    private HJWebView hjWebView;

    public HJWebViewClient(Context context, HJWebView hjWebView) {
        this.context = context;
        this.hjWebView = hjWebView;
    }

    /**
     * On API 23+ this overload is also called for subresource failures, so only main-frame
     * requests switch to the error state.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @CallSuper
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (request.isForMainFrame()) {
            showErrorState(view);
        }
    }

    @CallSuper
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // On API 23+ the newer overload handles errors, and its super call can forward main-frame
        // errors here. The version check keeps this path to older versions, so the error state is
        // not applied twice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            showErrorState(view);
        }
    }

    /**
     * The WebView becomes INVISIBLE rather than GONE, so it keeps its layout space while the error
     * layout shows.
     */
    private void showErrorState(WebView view) {
        hjWebView.getmProgressBar().setVisibility(View.GONE);
        view.setVisibility(View.INVISIBLE);
        hjWebView.showErrorView(true);
        hjWebView.setReceivedError(true);
    }

    @CallSuper
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Logger.logInfo(url);
        hjWebView.getmProgressBar().setVisibility(View.VISIBLE);
        hjWebView.showErrorView(false);
        hjWebView.setReceivedError(false);
        view.setVisibility(View.VISIBLE);
    }

    @CallSuper
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Logger.logInfo(url);
        // Only hides the progress bar; an error layout shown during this load stays visible.
        hjWebView.getmProgressBar().setVisibility(View.GONE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        UriBean uriBean = UriBean.parse(url);
        boolean result;
        Logger.logInfo(url);
        // A "tel" link is handed to the system through an ACTION_VIEW intent, and returning true
        // stops the WebView from loading it. Every other scheme falls to super, so the WebView
        // loads it.
        if (uriBean.getScheme().equalsIgnoreCase("tel")) {
            Intent tel_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(tel_intent);
            result = true;
        } else {
            result = super.shouldOverrideUrlLoading(view, url);
        }
        return result;
    }
}
