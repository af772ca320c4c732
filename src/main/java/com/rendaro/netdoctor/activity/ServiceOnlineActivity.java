/*
 * Shows a remote customer-service page in a WebView and connects it to the phone. onCreate binds
 * the view, then asks AppNoteLoader for the service URL; its callback stores serviceUrl and loads
 * the page with session, device and phone-model query parameters. The WebViewClient consumes
 * "sjkb" links, offering a phone call for the "tel" host, and hands http/https links for other
 * hosts to outside apps, judging hosts against serviceUrl. Page file inputs open a gallery/camera
 * chooser, and onActivityResult uses its result to answer the pending WebView callback stored in
 * fileCallback or multiFileCallback. Local broadcasts, registered in onCreate and unregistered in
 * onDestroy, make the page run its getRecordList or manualCloseSession script functions.
 */
package com.rendaro.netdoctor.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.NoProguard;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.helper.AppNoteLoader;
import com.rendaro.netdoctor.helper.DialogManager;
import com.rendaro.netdoctor.data.AppNoteService;
import com.rendaro.netdoctor.data.JavaScriptObject;
import com.rendaro.netdoctor.data.UriBean;
import com.rendaro.netdoctor.view.webview.HJWebView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ServiceOnlineActivity extends BaseActivity {

	/**
	 * The page view, also handed with this activity to the JavaScriptObject that page scripts can
	 * call.
	 */
	private HJWebView webView;
	/**
	 * Starts empty, so until the app notes arrive isOutsideServiceHost finds no service host and
	 * keeps every link inside the WebView.
	 */
	private String serviceUrl = "";
	private ActionReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// loadServicePage loads into webView, which only initViews assigns, so webView must be
		// bound before the app notes can arrive.
		setContentView(R.layout.activity_service_online);
		super.onCreate(savedInstanceState);
		// The page loads once the callback has set serviceUrl, at once from cached notes.
		fetchServiceUrl();
		registerActionReceiver();
	}

	@Override
	protected void initViews() {
		findViewById(R.id.iv_title_bar_left).setOnClickListener(this);
		webView = (HJWebView) findViewById(R.id.wv_service_online_webview);
		bindWebView(webView);
	}

	@SuppressLint("JavascriptInterface")
	private void bindWebView(HJWebView webView) {
		// Registered under the name "Android", so page scripts reach the object as window.Android.
		webView.addJavascriptInterface(new JavaScriptObject(this, webView),
				"Android");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// On a load error the WebView is hidden and a short toast says the network service
				// is unavailable.
				view.setVisibility(View.GONE);
				Toast.makeText(ServiceOnlineActivity.this, "网络服务不可用",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView from loading url; false lets it load normally.
				UriBean uriBean = UriBean.parse(url);

				boolean intercept = false;
				// Every sjkb link is consumed whatever its host, and only host "tel" acts. For
				// example, scheme sjkb, host tel and telNum 123 offer to dial 123, while any other
				// sjkb host is dropped silently.
				if ("sjkb".equals(uriBean.getScheme())) {
					intercept = true;
					if ("tel".equals(uriBean.getHost())) {
						String telNum = uriBean.getQueryParameter("telNum");
						showCallDialog(telNum);
					}

				} else if (isOutsideServiceHost(url)) {
					// Links to another web host open in an outside app via ACTION_VIEW. If no app
					// can handle one, the link is swallowed and the page stays where it was.
					intercept = true;
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(url)));
					} catch (ActivityNotFoundException e) {
						// no application can open this link
					}
				}
				return intercept;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The title is set both here and in onReceivedTitle, so the bar shows the page's
				// title once loading ends.
				showTitle(view.getTitle());
			}
		});
		webView.setWebChromeClient(new MyWebChromeClient());
	}

	private boolean isOutsideServiceHost(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		if (!"http".equalsIgnoreCase(scheme)
				&& !"https".equalsIgnoreCase(scheme)) {
			return false;
		}
		String serviceHost = Uri.parse(serviceUrl).getHost();
		return serviceHost != null
				&& !serviceHost.equalsIgnoreCase(uri.getHost());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Pending answer for the single-file chooser path (request code 2), filled by openFileChooser
	 * and cleared once answered.
	 */
	private ValueCallback<Uri> fileCallback;
	/**
	 * Pending answer for onShowFileChooser (request code 1), cleared in onActivityResult after
	 * answering.
	 */
	private ValueCallback<Uri[]> multiFileCallback;
	/**
	 * file: URI of the last camera output file, read in onActivityResult when the result carries
	 * no data.
	 */
	private String photoPath;

	private class MyWebChromeClient extends WebChromeClient implements
			NoProguard {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			showTitle(title);
		}

		/**
		 * Not an override of a public WebChromeClient method; older WebView versions look it up by
		 * name.
		 */
		@SuppressWarnings("unused")
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			// A request still waiting is answered with null first, so it is not left unanswered
			// when the new callback replaces it.
			if (fileCallback != null) {
				fileCallback.onReceiveValue(null);
			}
			fileCallback = uploadMsg;
			showFileChooser(2);
		}

		public boolean onShowFileChooser(WebView webView,
				ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			if (multiFileCallback != null) {
				multiFileCallback.onReceiveValue(null);
			}
			multiFileCallback = filePathCallback;
			showFileChooser(1);
			// Returning true tells the WebView this client will answer filePathCallback itself.
			return true;
		}

	}

	private void showFileChooser(int requestCode) {
		File file = null;
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera is offered only if some app handles ACTION_IMAGE_CAPTURE and the output file
		// could be created; otherwise the chooser shows the gallery picker alone.
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			try {
				file = createImageFile();
				takePictureIntent.putExtra("PhotoPath", photoPath);
			} catch (IOException ex) {
				// Error occurred while creating the File
			}
			if (file != null) {
				// The camera writes into this file via EXTRA_OUTPUT, so its result intent may
				// carry no data and onActivityResult falls back to photoPath.
				photoPath = "file:" + file.getAbsolutePath();
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(file));
			} else {
				takePictureIntent = null;
			}
		}
		Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
		contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
		contentSelectionIntent.setType("image/*");
		Intent[] intentArray = takePictureIntent != null ? new Intent[] { takePictureIntent }
				: new Intent[0];
		Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
		chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
		chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择照片");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
		// requestCode (1 or 2) selects which pending callback onActivityResult answers.
		startActivityForResult(chooserIntent, requestCode);

	}

	/**
	 * Creates an empty file in the public Pictures directory, named JPEG_ plus the local
	 * yyyyMMdd_HHmmss time, an underscore, a random part added by createTempFile and .jpg. An
	 * IOException here makes showFileChooser offer the gallery alone.
	 */
	private File createImageFile() throws IOException {
		@SuppressLint("SimpleDateFormat")
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
		return imageFile;

	}

	/**
	 * A null intent, or one without data, on success is taken as the camera result written to
	 * photoPath. Any other success uses the picked data string. Cancel passes null. Each callback
	 * is cleared after answering so it is never answered twice.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode==2){
            if (fileCallback == null) return;
            Uri uriResult = null;
            if (resultCode == RESULT_OK) {
                if (intent == null || intent.getData() == null) {
                    if (photoPath != null) uriResult = Uri.parse(photoPath);
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) uriResult = Uri.parse(dataString);
                }
            }
            fileCallback.onReceiveValue(uriResult);
            fileCallback = null;
		}else if(requestCode==1){
            if (multiFileCallback == null) return;
            Uri[] uriResults = null;
            if (resultCode == RESULT_OK) {
                if (intent == null || intent.getData() == null) {
                    if (photoPath != null) {
                        uriResults = new Uri[]{Uri.parse(photoPath)};
                    }
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        uriResults = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            multiFileCallback.onReceiveValue(uriResults);
            multiFileCallback = null;
		}
	}


	private void loadServicePage() {
		String sessionId = MyApplication.getSessionId();
		String deviceId = MyApplication.getStoredDeviceId();
		String phoneModel = android.os.Build.BRAND + "_" + android.os.Build.MODEL;
		String url = serviceUrl + "?sessionId=" + sessionId + "&deviceId="
				+ deviceId + "&phoneModel=" + phoneModel;
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		// When webView.goBack() returns false, the activity's default back handling runs;
		// otherwise the press stays inside the page.
		if (!webView.goBack()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// The title bar's left icon acts like the system back key.
		case R.id.iv_title_bar_left:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in registerActionReceiver. The two calls must stay paired.
		unregisterActionReceiver();
	}

	private void registerActionReceiver() {
		// The receiver object is made once and reused, while the filter is built fresh on each
		// call.
		if (receiver == null) {
			receiver = new ActionReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_service_online");
		filter.addAction("action_exit_service_online");
		// LocalBroadcastManager delivers only broadcasts sent within this app.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				filter);
	}

	private class ActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each known action makes the page run one of its own script functions through a
			// javascript: URL; other actions are ignored.
			if ("action_service_online".equals(intent.getAction())) {
				webView.loadUrl("javascript:getRecordList()");
			} else if ("action_exit_service_online".equals(intent
					.getAction())) {
				webView.loadUrl("javascript:manualCloseSession()");
			}
		}
	}

	private void unregisterActionReceiver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	private void fetchServiceUrl() {
		AppNoteLoader.fetchAppNotes(new AppNoteLoader.AppNoteCallback() {
			@Override
			public void onResult(AppNoteService appNote) {
				// A null result leaves serviceUrl unchanged and loads no page.
				if (appNote != null) {
					serviceUrl = appNote.getCustomerServiceUrl();
					loadServicePage();
				}
			}
		});
	}

	private void showCallDialog(final String phoneNumber) {
		// A local captured by both listeners, each of which calls dismissAll on it.
		final DialogManager dialogManager = new DialogManager();
		dialogManager.showConfirmDialog(this, "确定拨打客服电话？", "服务时间：周一至周五\t9:00-18:00", "确定",
				"取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogManager.dismissAll();
						// ACTION_CALL dials straight away rather than opening the dialer, and it
						// needs the CALL_PHONE permission. An empty or null number closes the
						// dialog without calling.
						if (!TextUtils.isEmpty(phoneNumber)) {
							Intent intentPhone = new Intent(
									Intent.ACTION_CALL, Uri.parse("tel:"
											+ phoneNumber));
							startActivity(intentPhone);
						}
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogManager.dismissAll();
					}
				});
	}

}
