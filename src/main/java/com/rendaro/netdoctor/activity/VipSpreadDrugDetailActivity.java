/*
 * Displays a drug promotion page whose URL comes from the intent, goes back when the page's script
 * asks to finish, and steps back through the web history before leaving.
 */
package com.rendaro.netdoctor.activity;

import android.os.Bundle;

import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.JavaScriptObject;
import com.rendaro.netdoctor.view.webview.HJWebView;

public class VipSpreadDrugDetailActivity extends BaseActivity {
	private HJWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_spread_drug);
		super.onCreate(savedInstanceState);
		// Relies on webView already being assigned by initViews; the page's finish request is
		// routed through onBackPressed.
		webView.loadUrlWithParams(getIntent().getStringExtra("url"), true, null);
		webView.setFinishListener(new JavaScriptObject.FinishListener() {

			@Override
			public void doFinish() {
				onBackPressed();
			}
		});
	}

	@Override
	protected void initViews() {
		webView = (HJWebView) findViewById(R.id.wm_spread_drug);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		if (!webView.goBack()) {
			super.onBackPressed();
		}
	}
}
