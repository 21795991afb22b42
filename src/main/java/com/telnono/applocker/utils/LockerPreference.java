/*
 * Holds every app-lock setting in one private SharedPreferences file behind a process-wide
 * singleton. Each getter supplies its own default when a key was never written, and every save
 * commits at once through the put helpers. The locked-app list is stored as a single string of
 * package names joined by ";".
 */
package com.telnono.applocker.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 应用锁的全部设置，保存在 SharedPreferences 中
 */
public class LockerPreference {

	private static final String NAME = "locker_preference";
	private static final String SEPARATOR = ";";

	private static LockerPreference instance;
	private SharedPreferences preferences;

	private LockerPreference(Context context) {
		// The application context is kept, so the singleton never holds on to the activity or
		// service that first asked for it.
		preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * synchronized so threads calling at the same moment still create only one instance; context
	 * is used only on the first call.
	 */
	public static synchronized LockerPreference getInstance(Context context) {
		if (instance == null) {
			instance = new LockerPreference(context);
		}
		return instance;
	}

	private void putInt(String key, int value) {
		// commit writes synchronously, so the new value is on disk before the save method returns.
		preferences.edit().putInt(key, value).commit();
	}

	private void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	private void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	/** 加锁方式：10 数字，11 图案，13 时间，12 尚未设置 */
	public int getMode() {
		return preferences.getInt("mode", 12);
	}

	public void saveMode(int mode) {
		putInt("mode", mode);
	}

	/** 锁定类型：0 立即加锁，1 锁屏后加锁 */
	public int getType() {
		return preferences.getInt("type", 0);
	}

	public void saveType(int type) {
		putInt("type", type);
	}

	/** 主题：100 起为内置主题，999 为自定义主题 */
	public int getTheme() {
		return preferences.getInt("theme", 100);
	}

	public void saveTheme(int theme) {
		putInt("theme", theme);
	}

	public String getLocalThemeName() {
		return preferences.getString("local_theme_name", "");
	}

	public void saveLocalThemeName(String name) {
		putString("local_theme_name", name);
	}

	public String getPassword() {
		return preferences.getString("password", "");
	}

	public void savePassword(String password) {
		putString("password", password);
	}

	public String getPattern() {
		return preferences.getString("pattern", "");
	}

	public void savePattern(String pattern) {
		putString("pattern", pattern);
	}

	public String getQuestion() {
		return preferences.getString("question", "");
	}

	public void saveQuestion(String question) {
		putString("question", question);
	}

	public String getAnswer() {
		return preferences.getString("answer", "");
	}

	public void saveAnswer(String answer) {
		putString("answer", answer);
	}

	public void saveLaunch(boolean launch) {
		putBoolean("launch", launch);
	}

	/** 已加锁的应用包名，从不为 null */
	public String[] getApplicationList() {
		String list = preferences.getString("application_list", "");
		// An empty stored string is checked first because splitting "" would give one empty
		// package name. Example: "a.b;c.d" gives two entries.
		return list.length() == 0 ? new String[0] : list.split(SEPARATOR);
	}

	public void saveApplicationList(String[] packages) {
		// The separator goes only between names: ["a.b","c.d"] becomes "a.b;c.d", and an empty
		// array stores "".
		StringBuilder builder = new StringBuilder();
		for (String packageName : packages) {
			if (builder.length() > 0) {
				builder.append(SEPARATOR);
			}
			builder.append(packageName);
		}
		putString("application_list", builder.toString());
	}

	public void addApplicationToList(String packageName) {
		List<String> list = new ArrayList<String>(Arrays.asList(getApplicationList()));
		// A package already in the list is skipped, so the list never holds a duplicate and
		// nothing is written.
		if (!list.contains(packageName)) {
			list.add(packageName);
			saveApplicationList(list.toArray(new String[list.size()]));
		}
	}

	public void removeApplicationFromList(String packageName) {
		List<String> list = new ArrayList<String>(Arrays.asList(getApplicationList()));
		// remove deletes the first match only, and the list is written only when something was
		// removed.
		if (list.remove(packageName)) {
			saveApplicationList(list.toArray(new String[list.size()]));
		}
	}

	/** 是否全部加锁（通知栏一键加锁/解锁） */
	public boolean isLocking() {
		return preferences.getBoolean("locking", true);
	}

	public void saveLocking(boolean locking) {
		putBoolean("locking", locking);
	}

	/** 锁屏后加锁模式下，亮屏后是否需要加锁 */
	public boolean isLock() {
		return preferences.getBoolean("lock", false);
	}

	public void saveLock(boolean lock) {
		putBoolean("lock", lock);
	}

	public boolean isServiceEnabled() {
		return preferences.getBoolean("service_enabled", false);
	}

	public void saveServiceEnabled(boolean enabled) {
		putBoolean("service_enabled", enabled);
	}

	public boolean isFirstUse() {
		return preferences.getBoolean("first_use", true);
	}

	public void saveFirstUse(boolean firstUse) {
		putBoolean("first_use", firstUse);
	}

	public boolean isGood() {
		return preferences.getBoolean("good", false);
	}

	public void saveGood(boolean good) {
		putBoolean("good", good);
	}

	public boolean isWXLocker() {
		return preferences.getBoolean("wx_locker", false);
	}

	public void saveWXLocker(boolean wxLocker) {
		putBoolean("wx_locker", wxLocker);
	}

	public boolean isNouninstall() {
		return preferences.getBoolean("nouninstall", false);
	}

	public void saveNouninstall(boolean nouninstall) {
		putBoolean("nouninstall", nouninstall);
	}

	public boolean isNotificationlock() {
		return preferences.getBoolean("notification_lock", false);
	}

	public void saveNotificationlock(boolean notificationlock) {
		putBoolean("notification_lock", notificationlock);
	}

	public boolean isShakeFeedBack() {
		return preferences.getBoolean("shake_feedback", true);
	}

	public void saveShakeFeedBack(boolean shakeFeedBack) {
		putBoolean("shake_feedback", shakeFeedBack);
	}

	/** 菜单“加锁方式”上的新标记 */
	public boolean isUpdateMode() {
		return preferences.getBoolean("update_mode", true);
	}

	public void saveUpdateMode(boolean updateMode) {
		putBoolean("update_mode", updateMode);
	}

	/** 菜单“主题”上的新标记 */
	public boolean isUpdateTheme() {
		return preferences.getBoolean("update_theme", true);
	}

	public void saveUpdateTheme(boolean updateTheme) {
		putBoolean("update_theme", updateTheme);
	}

	/** MIUI 设置引导还可显示的次数 */
	public int getMICount() {
		return preferences.getInt("mi_count", 1);
	}

	public void saveMICount(int count) {
		putInt("mi_count", count);
	}

	/** 解锁后多少分钟内不再加锁，0 表示每次都加锁 */
	public int getRelockTimeout() {
		return preferences.getInt("relock_timeout", 0);
	}

	/** 每天只提示一次更新：当天第一次调用返回 true */
	public boolean checkAskUpdate(int year, int month, int day) {
		// Arguments are joined as given, so (y, m, d) becomes "y-m-d"; the first call on a new day
		// stores it and returns true, and later calls that day return false.
		String today = year + "-" + month + "-" + day;
		if (today.equals(preferences.getString("ask_update_day", ""))) {
			return false;
		}
		putString("ask_update_day", today);
		return true;
	}
}
