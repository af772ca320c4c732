/*
 * Hosts a WebView whose address, title and optional POST body are chosen from the launching
 * intent's "url", "title", "id", "userId" and integer "from" extras. onCreate lets the base class
 * build the views, then initPage runs buildUrlAndTitle and loadPage, and the title-bar refresh
 * button repeats those two steps. buildUrlAndTitle writes the url, title and postData fields that
 * loadPage reads, so it must run first. The "from" code also decides whether the agree/refuse bar
 * is shown, whether the page's HTML title replaces the bar title, and which server calls that
 * bar's buttons make.
 */
package com.rendaro.netdoctor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.cache.ServerConfig;
import com.rendaro.netdoctor.helper.LoginManager;
import com.rendaro.netdoctor.util.CommonUtil;
import com.rendaro.netdoctor.util.Logger;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * 类描述：显示WebView的Activity
 */
public class WebViewActivity extends BaseActivity {

	/**
	 * Whether the refresh button is shown; initPage sets it from the "canReload" extra after
	 * buildUrlAndTitle has run.
	 */
	private boolean canReload = false;

	private String title = "";
	private String url = "";
	/**
	 * Form body for a POST load; stays null unless buildUrlAndTitle sets it for codes 1001, 1002,
	 * 1004 or 1008, and loadPage uses a GET when it is empty.
	 */
	private String postData = null;

	/**
	 * Set by each loadPage so the next finished page clears WebView history once; after a refresh
	 * the back key then leaves the page instead of stepping through earlier loads.
	 */
	private boolean needClearHistory;

	private WebView webView;
	private Button refreshButton;

