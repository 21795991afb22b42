/*
 * Shared setup for the list screen tests. reset() must come first: it gives a new LockerPreference
 * with the chosen mode, runs AsyncTasks inline, reports no active network and adds a home app.
 * launcher() and standard() then fill the shadow package manager with launcher entries. stored()
 * and toggle() read and change the lock list the way the screen does.
 */
package com.telnono.applocker.list;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.telnono.applocker.R;
import com.telnono.applocker.utils.LockerPreference;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

/** Test setup: a fresh LockerPreference, launcher apps in the shadow package manager, scans run inline. */
class ListApps {

	static void reset(int mode) throws Exception {
		Field f = LockerPreference.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		LockerPreference.getInstance(RuntimeEnvironment.getApplication()).saveMode(mode);
		// Runs every AsyncTask on the calling thread, so the activity's app scan finishes before
		// the test idles the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// 离线：Robolectric 默认的网络没有类型名
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// 默认桌面，扫描时跳过
		add(Intent.CATEGORY_HOME, "com.example.home", "桌面");
	}

	static void launcher(String... pkgAndLabel) {
		// Takes package and label in pairs; an odd count makes the last index throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < pkgAndLabel.length; i += 2) {
			add(Intent.CATEGORY_LAUNCHER, pkgAndLabel[i], pkgAndLabel[i + 1]);
		}
	}

	/** 0 promo, 1 QQ, 2 微信, then 百度 笔记 Chrome Camera 地图 计算器 浏览器 QQ音乐 日历 时钟 淘宝 天气 */
	static void standard() {
		launcher("com.tencent.mm", "微信", "com.baidu.search", "百度", "com.example.notes", "笔记",
				"com.android.chrome", "Chrome", "com.android.camera", "Camera", "com.tencent.mobileqq", "QQ",
				"com.example.map", "地图", "com.android.calculator2", "计算器", "com.android.browser", "浏览器",
				"com.tencent.qqmusic", "QQ音乐", "com.android.calendar", "日历", "com.android.deskclock", "时钟",
				"com.taobao.taobao", "淘宝", "com.example.weather", "天气");
	}

	private static void add(String category, String pkg, String label) {
		ShadowPackageManager spm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		spm.installPackage(pi);
		ResolveInfo ri = new ResolveInfo();
		ri.nonLocalizedLabel = label;
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		// Adding the label length gives several entries of one package different activity names,
		// for example labels of 3, 2 and 4 characters give .Main3, .Main2 and .Main4.
		ri.activityInfo.name = pkg + ".Main" + label.length();
		ri.activityInfo.applicationInfo = pi.applicationInfo;
		// Each entry resolves for ACTION_MAIN with the given category, which is how launcher and
		// home apps are found.
		spm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(category), ri);
	}

	static String stored() {
		// Joins with ";" so assertions compare the whole ordered list as one string; an empty list
		// gives an empty string.
		return String.join(";", LockerPreference.getInstance(RuntimeEnvironment.getApplication()).getApplicationList());
	}

	/** Clicks the switch in the shown row at adapter position pos. */
	static void toggle(ListView lv, int pos) {
		// getChildAt counts only rows now shown, so the first visible position is subtracted; a
		// row scrolled out of view gives null and a NullPointerException.
		lv.getChildAt(pos - lv.getFirstVisiblePosition()).findViewById(R.id.iv_toggle).performClick();
	}
}
