/*
 * Customises the ShareSDK authorization screen: after the base setup in onCreate it hides the
 * ShareSDK logo.
 */
package com.rendaro.netdoctor.adapter;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

import com.rendaro.netdoctor.NoProguard;

public class MyAdapter extends AuthorizeAdapter implements NoProguard{
	@Override
	public void onCreate() {
		super.onCreate();
		hideShareSDKLogo();
	}
}
