/*
 * Watches package install and removal broadcasts, unless the saved mode is 12. On install it looks
 * up the new app's label and opens DialogActivity with a HotApp built for it. It checks the
 * auto-lock list first and the hot-app list second, and stops at the first match. On a full
 * removal it drops the package from the locked list kept in LockerPreference.
 */
package com.telnono.applocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.telnono.applocker.model.AutoLockApp;
import com.telnono.applocker.model.HotApp;
import com.telnono.applocker.ui.DialogActivity;
import com.telnono.applocker.utils.LockerPreference;
import com.telnono.applocker.utils.Utils;

import java.util.ArrayList;

/**
 * 安装的时候启动新的activity,卸载的时候更新列表
 * 
 */
public class PackageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ArrayList<HotApp> hotApps = Utils.getHotApps();
		ArrayList<AutoLockApp> autoLockApps = Utils.getAutoLockApps();
		if (LockerPreference.getInstance(context).getMode() != 12) {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				// 获取包名
				String packageName = intent.getDataString().split(":")[1];
				try {
					// 获取应用信息
					ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName,
							PackageManager.GET_META_DATA);
					String appName = "" + context.getPackageManager().getApplicationLabel(applicationInfo);

					// 自动加锁
					for (AutoLockApp autoapp : autoLockApps) {
						// Matches on the exact package name, or when the stored label contains the
						// installed app's label. Auto-lock matches always carry a fixed 90%
						// percent.
						if (autoapp.packageName.equals(packageName) || autoapp.label.contains(appName)) {
							HotApp newApp = new HotApp();
							newApp.appName = appName;
							newApp.packageName = packageName;
							newApp.percent = "90%";
							Intent appIntent = new Intent(context, DialogActivity.class);
							appIntent.putExtra("NewHotApp", newApp);
							appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(appIntent);
							return; // 只提醒一次
						}
					}

					// 提醒加锁
					for (HotApp app : hotApps) {
						// Here the containment runs the other way: the installed label must
						// contain the hot app's name, and the hot app's own percent is reused.
						if (app.packageName.equals(packageName) || appName.contains(app.appName)) {
							HotApp newApp = new HotApp();
							newApp.appName = appName;
							newApp.packageName = packageName;
							newApp.percent = app.percent;
							Intent appIntent = new Intent(context, DialogActivity.class);
							appIntent.putExtra("NewHotApp", newApp);
							appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(appIntent);
							return; // 只提醒一次
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
					&& !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) { // 更新时不删除
				String packageName = intent.getDataString().split(":")[1];
				// Scans the stored list and removes the package at most once, returning on the
				// first match. A package that isn't in the list leaves the preferences untouched.
				for (String str : LockerPreference.getInstance(context).getApplicationList()) {
					// 从已加锁列表中删除该应用
					if (str.equals(packageName)) {
						LockerPreference.getInstance(context).removeApplicationFromList(packageName);
						return;
					}
				}
			}
		}
	}
}
