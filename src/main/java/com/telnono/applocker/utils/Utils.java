/*
 * Static helpers for an app locker: network and device queries, toasts with logging, ordering app
 * lists by lock state and initial, fixed suggestion and theme catalogs, thumbnails of local theme
 * images found through FileUtils, image loader setup, an ongoing notification, and clock checks.
 * getFirstLetter turns an app label into a single sortable character, and sortApps orders AppInfo
 * lists by the firstLetter field that such a character can fill. The only mutable shared state is
 * the last toast, which is read and replaced only inside runOnUiThread. initImageLoader must run
 * before other code uses the ImageLoader singleton.
 */
package com.telnono.applocker.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.telnono.applocker.R;
import com.telnono.applocker.model.AppInfo;
import com.telnono.applocker.model.AutoLockApp;
import com.telnono.applocker.model.HotApp;
import com.telnono.applocker.model.LockerLocalTheme;
import com.telnono.applocker.model.LockerTheme;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 工具类
 */
public class Utils {

	/**
	 * Codes returned by getAPNType; -1 is returned when there is no active network or its type is
	 * neither mobile nor Wi-Fi.
	 */
	private static final int WIFI = 1;
	private static final int CMWAP = 2;
	private static final int CMNET = 3;

	/**
	 * 获取APN类型
	 * @param context
	 * @return int WIFI:1    CMWAP:2    CMNET:3
	 */
	@SuppressLint("DefaultLocale")
	public static int getAPNType(Context context) {
		// -1 stays the result for a missing network and for types other than mobile and Wi-Fi,
		// such as ethernet.
		int netType = -1;
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			// On mobile, only an extra info equal to "cmnet" in any case (for example "CMNET")
			// gives CMNET; a null or any other value falls back to CMWAP.
			String extraInfo = networkInfo.getExtraInfo();
			if (extraInfo == null) {
				netType = CMWAP;
			} else if (extraInfo.toLowerCase().equals("cmnet")) {
				netType = CMNET;
			} else {
				netType = CMWAP;
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = WIFI;
		}
		return netType;
	}

	/**
	 * Holds the toast currently shown, so a new message cancels the previous one instead of
	 * queueing behind it; it is touched only on the UI thread.
	 */
	private static Toast mToast;

	/**
	 * 显示toast
	 * @param activity
	 * @param message
	 */
	public static final void toastMessage(final Activity activity, final String message) {
		toastMessage(activity, message, null);
	}

