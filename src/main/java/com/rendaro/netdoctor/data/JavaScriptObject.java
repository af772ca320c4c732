/*
 * Bridges a web page to the app. The page calls the @JavascriptInterface methods to log in, open
 * native screens by a type and value pair, go back, save an image or share. Screen launches go
 * straight through the application context with FLAG_ACTIVITY_NEW_TASK. Going back and sharing are
 * posted to the main thread through the shared handler, because bridge calls do not arrive on the
 * UI thread. The web view is held only weakly and is looked up again inside each posted task.
 */
package com.rendaro.netdoctor.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.activity.DoctorRegisterActivity;
import com.rendaro.netdoctor.activity.InterrogationDetailActivity;
import com.rendaro.netdoctor.activity.MyTeamActivity;
import com.rendaro.netdoctor.activity.UserLogonActivity;
import com.rendaro.netdoctor.activity.WebViewActivity;
import com.rendaro.netdoctor.activity.consult.VideoConsultActivity;
import com.rendaro.netdoctor.service.ReceiverService;
import com.rendaro.netdoctor.util.ShareUtil;
import com.rendaro.netdoctor.util.ToastUtil;
import com.rendaro.netdoctor.view.webview.HJWebView;

import java.lang.ref.WeakReference;

public class JavaScriptObject {

	public static final String INTERROGATION_DETAIL = "interrogationDetail";
	public static final String PERFECT_INFORMATION = "completeDoctorInfo";
	public static final String DOCTOR_TEAM = "expertTeamIndex";
	public static final String VIDEO_DETAIL = "videoInterrogationDetail";
	//专题页
	public static final String SPECIAL_PAGE = "specialPage";

	/**
	 * Held weakly so that this bridge does not keep the web view, and through it the activity,
	 * reachable. Every use must check get() for null.
	 */
	private final WeakReference<HJWebView> hjWebViewRef;
	private Context mContext;

	public JavaScriptObject(Context context, HJWebView webView) {
		hjWebViewRef = new WeakReference<HJWebView>(webView);
		mContext =context;
	}

	/**
	 * Bound to the main looper, so posted tasks run on the UI thread, where views and activities
	 * may be touched.
	 */
	protected final Handler handler = new Handler(Looper.getMainLooper());

	private String doctorGroupTitle;
	private FinishListener finishListener;

	public void setFinishListener(FinishListener finishListener) {
		this.finishListener = finishListener;
	}

	@JavascriptInterface
	public void login (){
		// The application context is not an activity, so the new-task flag is needed for
		// startActivity to work from here.
		Intent intent = new Intent(MyApplication.getAppContext(), UserLogonActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MyApplication.getAppContext().startActivity(intent);
	}

	@JavascriptInterface
	public void startActivity(final String type, final String value) {

		// Switching on a null String throws, so an empty or null type is dropped here.
		// Unrecognised types fall to default and are ignored with no feedback to the page.
		if (TextUtils.isEmpty(type)) {
			return;
		}

		switch (type) {
			case VIDEO_DETAIL:
				startActivityForVideoDetail(value);
				break;

			case INTERROGATION_DETAIL:
				startActivityForInterrogationDetail(value);

				break;

			case DOCTOR_TEAM:

				startActivityForDoctorTeam();
				break;

			case PERFECT_INFORMATION:

				startActivityForPerfectInfo();
				break;
			//专题页参数为url
			case SPECIAL_PAGE:
				startActivityForWebView(value);
				break;

			default:
				// 类型无法识别
				break;
		}
	}
	//视频问诊
	private void startActivityForVideoDetail(final String value) {
		// An empty value shows an error toast instead of opening the screen without a regnoId.
		if (TextUtils.isEmpty(value)) {
			ToastUtil.show2("参数错误");
		} else {
			Intent intent1 = new Intent(MyApplication.getAppContext(),
					VideoConsultActivity.class);
			intent1.putExtra("regnoId", value);
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MyApplication.getAppContext().startActivity(intent1);
		}
	}

	//图文问诊
	private void startActivityForInterrogationDetail(final String value) {
		if (TextUtils.isEmpty(value)) {
			ToastUtil.show2("参数错误");
		} else {
			Intent intent = new Intent(MyApplication.getAppContext(),
					InterrogationDetailActivity.class);
			intent.putExtra("interrogationId", value);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MyApplication.getAppContext().startActivity(intent);
		}
	}

	//我的医团跳转
	private void startActivityForDoctorTeam() {
		Intent intent = new Intent(MyApplication.getAppContext(),
				MyTeamActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MyApplication.getAppContext().startActivity(intent);
	}

	//完善资料跳转
	private void startActivityForPerfectInfo() {
		Intent intent = new Intent(MyApplication.getAppContext(),
				DoctorRegisterActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MyApplication.getAppContext().startActivity(intent);
	}

	//专题页
	private void startActivityForWebView(String url) {
		if (TextUtils.isEmpty(url)) {
			ToastUtil.show2("参数错误");
		} else {
			Intent intent = new Intent(MyApplication.getAppContext(), WebViewActivity.class);
			// The page's value goes in unchanged as the url extra, alongside a from extra of 1011.
			intent.putExtra("url",url);
			intent.putExtra("from",1011);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MyApplication.getAppContext().startActivity(intent);
		}
	}

	private void finishActivity() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				HJWebView hjWebView = hjWebViewRef.get();
				if (hjWebView != null) {
					Activity activity = hjWebView.getActivity();
					if (activity != null && !activity.isFinishing()) {
						activity.finish();
					}
				}
			}
		});
	}

	@JavascriptInterface
	public void goBack() {

		handler.post(new Runnable() {
			@Override
			public void run() {
				HJWebView hjWebView = hjWebViewRef.get();
				if (hjWebView != null) {
					// When goBack() reports false, the hosting activity is finished instead. This
					// step is skipped if there is no activity or it is already finishing.
					if (!hjWebView.goBack()) {
						Activity activity = hjWebView.getActivity();
						if (activity != null && !activity.isFinishing()) {
							activity.finish();
						}
					}
				}
			}
		});
	}

	@JavascriptInterface
	public void saveImage(String src) {
		// Unlike the screen launches, this uses the context given to the constructor and hands the
		// image address to ReceiverService as picUrl. It runs directly rather than being posted to
		// the main thread.
		Intent intent = new Intent(mContext, ReceiverService.class);
		intent.putExtra("picUrl", src);
		mContext.startService(intent);
	}
	
	@JavascriptInterface
	public void shareMessage(final String title, final String description, final String link, final String icon) {
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				
				// The argument order differs here: link is passed before description, the reverse
				// of the order in which the page supplies them.
				ShareUtil.showShareDialog(title, link, description, icon, null, true);
			}
		});
	}

	public interface FinishListener {
		void doFinish();
	}

}
