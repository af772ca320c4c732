/*
 * Wraps a WebView, a pull-to-refresh layout, a progress bar and an error layout inside one
 * LinearLayout, and writes the app's session id as a cookie before every load, reload and post.
 * loadUrlWithParams can also append login query parameters. The installed HJWebViewClient and
 * HJWebChromeClient call back into this view to show progress, hide the page and show the error
 * layout on failure, and clear that state when a new page starts. A headless fragment is created
 * with the view and attached to the hosting Activity once the view joins a window.
 */
package com.rendaro.netdoctor.view.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.rendaro.common.helper.SpanUtils;
import com.rendaro.netdoctor.AppChannelInfo;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.JavaScriptObject;
import com.rendaro.netdoctor.data.UriBean;
import com.rendaro.netdoctor.fragment.WebviewHeadlessFragment;

import java.util.Map;

/**
 * 自定义webview
 */

public class HJWebView extends LinearLayout{

    private WebView webView;
    private SwipeRefreshLayout refreshLayout;
    private JavaScriptObject javaScriptObject;
    private CookieManager cookieManager;
    private ProgressBar progressBar;

    //error layout
    private ViewGroup errorLayout;
    private Button reloadButton;
    /**
     * Set true by HJWebViewClient when a main-frame load fails, and reset to false when the next
     * page starts.
     */
    private boolean receivedError;

    /**
     * Cookie name under which setSessionIdToCookies stores MyApplication.getSessionId().
     */
    private final String SESSION_ID_KEY = "PHPSESSID";

    /**
     * Created in initView and attached in onAttachedToWindow; exposed through getHeadlessFragment.
     */
    private WebviewHeadlessFragment headlessFragment;

    public HJWebView(Context context) {
        super(context);
        // The layout editor preview skips inflating the WebView and setting up cookies, so every
        // inner field stays null there.
        if (!isInEditMode()){
            initView(context);
        }
    }