	/**
	 * Toast提示框和记录日志
	 * @param activity
	 * @param message 
	 * @param type  w-警告，e-错误，其它-正常提示
	 */
	public static final void toastMessage(final Activity activity, final String message, final String type) {
		// A null or unknown type logs at debug level; every message is logged under the "sdkDemo"
		// tag before the toast is posted.
		if ("w".equals(type)) {
			Log.w("sdkDemo", message);
		} else if ("e".equals(type)) {
			Log.e("sdkDemo", message);
		} else {
			Log.d("sdkDemo", message);
		}
		// Toasts must be created on the UI thread, so callers may invoke this from any thread as
		// long as the activity is alive.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mToast != null) {
					mToast.cancel();
					mToast = null;
				}
				mToast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
				mToast.show();
			}
		});
	}

	/**
	 * 获取应用版本号
	 * @return String
	 */
	public static String getVersion(Context context) {
		// An empty string is returned when the package lookup fails.
		String version = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	public static String getAndroidVersion(Context context) {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * 获取手机型号
	 * 
	 * @return
	 */
	public static String getModel(Context context) {
		return android.os.Build.MODEL;
	}

	/**
	 * 获取手机生产厂商
	 * 
	 * @return
	 */
	public static String getManufacturer(Context context) {
		return android.os.Build.MANUFACTURER;
	}

	/**
	 * 获取设备id
	 * @param context
	 * @return
	 */
	public static String getDeviceId(Context context) {
		String deviceId = "";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// An empty string covers both a null id and any exception, such as a missing phone
			// permission.
			deviceId = tm.getDeviceId() == null ? "" : tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceId;
	}

	/**
	 * 获取sim卡信息
	 * @param context
	 * @return
	 */
	public static String getImsi(Context context) {
		String imsi = "";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Like getDeviceId, a null subscriber id or a thrown exception both yield an empty
			// string.
			imsi = tm.getSubscriberId() == null ? "" : tm.getSubscriberId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imsi;
	}

	/**
	 * 获取网络联网方式
	 * 
	 * @return 0:wifi  1:移动网络
	 */
	public static String getWifiOrMobile(Context context) {
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		// Returns "0" for Wi-Fi, "1" for mobile and an empty string when disconnected or on any
		// other network type; the match is case-insensitive on the type name.
		if (networkInfo != null && networkInfo.isConnected()) {
			String type = networkInfo.getTypeName();
			if (type.equalsIgnoreCase("WIFI")) {
				return "0";
			} else if (type.equalsIgnoreCase("MOBILE")) {
				return "1";
			}
		}
		return "";
	}

	/**
	 * 获取屏幕宽
	 * @return
	 */
	public static int getScreenWidth(Resources res) {
		// Returns the current display width in pixels, which changes with orientation.
		DisplayMetrics dm = res.getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * 获取屏幕高
	 * @return
	 */
	public static int getScreenHeight(Resources res) {
		DisplayMetrics dm = res.getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * 排序
	 * @param list
	 * @return
	 */
	public static ArrayList<AppInfo> sortApps(final List<AppInfo> list) {
		// Locked apps come first and unlocked apps after, each group ordered by first letter; the
		// input list itself is not reordered.
		List<AppInfo> listl = new ArrayList<AppInfo>();
		List<AppInfo> listn = new ArrayList<AppInfo>();
		ArrayList<AppInfo> listr = new ArrayList<AppInfo>();
		for (AppInfo appInfo : list) {
			if (appInfo.isLock) {
				listl.add(appInfo);// 已加锁应用
			} else {
				listn.add(appInfo);// 未加锁应用
			}
		}
		listl = sortByFirstLetter(listl);// 按首字母顺序排序
		listn = sortByFirstLetter(listn);// 按首字母顺序排序
		listr.addAll(listl);
		listr.addAll(listn);
		return listr;
	};

	/**
	 * 根据首字母排序
	 * @param list
	 * @return
	 */
	private static List<AppInfo> sortByFirstLetter(List<AppInfo> list) {
		// Bubble sort in place on firstLetter, repeating full passes until one pass makes no swap.
		// Example: letters C, A, B become A, C, B and then A, B, C on the first pass; the second
		// pass swaps nothing and ends the loop. The strict greater-than keeps apps with equal
		// letters in their input order, and an empty or one-element list ends after one pass.
		boolean ischanged = false;
		do {
			// 第一遍遍历，如果用到变量的话，需要想法置之到初始值
			ischanged = false;
			int end = list.size();
			int i = 0;
			int j = 1;
			for (j = 1; j < end; j++, i++) {
				if (list.get(i).firstLetter > list.get(j).firstLetter) {
					AppInfo t = list.get(i);
					list.set(i, list.get(j));
					list.set(j, t);
					ischanged = true;
				}
			}
		} while (ischanged);
		return list;
	}

	/**
	 * 获取两个日期之间的天数
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static int getDateDays(long date1, long date2) {
		long betweenDay = 0;
		try {
			Date curDate = new Date(date1);
			Date dstDate = new Date(date2);
			//超过两个日期之间的天数
			betweenDay = curDate.getTime() - dstDate.getTime();
			// Integer division drops partial days toward zero, so 36 hours gives 1 and minus 36
			// hours gives -1.
			betweenDay = betweenDay / 1000 / 60 / 60 / 24;
		} catch (Exception e) {
		}
		return (int) betweenDay;
	}

	/**
	 * 获取应用名的首字母
	 * @param str
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public static char getFirstLetter(String str) {
		// The string must be non-empty, since charAt(0) throws on an empty label; uppercasing
		// first means Latin letters always come back as capitals.
		char c = str.toUpperCase().charAt(0);
		if (c == ' ' || (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {// 空格、数字、英文开头的
		} else {
			// For other characters, such as Chinese ones, the first pinyin reading is taken and
			// its initial uppercased, so a character read as "she4" yields 'S'. Characters with no
			// pinyin get (char) 1, which is lower than space, digits and letters, so such apps
			// sort first when this value is compared.
			if (PinyinHelper.toHanyuPinyinStringArray(c) != null && PinyinHelper.toHanyuPinyinStringArray(c)[0] != null) {
				c = PinyinHelper.toHanyuPinyinStringArray(c)[0].toUpperCase().charAt(0);
			} else {
				c = (char) 1;
			}
		}
		return c;
	}

	/**
	 * 自动锁
	 * @return
	 */
	public static ArrayList<AutoLockApp> getAutoLockApps() {
		// Builds a new list on every call, in the insertion order shown; each entry carries a
		// label, a package name and a reason shown to the user.
		ArrayList<AutoLockApp> auto = new ArrayList<AutoLockApp>();
		AutoLockApp autoApp = new AutoLockApp();
		autoApp.label = "QQ";
		autoApp.packageName = "com.tencent.mobileqq";
		autoApp.declare = "防止他人查看聊天记录";
		auto.add(autoApp);

		AutoLockApp autoApp4 = new AutoLockApp();
		autoApp4.label = "QQ空间";//QQ空间名称
		autoApp4.packageName = "com.qzone";//QQ空间包名
		autoApp4.declare = "防止他人查看您的隐私";
		auto.add(autoApp4);

		AutoLockApp autoApp2 = new AutoLockApp();
		autoApp2.label = "信息/短信/环聊";
		autoApp2.packageName = "com.android.mms";
		autoApp2.declare = "防止他人查看信息";
		auto.add(autoApp2);

		AutoLockApp autoApp6 = new AutoLockApp();
		autoApp6.label = "联系人/通讯录/拨号/电话/通话记录";
		autoApp6.packageName = "com.android.contacts";
		autoApp6.declare = "防止他人查看联系人";
		auto.add(autoApp6);

		AutoLockApp autoApp3 = new AutoLockApp();
		autoApp3.label = "微信";//微信名称
		autoApp3.packageName = "com.tencent.mm";//微信包名
		autoApp3.declare = "防止他人查看聊天记录";
		auto.add(autoApp3);

		AutoLockApp autoApp7 = new AutoLockApp();
		autoApp7.label = "相册/图库/照片";//相册名称
		autoApp7.packageName = "com.?";//相册包名
		autoApp7.declare = "防止他人查看您的照片信息";
		auto.add(autoApp7);

		AutoLockApp autoApp5 = new AutoLockApp();
		autoApp5.label = "邮件";
		autoApp5.packageName = "com.?";
		autoApp5.declare = "防止他人查看您的隐私";
		auto.add(autoApp5);

		AutoLockApp autoApp9 = new AutoLockApp();
		autoApp9.label = "微博";//微博
		autoApp9.packageName = "com.?";//微博包名
		autoApp9.declare = "防止他人查看您的隐私";
		auto.add(autoApp9);

		AutoLockApp autoApp8 = new AutoLockApp();
		autoApp8.label = "陌陌";//陌陌
		autoApp8.packageName = "com.immomo.momo";//陌陌包名
		autoApp8.declare = "防止他人查看聊天记录";
		auto.add(autoApp8);

		return auto;
	}

	/**
	 * 热门应用
	 * @return
	 */
	public static ArrayList<HotApp> getHotApps() {
		// A new fixed list on every call; percent is display text, not a number used in any
		// calculation here.
		ArrayList<HotApp> hots = new ArrayList<HotApp>();
		HotApp autoApp = new HotApp();
		autoApp.appName = "设置";
		autoApp.packageName = "com.android.settings";
		autoApp.percent = "80%";
		hots.add(autoApp);

		HotApp autoApp2 = new HotApp();
		autoApp2.appName = "日历";
		autoApp2.packageName = "com.android.calendar";
		autoApp2.percent = "70%";
		hots.add(autoApp2);

		HotApp autoApp4 = new HotApp();
		autoApp4.appName = "视频";
		autoApp4.packageName = "com.?";
		autoApp4.percent = "75%";
		hots.add(autoApp4);

		HotApp autoApp3 = new HotApp();
		autoApp3.appName = "支付宝钱包";
		autoApp3.packageName = "com.eg.android.AlipayGphone";
		autoApp3.percent = "75%";
		hots.add(autoApp3);

		HotApp autoApp6 = new HotApp();
		autoApp6.appName = "文件";
		autoApp6.packageName = "com.android.fileexplorer";
		autoApp6.percent = "75%";
		hots.add(autoApp6);

		HotApp autoApp8 = new HotApp();
		autoApp8.appName = "记事本";
		autoApp8.packageName = "com.android.notepad";
		autoApp8.percent = "80%";
		hots.add(autoApp8);

		HotApp autoApp5 = new HotApp();
		autoApp5.appName = "银行";//银行
		autoApp5.packageName = "com.?";//银行包名
		autoApp5.percent = "80%";
		hots.add(autoApp5);

		return hots;
	}

	@SuppressLint("SimpleDateFormat")
	public static String parseTimeToString(long time) {
		long ctime = time;
		// A 10-digit value is taken as seconds and scaled to milliseconds, while a 13-digit
		// millisecond value is used as is; both format in the default time zone as year/month/day
		// hour:minute.
		if (Long.toString(time).length() == 10) {
			ctime = time * 1000;
		}
		Date date = new Date(ctime);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		return dateFormat.format(date);
	}

	/**
	 * 获取本地主题
	 * @param res
	 * @param name
	 * @return
	 */
	public static LockerLocalTheme getLocalTheme(Resources res, String name) {
		LockerLocalTheme r = new LockerLocalTheme();
		r.name = name;
		// The decoded full-size bitmap is recycled once the 310x430 thumbnail is taken, so only
		// the thumbnail is kept. A missing or undecodable file leaves the theme without a bitmap.
		File file = FileUtils.getLocalThemeFile(name);
		Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
		// extractThumbnail scales and center-crops to exactly 310x430 and returns null when the
		// decoded bitmap is null.
		r.bitmap = ThumbnailUtils.extractThumbnail(bitmap, 310, 430);
		if (bitmap != null)
			bitmap.recycle();
		return r;
	}

	/**
	 * 获取本地主题
	 * @return
	 */
	public static LockerLocalTheme getDisplayLocalTheme(String name) {
		LockerLocalTheme r = new LockerLocalTheme();
		r.name = name;
		// Unlike getLocalTheme, this expects the theme file to exist and decode, because a null
		// file or bitmap throws a NullPointerException here or at recycle.
		Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.getLocalThemeFile(name).getAbsolutePath());
		r.bitmap = ThumbnailUtils.extractThumbnail(bitmap, 720, 1280);
		bitmap.recycle();
		return r;
	}

	/**
	 * 获取本地所有主题
	 * @return
	 */
	public static List<LockerLocalTheme> getLocalThemes() {
		List<LockerLocalTheme> lockerLocalThemes = new ArrayList<LockerLocalTheme>();
		// An empty list is returned when no theme files exist; otherwise every file yields an
		// entry, even one without a bitmap.
		List<File> files = FileUtils.getLocalThemeFiles();
		if (files == null || files.size() == 0) {
			return lockerLocalThemes;
		}
		for (File file : files) {
			LockerLocalTheme r = new LockerLocalTheme();
			r.name = file.getName();
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			// Same 310x430 size as getLocalTheme and makeLocalThemes, so thumbnails from all three
			// paths match.
			r.bitmap = ThumbnailUtils.extractThumbnail(bitmap, 310, 430, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			if (bitmap != null) // 无法解码的文件（如未下载完）没有图片
				bitmap.recycle();
			lockerLocalThemes.add(r);
		}
		return lockerLocalThemes;
	}

	/**
	 * 创建主题图片
	 * @param file
	 * @return
	 */
	public static LockerLocalTheme makeLocalThemes(File file) {
		LockerLocalTheme r = new LockerLocalTheme();
		r.name = file.getName();
		Bitmap bitmap = null;
		// Any IOException while opening, reading or closing leaves bitmap null, so the returned
		// theme has a name but no thumbnail.
		try {
			FileInputStream in = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bitmap != null) {
			r.bitmap = ThumbnailUtils.extractThumbnail(bitmap, 310, 430);
			bitmap.recycle();
		}
		return r;
	}

	/**
	 * 获取主题
	 * @return
	 */
	public static List<LockerTheme> getThemes() {
		// Thirteen built-in themes with ids 100 to 112 in order; the first uses a color resource
		// as its background, the rest use drawables.
		List<LockerTheme> lockerThemes = new ArrayList<LockerTheme>();
		LockerTheme r = new LockerTheme();
		//1
		r.id = 100;
		r.name = "默认主题";
		r.previewRes = R.drawable.theme1;
		r.res = R.color.mainbg;
		lockerThemes.add(r);
		//2
		r = new LockerTheme();
		r.id = 101;
		r.name = "暮光之境";
		r.previewRes = R.drawable.theme2;
		r.res = R.drawable.res2;
		lockerThemes.add(r);
		//3
		r = new LockerTheme();
		r.id = 102;
		r.name = "蔚蓝生命";
		r.previewRes = R.drawable.theme3;
		r.res = R.drawable.res3;
		lockerThemes.add(r);
		//4
		r = new LockerTheme();
		r.id = 103;
		r.name = "圣诞快乐";
		r.previewRes = R.drawable.theme4;
		r.res = R.drawable.res4;
		lockerThemes.add(r);
		//5
		r = new LockerTheme();
		r.id = 104;
		r.name = "羊年大吉";
		r.previewRes = R.drawable.theme5;
		r.res = R.drawable.res5;
		lockerThemes.add(r);
		//6
		r = new LockerTheme();
		r.id = 105;
		r.name = "富士山下";
		r.previewRes = R.drawable.theme6;
		r.res = R.drawable.res6;
		lockerThemes.add(r);
		//7
		r = new LockerTheme();
		r.id = 106;
		r.name = "不祥之刃";
		r.previewRes = R.drawable.theme7;
		r.res = R.drawable.res7;
		lockerThemes.add(r);
		//8
		r = new LockerTheme();
		r.id = 107;
		r.name = "前路漫漫";
		r.previewRes = R.drawable.theme8;
		r.res = R.drawable.res8;
		lockerThemes.add(r);
		//9
		r = new LockerTheme();
		r.id = 108;
		r.name = "\u007f斗志昂扬";
		r.previewRes = R.drawable.theme9;
		r.res = R.drawable.res9;
		lockerThemes.add(r);
		//10
		r = new LockerTheme();
		r.id = 109;
		r.name = "风驰电擎";
		r.previewRes = R.drawable.theme10;
		r.res = R.drawable.res10;
		lockerThemes.add(r);
		//11
		r = new LockerTheme();
		r.id = 110;
		r.name = "剑灵";
		r.previewRes = R.drawable.theme11;
		r.res = R.drawable.res11;
		lockerThemes.add(r);
		//12
		r = new LockerTheme();
		r.id = 111;
		r.name = "静谧星河";
		r.previewRes = R.drawable.theme12;
		r.res = R.drawable.res12;
		lockerThemes.add(r);
		//13
		r = new LockerTheme();
		r.id = 112;
		r.name = "九尾妖狐";
		r.previewRes = R.drawable.theme13;
		r.res = R.drawable.res13;
		lockerThemes.add(r);
		return lockerThemes;
	}

	/**
	 * 初始化imageloader
	 */
	public static void initImageLoader(Context context) {
		// Lower thread priority keeps loading from competing with the UI; LIFO makes the most
		// recently requested images load first, and disk cache files are named by MD5 hash.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
	}

	public static void notification(Context context, int drawable, String bootPlay, String title, String text) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(bootPlay);
		// The pending intent broadcasts the action given in bootPlay when tapped; request code
		// 1000 with FLAG_UPDATE_CURRENT reuses and updates the same pending intent on each call.
		PendingIntent pi = PendingIntent.getBroadcast(context, 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification nitification = new Notification.Builder(context).setSmallIcon(drawable).setTicker("神指应用锁")
				.setContentTitle(title).setContentText(text).setContentIntent(pi).build();
		// Assignment replaces any flags set by build() with only the ongoing flag, which keeps the
		// notification from being swiped away.
		nitification.flags = Notification.FLAG_ONGOING_EVENT;
		// A fixed id of 0 means each call replaces the previous notification rather than adding
		// another.
		manager.notify(0, nitification);
	}

	/**
	 * 获取系统时间
	 */
	public static String getCurrentTime(Context context) {
		boolean flag = DateFormat.is24HourFormat(context);
		Calendar cal = Calendar.getInstance();
		int minute = cal.get(Calendar.MINUTE);
		int hour = 0;
		String h;
		String m;
		if (flag) {
			hour = cal.get(Calendar.HOUR_OF_DAY);
		} else {
			// In 12-hour mode HOUR runs 0 to 11, so 12:30 in either half of the day is shown as
			// "00:30".
			hour = cal.get(Calendar.HOUR);
		}
		// Hours and minutes are zero-padded to two digits, so 9:05 becomes "09:05".
		if (hour >= 10) {
			h = hour + "";
		} else {
			h = "0" + hour;
		}
		if (minute >= 10) {
			m = minute + "";
		} else {
			m = "0" + minute;
		}
		return h + ":" + m;
	}

	/**
	 * 检测时间
	 */
	public static boolean checkTime(Context context, String time) {
		boolean flag = DateFormat.is24HourFormat(context);
		boolean result;
		if (flag) {
			Calendar cal = Calendar.getInstance();
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int min = cal.get(Calendar.MINUTE);
			// time must start with four digits in HHmm form with no colon, such as "0930", unlike
			// the "HH:mm" output of getCurrentTime; shorter input throws
			// StringIndexOutOfBoundsException and non-digits throw NumberFormatException.
			String ho = time.substring(0, 2);
			int th = Integer.parseInt(ho);
			String mi = time.substring(2, 4);
			int tm = Integer.parseInt(mi);
			// True only during the exact current minute, since seconds are ignored.
			if (th == hour && tm == min) {
				result = true;
			} else {
				result = false;
			}
		} else {
			Calendar cal = Calendar.getInstance();
			// In 12-hour mode the hour is 0 to 11, so "0930" matches both 9:30 in the morning and
			// in the evening, and "1200" never matches.
			int hour = cal.get(Calendar.HOUR);
			int min = cal.get(Calendar.MINUTE);
			String ho = time.substring(0, 2);
			int th = Integer.parseInt(ho);
			String mi = time.substring(2, 4);
			int tm = Integer.parseInt(mi);
			if (th == hour && tm == min) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}
}
