/*
 * Headless fragment that receives activity results for request codes 1 and 2 and delivers the
 * resulting content URI to the pending WebView ValueCallback: the single-URI callback for 2, the
 * array callback for 1. attachToActivity adds it to the activity under a fixed tag so those
 * results can reach it. When the result is OK but carries no intent, cameraUri is used instead; a
 * cancelled result delivers null.
 */
package com.rendaro.netdoctor.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

public class WebviewHeadlessFragment extends Fragment {
	private ValueCallback<Uri> filePathCallback;
	private ValueCallback<Uri[]> filePathCallbackArray;
	private String cameraUri;
	
	/**
	 * Does nothing when already added, when activity is null, or when a fragment with the tag
	 * already exists; commit schedules the add rather than running it at once.
	 */
	public void attachToActivity(Activity activity) {
		if (!isAdded() && activity != null) {
			//activity is available
			FragmentManager fm = activity.getFragmentManager();
			FragmentTransaction ft = null;
			if (fm.findFragmentByTag("WebviewHeadlessFragment") == null) {
				ft = fm.beginTransaction();
				ft.add(this, "WebviewHeadlessFragment");
				ft.commit();
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2) {
			if (this.filePathCallback != null) {
				Uri uri = null;
				if(resultCode == Activity.RESULT_OK) {
					if (data == null) {
						if (this.cameraUri != null) {
							uri = Uri.parse(this.cameraUri);
						}
					} else {
						String res = data.getDataString();
						if (res != null) {
							uri = Uri.parse(res);
						}
					}
				}
				// The callback gets exactly one value, null if cancelled or empty, and is then
				// cleared so it is not answered twice.
				this.filePathCallback.onReceiveValue(uri);
				this.filePathCallback = null;
			}
		} else if (requestCode == 1) {
			if (this.filePathCallbackArray != null) {
				Uri[] uriArray = null;
				if(resultCode == Activity.RESULT_OK) {
					if (data == null) {
						if (this.cameraUri != null) {
							uriArray = new Uri[]{Uri.parse(this.cameraUri)};
						}
					} else {
						String res = data.getDataString();
						if (res != null) {
							uriArray = new Uri[]{Uri.parse(res)};
						}
					}
				}
				// Same rule for the array callback: one delivery, then cleared.
				this.filePathCallbackArray.onReceiveValue(uriArray);
				this.filePathCallbackArray = null;
			}
		}
	}
}