	private RelativeLayout agreeLayout;// 拒绝或同意界面
	private Button refuseButton;// 拒绝
	private Button agreeButton;// 同意
	private ProgressBar progressBar;//进度条
	/**
	 * Screen code from the "from" extra, default 0; read in initViews, before buildUrlAndTitle and
	 * the WebView clients use it.
	 */
	private int from;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_webview);
		super.onCreate(savedInstanceState);

		// This uses refreshButton and webView, which are assigned in initViews. It has to stay
		// after super.onCreate.
		initPage();
	}

	@Override
	protected void initViews() {
		agreeLayout = (RelativeLayout) this.findViewById(R.id.rl_refuse_or_agree);
		refuseButton = (Button) this.findViewById(R.id.btn_refuse);
		agreeButton = (Button) this.findViewById(R.id.btn_agree);
		progressBar = (ProgressBar) this.findViewById(R.id.pb_loading);

		refuseButton.setOnClickListener(this);
		agreeButton.setOnClickListener(this);
		
		
		webView = (WebView) findViewById(R.id.wv_webview);
		refreshButton = (Button) findViewById(R.id.btn_title_bar_right);
		
		from = this.getIntent().getIntExtra("from", 0);

		
		
		// Code 1003 shows the agree/refuse bar and hides the back button; every other code hides
		// the bar.
		if (1003 == from) {
			agreeLayout.setVisibility(View.VISIBLE);
			setBackButtonVisible(false);
		}else {
			agreeLayout.setVisibility(View.GONE);
			setBackButtonVisible(true);
		}
		
		configureWebView(webView);
	}

	/**
	 * Reports the url as page name only while the WebView shows exactly that url; with an empty
	 * url or after navigating elsewhere the base name is used.
	 */
	@Override
	public String getPageName() {
		// 网页打开的界面，使用网址作为页面名
		return !TextUtils.isEmpty(url) && TextUtils.equals(url, webView.getUrl())
				? CommonUtil.nullToEmpty(url)
				: super.getPageName();
	}

	private void configureWebView(WebView webView) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// The HTML title is read once loading ends, with null turned into an empty string;
				// only code 1011 shows it here.
				progressBar.setVisibility(View.INVISIBLE);
				String title3 = view.getTitle();
				if (null == title3) {
					title3 = "";
				}

				super.onPageFinished(view, url);

				if (1011 == from) {
					showTitle(title3);
				}
				// Clearing in onPageFinished, once the new page has loaded, drops the entries from
				// before this load.
				if (needClearHistory) {
					needClearHistory = false;
					webView.clearHistory();
				}
			}
		});
		webView.setWebChromeClient(new TitleProgressChromeClient());
	}

	private void initPage() {
		buildUrlAndTitle();
		loadPage();

		((TextView) findViewById(R.id.tv_title_bar_title)).setText(title);
		canReload = getIntent().getBooleanExtra("canReload", false);
		refreshButton.setVisibility(canReload ? View.VISIBLE : View.GONE);
		refreshButton.setText("刷新");
		refreshButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				buildUrlAndTitle();
				loadPage();
			}
		});
	}

	/**
	 * 
	 * 描述：处理传入的参数，构造用于加载的接口URL和标题
	 * 
	 * @return void
	 */
	private void buildUrlAndTitle() {
		Logger.logDebug("WebViewActivity", "from:" + from);
		title = getIntent().getStringExtra("title");

		// Seconds since the epoch; the same value goes into the token and the time parameter, e.g.
		// 12,345 ms gives 12.
		long time = Calendar.getInstance().getTimeInMillis() / 1000;
		String token = BaseRequest.generateToken(time);
		String sessionId = MyApplication.getSessionId();
		String appId = "androidV2";

		String id = getIntent().getStringExtra("id");
		String userId = getIntent().getStringExtra("userId");

		// Query-style auth string, reused as the POST body or appended to server URLs.
		String authParams = "appId=" + appId + "&time=" + time + "&token="
				+ token + "&sessionId=" + sessionId;

		url = this.getIntent().getStringExtra("url");
		// With no url extra the from code picks a built-in page; codes outside the listed ones
		// leave url empty.
		if (TextUtils.isEmpty(url)) {
			// 如果url字段为空，走下面的流程，根据from字段确定url及POST发送的数据
			switch (from) {
			case 1000:
				// 服务协议
				title = "服务协议";
				url = ServerConfig.buildUrl("/wap/index/serviceAgreementDoc");
				break;
			case 1003:
				// 服务协议变更，显示服务协议界面
				title = "服务协议变更";
				url = ServerConfig.buildUrl("/wap/index/serviceAgreementDoc");
				break;
			case 1006:
				// 意见反馈
				title = "意见反馈";
				url = "http://www.wenjuan.com/s/ZNJb6nq/";
				break;
			case 1001:
				// 电子病历详情
				title = "病历详情";
				url = ServerConfig.buildUrl("/html/ill_ness/detail");
				postData = authParams + "&id=" + id + "&userId=" + userId;

				canReload = true;
				break;
			case 1002:
				// 化验单详情
				title = "化验单详情";
				url = ServerConfig.buildUrl("/html/report/detail");// 获取地址不同
				postData = authParams + "&id=" + id + "&userId=" + userId;

				canReload = true;
				break;
			case 1004:
				// 电子处方详情
				title = "电子处方详情";
				url = ServerConfig.buildUrl("/html/net_deal/detail");
				postData = authParams + "&id=" + id + "&userId=" + userId;

				canReload = true;
				break;
			case 1008:
				// 本月累计积分
				title = "本月累计积分";
				url = ServerConfig.buildUrl("/html/my_bonuspoints/index");
				
				postData = authParams;
				break;
			default:
				break;
			}
			
		} else {
			// With a url extra, codes 1007, 1009 and 1010 only set the title; url + "" leaves the
			// url unchanged.
			switch (from) {
			case 1007:
				// 消息详情
				title = "消息详情";
				url = url + "";

				break;
			case 1009:
				// 从“推广界面”——》“推广说明”点击跳转过来,“推广说明”
				title = "推广说明";
				url = url + "";

				break;
			case 1010:
				// 签名图片示例及说明
				title = "签名图片示例及说明";
				url = url + "";

				break;
			default:
				// Auth parameters are appended only to non-.html server pages that already have a
				// query: a server page /p?a=1 becomes
				// /p?a=1&appId=androidV2&time=…&token=…&sessionId=…, while /p without "?" is left
				// as is.
				if (!url.endsWith(".html") && isServerUrl(url)) {
					if (url.contains("?")) {
						url = url + "&" + authParams;
					}
				}

				break;
			}
		}

	}

	/**
	 * True when the target's host equals the configured server host, ignoring case, and its scheme
	 * is http or https; a server address with no host gives false.
	 */
	private static boolean isServerUrl(String target) {
		Uri serverUri = Uri.parse(ServerConfig.buildUrl("/"));
		Uri targetUri = Uri.parse(target);
		String scheme = targetUri.getScheme();
		return serverUri.getHost() != null
				&& serverUri.getHost().equalsIgnoreCase(targetUri.getHost())
				&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
	}

	private void loadPage() {
		needClearHistory = true;
		if (TextUtils.isEmpty(postData)) {
			webView.loadUrl(url);
		} else {
			// postUrl sends postData's bytes as the request body; String.getBytes uses the
			// platform default charset.
			webView.postUrl(url, postData.getBytes());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history; only when there is none does the activity handle
		// the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class TitleProgressChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title2) {
			super.onReceivedTitle(view, title2);

			// Codes 1011 and 1012 show the document title; 1001 shows it too but falls back to a
			// fixed text when it is empty.
			if (1011 == from) {
				// 显示HTML里的标题
				showTitle(title2);
			}
			
			if (1012 == from) {
				// 显示HTML里的标题
				showTitle(title2);
			}

			// 电子病历的标题特殊处理一下
			if (1001 == from) {
				if (!TextUtils.isEmpty(title2)) {
					showTitle(title2);
				} else {
					showTitle("电子病历详情");
				}
			}
		}
		
		//加载进度条
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// newProgress runs from 0 to 100 and drives the bar that onPageStarted shows and
			// onPageFinished hides.
			progressBar.setProgress(newProgress);
		}
	}
	
	public static void start(Context context, String title, String url) {
		// A from of 0 matches no special case, so a given url goes through the default branch of
		// buildUrlAndTitle.
		start(context, title, url, 0);
	}

	public static void start(Context context, String title, String url, int from) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		intent.putExtra("from", from);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Only the refuse and agree buttons are routed here, and their bar is visible only for
		// code 1003.
		switch (v.getId()) {
		case R.id.btn_refuse:
			//注销
			logout();
			break;
		case R.id.btn_agree:
			approveServiceAgreement();
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * 描述：同意界面调用
	 * @return void
	 */
	private void approveServiceAgreement() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("clientId", LoginManager.getClientId());

		requestApi("/api/user_passport/approveServiceAgreement", params, new PathCallback() {
			@Override
			public void onResponse(String serverData) {
				// The dialog is dismissed before parsing, whatever the result; on failure the
				// screen stays open.
				dismissDialog();

				BaseRequest request = new BaseRequest();
				
				
				if (request.parseResponse(serverData).result) {
					// 同意服务协议成功，关闭当前界面
					finish();
				}
			}
		});
	}

	/**
	 * 
	 * 描述：注销操作
	 * @return void
	 */
	private void logout() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("clientId", LoginManager.getClientId());
		
		requestApi("/api/user_passport/logout", params, new PathCallback() {

			@Override
			public void onResponse(String serverData) {
				dismissDialog();
				
				BaseRequest request = new BaseRequest();
				
				if (request.parseResponse(serverData).result) {
					// 注销成功，返回登录界面
					MyApplication.logout();
					Intent intent = new Intent(MyApplication.getAppContext(), UserLogonActivity.class);
					// CLEAR_TOP removes activities above an existing login screen in the task, and
					// this screen also finishes itself.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
				
			}
		});
	}
}
