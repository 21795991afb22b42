/*
 * Shows a one-off prompt for an app passed in the launching intent under the "NewHotApp" extra,
 * quoting its percent field and offering to lock it. Choosing to lock adds its package name to the
 * LockerPreference lock list. Either button then finishes the activity, and because the dialog is
 * not cancelable, those buttons are the only way to close it.
 */
package com.telnono.applocker.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.telnono.applocker.R;
import com.telnono.applocker.model.HotApp;
import com.telnono.applocker.utils.LockerPreference;

public class DialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final HotApp app = (HotApp) getIntent().getSerializableExtra(
				"NewHotApp");
		new AlertDialog.Builder(this)
				.setTitle("发现隐私泄露应用")
				.setIcon(R.drawable.ic_dialog)
				.setMessage(
						"您安装的应用很容易泄露您的隐私，" + app.percent
								+ "的用户都给它加了锁，赶紧给它加个锁吧！")
				.setPositiveButton("加锁", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Any exception while saving is caught, so the user sees the failure toast
						// instead of a crash; finish runs in both cases.
						try {
							LockerPreference.getInstance(DialogActivity.this)
									.addApplicationToList(app.packageName);
							Toast.makeText(DialogActivity.this, "已加锁", Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(DialogActivity.this, "加锁失败", Toast.LENGTH_SHORT).show();
						}
						finish();
					}
				})
				.setNegativeButton("不用了", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setCancelable(false).create().show();
	}
}
