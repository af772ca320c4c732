/*
 * Shows the web page named by the intent's url extra, with the title extra in the title bar, and
 * reports share results as toasts. initViews sets up the WebView with JavaScript and DOM storage
 * and ties a progress bar to page loading. loadIntentPage then loads the page, so it must run
 * after super.onCreate. The back key steps through the page history before leaving. Each share
 * callback packs its outcome into a Message and hands it through UIHandler to handleMessage, which
 * shows the toast.
 */
package com.rendaro.netdoctor.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.rendaro.netdoctor.R;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

//轮播图网页界面
public class SlideShowWebViewActivity extends BaseActivity implements Handler.Callback, PlatformActionListener {

    private WebView  webView;
    private String  title = "";
    private String  url = "";
    private String content = "";
    private Button rightButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and loadIntentPage runs after it because it uses
        // webView, which initViews assigns.
        setContentView(R.layout.activity_webview);
        super.onCreate(savedInstanceState);
        loadIntentPage();
    }

    //加载控件

    @Override
    protected void initViews() {
        View back = findViewById(R.id.iv_title_bar_left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SlideShowWebViewActivity.this.finish();
            }
        });
        rightButton = (Button) findViewById(R.id.btn_title_bar_right);
        // Final so the anonymous clients can use it. It is shown when a page starts and hidden
        // when the page finishes or fails; onProgressChanged sets its value from 0 to 100.
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        webView = (WebView) findViewById(R.id.wv_webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }
        });
    }


    private void loadIntentPage() {

        // Without an intent the activity finishes at once and nothing is loaded.
        if (getIntent() == null) {
            SlideShowWebViewActivity.this.finish();
        } else {
            title = getIntent().getStringExtra("title");
            TextView text = (TextView) findViewById(R.id.tv_title_bar_title);
            text.setText(title);
            url = getIntent().getStringExtra("url");
            webView.loadUrl(url);

            // Only the from code 2005 also keeps the content extra in its field.
            if(getIntent().getIntExtra("from", 0) == 2005){
                content = getIntent().getStringExtra("content");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView along with the activity, if the WebView exists.
        if (webView != null) {
            webView.onPause();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press with page history goes back one page and counts as handled. Any other key,
        // or back with no history, goes to the default handling.
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Message codes: what is always 2, and arg1 is 1 for success, 2 for error, 3 for cancel.
        // arg2 carries the platform's action code, and obj holds the platform or the error.
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = 1;
        msg.arg2 = i;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        throwable.printStackTrace();
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = 2;
        msg.arg2 = i;
        msg.obj = throwable;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = 3;
        msg.arg2 = i;
        msg.obj =platform;
        UIHandler.sendMessage(msg,this);
    }

    @Override
    public boolean handleMessage(Message message) {
        // Only arg1 picks the toast, and any other value shows none. The method returns false in
        // every case.
        switch (message.arg1) {
            case 1:
                Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(this, "取消了分享", Toast.LENGTH_SHORT).show();
                break;
            default:
        }
        return false;
    }
}
