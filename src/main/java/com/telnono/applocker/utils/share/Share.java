package com.telnono.applocker.utils.share;

import android.app.Activity;

import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class Share {
	public Share(Activity activity, String text, String url) {}
	public void showDialog() {}
	public SsoHandler getSsoHandler() { return null; }
}
