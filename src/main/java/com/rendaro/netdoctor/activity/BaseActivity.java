/*
 * Base class for the app's activities. onCreate registers the activity with MyApplication and
 * calls the subclass's initViews before super.onCreate, so subclasses set their layout first. It
 * then records the root view as contentView. requestApi posts requests through BaseRequest,
 * optionally with a progress dialog. The default onResponse parses the reply into requestSucceeded
 * and responseData, which subclasses read after calling super. Each resume reports analytics and
 * device details. showReloadPage swaps in a reload layout that restores the content and runs
 * queued listeners when tapped.
 */
package com.rendaro.netdoctor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.util.CarrierHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener,PathCallback
{
	private static final String TAG = BaseActivity.class.getName();
	
	/**
	 * Only the most recently shown dialog is held; dismissDialog acts on this one.
	 */
	public Dialog progressDialog;
	
	/** 请求成功标记 */
	@Deprecated
	protected boolean requestSucceeded = false;
	
	/** 返回数据 */
	@Deprecated
	protected JsonElement responseData = null;
	
	/**
	 * Root view captured after initViews; restoreContentView swaps it back in after a reload page.
	 */
	private View contentView;
	/**
	 * Inflated on the first showReloadPage and reused afterwards.
	 */
	private View reloadView;
	/**
	 * Listeners waiting for the reload button; each runs once and is then removed.
	 */
	private final List<View.OnClickListener> reloadListeners = new ArrayList<View.OnClickListener>();
	private View.OnClickListener backListener;
	
	protected abstract void initViews();
	
	/**
	 * Read only when a dialog is created, so setDialogCancelable affects later dialogs, not one
	 * already shown.
	 */
	private boolean cancelable = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		MyApplication.pushActivity(this);
		
		// initViews runs before super.onCreate and before contentView is read, so a subclass must
		// call setContentView before calling super.onCreate.
		initViews();
		super.onCreate(savedInstanceState);
		contentView = currentRootView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
		// Runs on every resume, so a device report is posted each time the activity returns to the
		// foreground.
		reportDeviceInfo();
	}
	
	public void showTitle(String title)
	{
		((TextView)findViewById(R.id.tv_title_bar_title)).setText(title);
	}
	
	public void enableBackButton()
	{
		setBackButtonVisible(true);
	}
	
	/**
	 * true only attaches the back listener and does not make a hidden button visible; false hides
	 * it. A null argument throws on unboxing.
	 */
	public void setBackButtonVisible(Boolean visible) {
		
		if (visible) 
		  {
			findViewById(R.id.iv_title_bar_left).setOnClickListener(getBackListener());
		  }
		else
		  {
			findViewById(R.id.iv_title_bar_left).setVisibility(View.GONE);;
		  }
	}
	

	
	protected void setDialogCancelable(boolean cancelable)
	{
		this.cancelable = cancelable;
	}
	
	public String getPageName()
	{
		return "";
	}
	
	protected void requestApi(String path, Map<String, String> params, PathCallback callback, boolean hasDialog) {
		if (hasDialog) {
			showProgressDialog();
		}
		
		// A null callback leaves the list empty, so nothing is called back.
		List<PathCallback> callbackList = new ArrayList<PathCallback>();
		if (callback != null)
            callbackList.add(callback);
		new BaseRequest().postRequest(path, params, callbackList);
    	 
	}
	
	protected void requestApi(String path, Map<String, String> params, PathCallback callback) {
		requestApi(path, params, callback, true);
	}
	
	protected void showProgressDialog() {
		// A new dialog first closes the one still open, so dismissDialog always reaches the shown
		// dialog.
		if (!isFinishing()) {
			dismissDialog();
			// The content is set after show() because an AlertDialog builds its own layout when
			// first shown, which would replace content set earlier.
			progressDialog = new AlertDialog.Builder(this, R.style.DialogTheme).create();
			progressDialog.setCancelable(cancelable);
			progressDialog.setCanceledOnTouchOutside(cancelable);
			progressDialog.show();
			progressDialog.setContentView(R.layout.dialog);
		}
	}
	
	protected void dismissDialog() {
		// The field still points at the dismissed dialog afterwards; dismissing it again is a
		// no-op.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	protected void onPause() {
		// The dialog is closed before the activity pauses so it is not left showing over a paused
		// window.
		dismissDialog();
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
		if (isFinishing()) {
			MyApplication.removeActivity(this);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.removeActivity(this);
	}
	
	@Override
	public void onClick(View v)
	{
	}
	

		

	@Override
	public void onResponse(String json) {
		dismissDialog();
		HttpRequestResponse response = new BaseRequest().parseResponse(json);
		requestSucceeded =  response.result;
		if (requestSucceeded) {
			this.responseData = response.data;
			// A JSON null payload becomes a Java null, so subclasses need only a null check.
			if (this.responseData != null && this.responseData.isJsonNull()) {
				this.responseData = null;
			}
		}

	}
	

	/**
	 * Sends brand_model, width_height in pixels (for example 1080_1920), OS release, carrier and
	 * network type_subtype (for example MOBILE_LTE). Nothing is sent when no network is active.
	 * The request shows no dialog and ignores the reply.
	 */
	private void reportDeviceInfo() {
		
		String phoneBrand = android.os.Build.BRAND + "_" + android.os.Build.MODEL;
			
		Display display = getWindowManager().getDefaultDisplay();
		   
		Point screenSize = new Point();
		display.getSize(screenSize);
		
		String resolution = screenSize.x + "_" + screenSize.y;
		String osVersion = android.os.Build.VERSION.RELEASE;

		CarrierHelper carrier = new CarrierHelper(BaseActivity.this);
		 
		ConnectivityManager manager = (ConnectivityManager)  
		this.getSystemService(CONNECTIVITY_SERVICE);  
		NetworkInfo nInfo = manager.getActiveNetworkInfo();  
		String state = null;  
		if(nInfo != null)
		  { 
			 state = nInfo.getTypeName() + "_" + nInfo.getSubtypeName();
		
			Map<String, String> params = new HashMap<String, String>();
	 		params.put("phoneModel", phoneBrand);
			params.put("resolution", resolution);
			params.put("osVersion", osVersion);
			params.put("carrierOperator", carrier.getCarrierName());
			params.put("networkingMode", state);
			
			requestApi("/api/common/saveAppActive", params, new PathCallback() {
				@Override
				public void onResponse(String json) {
					
				}
			}, false);
		  }

	}
	

	private View currentRootView()
	{
		// The first child of android.R.id.content is the view set by setContentView.
		View rootView = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
		return rootView;
	}
	
	public final void showReloadPage(View.OnClickListener reloadListener)
	{
		// The listener is queued even when the reload page is already shown; all queued listeners
		// run on the next tap.
		if (reloadListener != null) {
			this.reloadListeners.add(reloadListener);
		}
		if (currentRootView() != reloadView) {
			if (reloadView != null) {
				this.setContentView(reloadView);
			} else {
				this.setContentView(R.layout.activity_reload);
				reloadView = currentRootView();
				setupReloadView();
			}
		}
	}
	
	/**
	 * The title is copied onto the reload page only when the original page has a title text view
	 * and its title bar is missing or visible. The back button is shown there only if it is
	 * visible on the original page.
	 */
	private void setupReloadView()
	{
		View titleBar = contentView.findViewById(R.id.title_bar);
		TextView titleTextView = (TextView)contentView.findViewById(R.id.tv_title_bar_title);
		View titleView = reloadView.findViewById(R.id.title_bar);
		if ((titleBar == null || titleBar.getVisibility() == View.VISIBLE) && titleTextView != null) {
			TextView textView = (TextView)reloadView.findViewById(R.id.tv_title_bar_title);
			textView.setText(titleTextView.getText());
			View backButton = contentView.findViewById(R.id.iv_title_bar_left);
			if (backButton == null || backButton.getVisibility() != View.VISIBLE)
			   {
				reloadView.findViewById(R.id.iv_title_bar_left).setVisibility(View.GONE);;
			   }
			else
			   {
				reloadView.findViewById(R.id.iv_title_bar_left).setOnClickListener(getBackListener());
			   }
		} else {
			titleView.setVisibility(View.GONE);
		}
		reloadView.findViewById(R.id.btn_view_reload).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The content comes back before the listeners run, so a listener that calls
				// showReloadPage again swaps the reload page back in.
				restoreContentView();
				for (Iterator<View.OnClickListener> i = reloadListeners.iterator(); i.hasNext();) {
					View.OnClickListener listener = i.next();
					listener.onClick(v);
					i.remove();
				}
			}
		});
	}
	
	protected final void restoreContentView()
	{
		if (currentRootView() != contentView) {
			this.setContentView(contentView);
		}
	}
	
	private View.OnClickListener getBackListener() {
		// Created once and reused, so the normal and reload title bars share one back handler.
		if (backListener == null) {
			backListener = new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					onBackPressed();
				}
			};
		}
		return backListener;
	}


	
}
