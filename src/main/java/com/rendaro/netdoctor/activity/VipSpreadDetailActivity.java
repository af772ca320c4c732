/*
 * Shows a product's promotion page in a web view and turns special in-page links into native share
 * dialogs. Each onResume reads the page URL from the intent and POSTs the current session id to
 * it, so the page reloads with a fresh session whenever the screen returns to the front. The
 * WebViewClient hides the view on load errors, intercepts every link with the sjkb scheme, and
 * updates the title from page titles. Back presses walk the web history before leaving the screen.
 */
package com.rendaro.netdoctor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.util.ShareUtil;
import com.rendaro.netdoctor.view.webview.HJWebView;

import java.util.HashMap;

public class VipSpreadDetailActivity extends BaseActivity {

	private HJWebView webView;
	private String url = "";
	private String sessionParam = "";
	
	private int from = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_vip_spread_detail);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// Declared final so the click listener below can capture it.
		final String tuiGuangUrl = this.getIntent().getStringExtra("tuiGuangUrl");
		
		from = this.getIntent().getIntExtra("from", 0) ;
		
		Button tuiguangBtn = (Button) findViewById(R.id.btn_title_bar_right);
		tuiguangBtn.setText("推广说明");
		tuiguangBtn.setVisibility(View.VISIBLE);
		
		tuiguangBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(MyApplication.getAppContext(), WebViewActivity.class);
				intent.putExtra("from", 1009);
				intent.putExtra("url",  tuiGuangUrl);
				startActivity(intent);
			}
		});
		
		webView = (HJWebView) findViewById(R.id.wv_vipspread_webview);
		setupWebView(webView);
		webView.loadUrl(url);
	}
	
	private void loadPageWithSession() {
		String session = MyApplication.getSessionId();
		url = this.getIntent().getStringExtra("url");
		// The POST body is the raw bytes of "&sessionId=" plus the current id; the URL is read
		// from the intent again on every call.
		sessionParam = "&sessionId=" + session;
		// Visibility is restored here because onReceivedError hides the view, so a later resume
		// can show the page again.
		webView.setVisibility(View.VISIBLE);
		webView.postUrl(url, sessionParam.getBytes());
	}

	private void setupWebView(HJWebView webView) {
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				view.setVisibility(View.GONE);
				Toast.makeText(VipSpreadDetailActivity.this, "网络服务不可用", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = false;
				
				Uri uri = Uri.parse(url);
				String scheme = uri.getScheme();
				
				// Every sjkb link is consumed, even one with an unknown host or a share link that
				// lacks parameters; links with any other scheme return false and load normally.
				if ("sjkb".equals(scheme)) {
					String host = uri.getHost();
					if ("share".equals(host)) {
						String title = uri.getQueryParameter("shareTitle");		//标题
						String shareUrl = uri.getQueryParameter("shareUrl");	//分享链接
						String summary = uri.getQueryParameter("summary");		//分享内容
						String image = uri.getQueryParameter("productImage");		//分享图片
						// The share dialog opens only when all four query parameters are present.
						if (title != null && shareUrl != null && summary != null && image != null) {
							ShareUtil.showShareDialog(title, shareUrl, summary, image, createShareListener(), true);
						}
					}
					
					result = true;
				}
				
				return result;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Repeats the title update once loading ends, alongside onReceivedTitle below.
				showTitle(view.getTitle());
			}
		});
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				showTitle(title);
			}
		});
	}
	
	private PlatformActionListener createShareListener() {
		return new PlatformActionListener() {
			@Override
			public void onCancel(Platform plat, int action) {
				// Each result toast is posted through runOnUiThread so it is shown on the UI
				// thread whichever thread reports the share outcome.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(VipSpreadDetailActivity.this, "取消了发送", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
				// No success toast is shown for the platform named ShortMessage.
				if (!"ShortMessage".equals(plat.getName())) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(VipSpreadDetailActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}

			@Override
			public void onError(Platform plat, int action, Throwable t) {
				t.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(VipSpreadDetailActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		};
	}

	@Override
	public void onBackPressed() {
		// Back first steps through the web view's history; only when webView.goBack() returns
		// false does the activity's default back handling run.
		if (!webView.goBack()) {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		loadPageWithSession();
	}

}