    public HJWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()){
            initView(context);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching is left until the view is in a window, so getActivity() can find the Activity
        // by walking the view's context.
        headlessFragment.attachToActivity(getActivity());
    }

    private void initView(Context context) {
        headlessFragment = new WebviewHeadlessFragment();
        // attachToRoot is true, so the layout's children are added to this LinearLayout and the
        // returned view is this view itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_hjwebview,this,true);
        webView = (WebView) view.findViewById(R.id.hj_webview);
        cookieManager = CookieManager.getInstance();

        //修改 UA 字段
        String userAgent = webView.getSettings().getUserAgentString();
        // Keeps the default user agent and appends " a-doctor/" plus the app's versionName, so the
        // server can recognise requests from the app.
        webView.getSettings().setUserAgentString(userAgent+" a-doctor/"+ AppChannelInfo.getInstance().versionName);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_loading);


        errorLayout = (ViewGroup) SpanUtils.findViewById(view,R.id.layout_webview_error);
        reloadButton = (Button) SpanUtils.findViewById(view,R.id.btn_webview_error_reload);
        reloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through this view's reload() rather than the WebView's, so the session
                // cookie is written again before the page is fetched.
                HJWebView.this.reload();
            }
        });

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.default_green);
        // Pull-to-refresh is off until a caller turns it on with setEnabledRefresh(true).
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits 300 ms, reloads the WebView directly without rewriting the session cookie,
                // and then stops the spinner.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.reload();
                        refreshLayout.setRefreshing(false);
                    }
                },300);
            }
        });
        // Must run after webView is found, because it configures that instance and installs the
        // clients that drive progressBar.
        initWebSettings(context);
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return refreshLayout;
    }

    public WebView getRealWebview() {
        return webView;
    }

    public ProgressBar getmProgressBar() {
        return progressBar;
    }

    public void initWebSettings(Context context){
        // Page scripts reach the bridge under the name "Android"; setFinishListener and
        // getJavaScriptObject depend on this instance.
        javaScriptObject  = new JavaScriptObject(context,this);
        webView.addJavascriptInterface(javaScriptObject,"Android");
        // LOAD_NO_CACHE makes every load go to the network instead of being served from the HTTP
        // cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // These default clients drive the progress bar and the error layout. Replacing them
        // through setWebChromeClient or setWebViewClient drops that handling unless the
        // replacement extends them.
        webView.setWebChromeClient(new HJWebChromeClientImpl(context,this));
        webView.setWebViewClient(new HJWebViewClientImpl(context,this));
    }

    public void setFinishListener(JavaScriptObject.FinishListener listener) {
        javaScriptObject.setFinishListener(listener);
    }

    /**
     * Does nothing for a null or empty url. Because loginRequired is unboxed, a null value throws
     * NullPointerException. Parameters are appended to any existing query, login parameters first
     * and then params in map iteration order. For example, ".../p?a=1" with login required and
     * params {x=y} becomes ".../p?a=1&sessionId=S&deviceId=D&phoneModel=BRAND_MODEL&x=y".
     */
    public void loadUrlWithParams(String url, Boolean loginRequired, Map<String, String> params) {
        if (!TextUtils.isEmpty(url)){
            Uri uri = Uri.parse(url);
            Uri.Builder uriBuilder = uri.buildUpon();
            //add default params
            if(loginRequired) {
                uriBuilder.appendQueryParameter("sessionId", MyApplication.getSessionId());
                uriBuilder.appendQueryParameter("deviceId", MyApplication.getStoredDeviceId());
                uriBuilder.appendQueryParameter("phoneModel", Build.BRAND + "_" + Build.MODEL);
            }
            if(params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            // Loads through loadUrl so the session cookie is set for the final URL.
            loadUrl(uriBuilder.build().toString());
        }
    }

    /**
     * Returns true only if it actually stepped back, and refuses to step back onto an about:blank
     * entry. For history [about:blank, A, B] at B, index 1 is A, so it goes back and returns true.
     * At A, index 0 is about:blank, so it returns false and the caller can handle back itself.
     */
    public boolean goBack(){
        if(webView.canGoBack()) {
            final WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
            int index = mWebBackForwardList.getCurrentIndex()-1;
            if(index >= 0) {
                final WebHistoryItem mWebHistoryItem = mWebBackForwardList.getItemAtIndex(index);
                final String url = mWebHistoryItem.getUrl();
                if(!"about:blank".equals(url)) {
                    webView.goBack();
                    return true;
                }
            }
        }
        return false;
    }

    public  JavaScriptObject getJavaScriptObject(){
        return  javaScriptObject;
    }

    public void setWebChromeClient(WebChromeClient webChromeClient) {
        webView.setWebChromeClient(webChromeClient);
    }

    public void setWebViewClient(WebViewClient webViewClient) {
        webView.setWebViewClient(webViewClient);
    }

    /**
     * Writing the cookie before loading lets the very first request carry the current session id.
     */
    public void loadUrl(String url){
        setSessionIdToCookies(url);
        webView.loadUrl(url);
    }

    public void reload() {
        // Uses the current URL; when it is null or empty, no cookie is written and the WebView
        // still reloads.
        setSessionIdToCookies(webView.getUrl());
        webView.reload();
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public void postUrl(String url,byte[] postData){
        setSessionIdToCookies(url);
        webView.postUrl(url,postData);
    }

    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name){
        webView.addJavascriptInterface(object, name);
    }

    public void setEnabledRefresh(Boolean enabled) {
        refreshLayout.setEnabled(enabled);
    }

    /**
     * Only acts on a non-empty url that matches Patterns.WEB_URL. For host h and session S it sets
     * "PHPSESSID=S;Domain=h;Path=/", so every path on that host gets the cookie. It then persists
     * the cookie with flush() on API 21+ or CookieSyncManager.sync() on older versions.
     */
    private void setSessionIdToCookies(String url) {
        if (!TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches()) {
            UriBean uriBean = UriBean.parse(url);
            String cookieString = String.format("%s=%s;Domain=%s;Path=/", SESSION_ID_KEY, MyApplication.getSessionId(), uriBean.getHost());
            cookieManager.setCookie(url, cookieString);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
            } else {
                CookieSyncManager.getInstance().sync();
            }
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden error layout takes no room in this LinearLayout.
     */
    protected void showErrorView(boolean show) {
        if (show) {
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            errorLayout.setVisibility(View.GONE);
        }
    }

    protected void setReceivedError(boolean receivedError) {
        this.receivedError = receivedError;
    }


    /**
     * Unwraps ContextWrapper base contexts until it finds an Activity. Returns null if the chain
     * ends in a context that is neither an Activity nor a wrapper.
     */
    @Nullable
    public Activity getActivity() {
        Context context = getContext();
        if (context instanceof Activity)
            return (Activity)context;
        while (!(context instanceof Activity) && (context instanceof ContextWrapper)) {
            context = ((ContextWrapper)context).getBaseContext();
            if (context instanceof Activity)
                return (Activity)context;
        }
        return null;
    }

    public WebviewHeadlessFragment getHeadlessFragment() {
        return headlessFragment;
    }
}
