/*
 * Shows a bottom share sheet and sends the stored share text to the app chosen there. Each of the
 * five tiles calls send with a package name and, optionally, a specific activity; send checks that
 * the package is installed, then starts a plain-text ACTION_SEND intent. Any click, including the
 * exit item, closes the sheet.
 */
package com.telnono.applocker.utils.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.telnono.applocker.R;

/**
 * 分享面板：微信好友、微信朋友圈、QQ、QQ空间、新浪微博，用系统的分享意图把分享语（含链接）发给对应应用
 */
public class Share implements View.OnClickListener {

	private Activity activity;
	private String text;
	private Dialog dialog;

	public Share(Activity activity, String text, String url) {
		this.activity = activity;
		// 链接已写在分享语末尾，随分享语一起发出
		this.text = text;
	}

	public void showDialog() {
		// A new dialog is built on every call, anchored to the bottom and stretched to full width.
		dialog = new Dialog(activity, R.style.ActionSheet);
		dialog.setContentView(R.layout.dialog_share_action_sheet);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// tv_exit has no case in onClick; it only reaches the dismiss at the end.
		for (int id : new int[] { R.id.layout_wx, R.id.layout_wxcircle, R.id.layout_qq, R.id.layout_qzone,
				R.id.layout_sina, R.id.tv_exit }) {
			dialog.findViewById(id).setOnClickListener(this);
		}
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_wx:
			send("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", "微信");
			break;
		case R.id.layout_wxcircle:
			send("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI", "微信");
			break;
		case R.id.layout_qq:
			send("com.tencent.mobileqq", null, "QQ");
			break;
		case R.id.layout_qzone:
			send("com.qzone", null, "QQ空间");
			break;
		case R.id.layout_sina:
			send("com.sina.weibo", null, "新浪微博");
			break;
		}
		// The sheet is dismissed after every click, including when the target app is missing and
		// only a toast was shown.
		dialog.dismiss();
	}

	/** className 为 null 时交给该应用里能接收分享的界面 */
	private void send(String packageName, String className, String appName) {
		try {
			// Looking up the package info is used purely as an installed check;
			// NameNotFoundException means the app is absent.
			activity.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(activity, "您还没有安装" + appName, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// With only a package set, the system picks an activity in that package that accepts
		// ACTION_SEND text/plain; with a class name, that activity is opened directly.
		if (className == null) {
			intent.setPackage(packageName);
		} else {
			intent.setClassName(packageName, className);
		}
		activity.startActivity(intent);
	}

	/** 微博单点登录进行中时的处理器；这里分享走系统意图，不做微博登录，故总为 null */
	public SsoHandler getSsoHandler() {
		return null;
	}
}
