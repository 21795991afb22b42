/*
 * Checks for a newer app version through the Umeng update agent and lets the user download and
 * install it. initData turns on wifi-only checks and builds the progress dialog. initListener
 * turns off the agent's own popup and registers a result listener, and onCreate then starts a
 * forced check while the dialog is shown. Check results go through the handler, which updates the
 * views or, when not on wifi, asks whether to check anyway. A found UpdateResponse is kept for the
 * update button, whose click downloads it and installs the file once the download ends with result
 * 1.
 */
package com.telnono.applocker.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnono.applocker.R;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

public class LockerUpdateActivity extends BaseActivity {

	/**
	 * Set only when a check reports an update. Otherwise it stays null and the update button shows
	 * an error toast instead of downloading.
	 */
	private UpdateResponse response;
	private TextView tvversion, tvmessage; // 检测有无更新 // 当前版本号
	private ImageView ivToUpdate; // 更新按钮

	private ProgressDialog dialog; // 找更新对话框
	
	private ImageView back; // 返回按钮
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (dialog.isShowing())
					dialog.dismiss();
				tvmessage.setVisibility(View.GONE);
				ivToUpdate.setVisibility(View.VISIBLE);
				break;
			case 2: // 最新
				if (dialog.isShowing())
					dialog.dismiss();
				tvmessage.setText("当前版本已经是最新版！");
				break;
			case 3: // 未连接wifi
				// Dismissed before the finishing check, so the progress dialog closes even when no
				// prompt follows.
				dialog.dismiss();
				if (isFinishing()) // 已退出，不再询问
					break;
				new AlertDialog.Builder(LockerUpdateActivity.this)
						.setIcon(getResources().getDrawable(R.drawable.ic_launcher))
						.setTitle("未连接Wifi")
						.setMessage("您当前未连接wifi，仍然更新吗？")
						.setPositiveButton("更新",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										UmengUpdateAgent.setUpdateOnlyWifi(false); // 允许非wifi环境下更新
										UmengUpdateAgent.forceUpdate(LockerUpdateActivity.this);
										// Shows the progress dialog again for the repeated check.
										// The activity's field is named in full because the click
										// parameter has the same name and hides it.
										LockerUpdateActivity.this.dialog.show();
									}
								}).setNegativeButton("算了", null).create()
						.show();
				break;
			}
		}
	};

	/**
	 * 创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locker_update);
		// The result of this check arrives in the listener registered by initListener. The dialog
		// field is assigned only in initData, so that must have run before the next line.
		UmengUpdateAgent.forceUpdate(this);
		dialog.show();
	}

	/**
	 * 当Activity销毁
	 */
	@Override
	protected void onDestroy() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 初始化
	 */
	@Override
	protected void initView() {
		tvversion = (TextView) findViewById(R.id.tv_update_version);
		tvmessage = (TextView) findViewById(R.id.tv_update_message);
		ivToUpdate = (ImageView) findViewById(R.id.iv_update_toUpdate);
		back = (ImageView) findViewById(R.id.iv_back);
	}

	/**
	 * 监听
	 */
	@Override
	protected void initListener() {
		// With the agent's popup off, results reach only the listener below, which drives this
		// screen's own views.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				// Status 0 to 2 map to messages 1 to 3. Status 3 closes the progress dialog and
				// shows a toast.
				case 0: // has update
					// Stored for the update button's click. Message 1 then makes that button
					// visible.
					response = updateInfo;
					handler.sendEmptyMessage(1);
					break;
				case 1: // has no update
					handler.sendEmptyMessage(2);
					break;
				case 2: // none wifi
					handler.sendEmptyMessage(3);
					break;
				case 3: // time out
					dialog.dismiss();
					Toast.makeText(LockerUpdateActivity.this, "检测更新超时，请检查网络设置",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});

		ivToUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (response != null) {
					// A new download listener is set on each click, just before the download
					// starts.
					UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {
						@Override
						public void OnDownloadUpdate(int progress) {
						}
						@Override
						public void OnDownloadStart() {
							Toast.makeText(LockerUpdateActivity.this, "开始下载", Toast.LENGTH_SHORT).show();
						}
						@Override
						public void OnDownloadEnd(int result, String path) {
							if (result != 1) { // 下载失败，不安装
								Toast.makeText(LockerUpdateActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
								return;
							}
							Toast.makeText(LockerUpdateActivity.this, "下载完成", Toast.LENGTH_SHORT).show();
							// Hands the downloaded file at path to the agent for installation.
							UmengUpdateAgent.startInstall(LockerUpdateActivity.this,new File(path));
						}
					});
					UmengUpdateAgent.startDownload(LockerUpdateActivity.this, response);
				} else {
					Toast.makeText(LockerUpdateActivity.this, "更新出错！", Toast.LENGTH_SHORT).show();	
				}
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 初始化
	 */
	@Override
	protected void initData() {
		// With wifi-only checks on, the agent reports status 2 when the device is not on wifi,
		// which leads to the prompt in handler case 3. That prompt's positive button lifts this
		// limit.
		UmengUpdateAgent.setUpdateOnlyWifi(true);
		dialog = new ProgressDialog(this);
		dialog.setMessage("检测更新");

		PackageManager manager = this.getPackageManager();
		try {
			// Flag 0 asks for no extra package details, since only versionName is read. If the
			// lookup fails, the version label keeps its text from the layout.
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			tvversion.setText("当前版本： " + version);
		} catch (PackageManager.NameNotFoundException e) {
		}

	}

	@Override
	protected void clearMemory() {

	}

}
