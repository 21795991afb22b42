/*
 * Runs as a long-lived background service that polls the foreground app every 100 ms and reports
 * each change of app to an ActivityStartingHandler. onCreate builds the handler, the optional
 * lock-all notification and the broadcast receivers, and onStartCommand starts the polling Timer
 * once. On newer platforms the foreground package comes from usage statistics, on older ones from
 * the running-task list. The service tries to stay alive by running in the foreground on older
 * platforms, registering a time-tick receiver and starting itself again from onDestroy.
 */
package com.telnono.applocker.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.telnono.applocker.R;
import com.telnono.applocker.receiver.ServiceKeepingReceiver;
import com.telnono.applocker.utils.ActivityStartingHandler;
import com.telnono.applocker.utils.LockerPreference;
import com.telnono.applocker.utils.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * LockerService
 * 
 */
public class LockerService extends Service {
	/**
	 * Polling interval of CheckTask in milliseconds.
	 */
	private static final long CHECK_PERIOD = 100;
	/**
	 * 上次运行的包名
	 */
	private static String lastRunningPackage = "";
	/**
	 * Timer
	 */
	private Timer mTimer;
	/**
	 * Notification ID
	 */
	public static final int Notification_ID = 2000;
	/**
	 * Notification
	 */
	private Notification mNotification;
	/**
	 * Activity启动监听
	 */
	public static ActivityStartingHandler mListener;
	/**
	 * startForeground()的参数
	 */
	private static final Class<?>[] mStartForegroundSignature = new Class[] { int.class, Notification.class };
	/**
	 * stopForeground()的参数
	 */
	private static final Class<?>[] mStopForegroundSignature = new Class[] { boolean.class };
	/**
	 * Method
	 */
	private Method mStartForeground;
	/**
	 * Method
	 */
	private Method mStopForeground;
	/**
	 * startForeground()参数值
	 */
	private Object[] mStartForegroundArgs = new Object[2];
	/**
	 * stopForeground()参数值
	 */
	private Object[] mStopForegroundArgs = new Object[1];
	/**
	 * 设置前台运行的Compat
	 * 
	 * @param id
	 * @param notification
	 */
	void startForegroundCompat(int id, Notification notification) {
		// If we have the new startForeground API, then use it.
		if (mStartForeground != null) {
			// Fills the reused argument array for the reflective call; invocation errors are only
			// logged.
			mStartForegroundArgs[0] = Integer.valueOf(id);
			mStartForegroundArgs[1] = notification;
			try {
				mStartForeground.invoke(this, mStartForegroundArgs);
			} catch (InvocationTargetException e) {
				Log.w("ApiDemos", "Unable to invoke startForeground", e);
			} catch (IllegalAccessException e) {
				Log.w("ApiDemos", "Unable to invoke startForeground", e);
			}
			return;
		}

		// Fall back on the old API.
		startForeground(id, notification);
	}

	/**
	 * 取消前台运行的Compat
	 * 
	 * @param id
	 */
	void stopForegroundCompat(int id) {
		// If we have the new stopForeground API, then use it.
		if (mStopForeground != null) {
			// TRUE removes the foreground notification along with the foreground state.
			mStopForegroundArgs[0] = Boolean.TRUE;
			try {
				mStopForeground.invoke(this, mStopForegroundArgs);
			} catch (InvocationTargetException e) {
				Log.w("ApiDemos", "Unable to invoke stopForeground", e);
			} catch (IllegalAccessException e) {
				Log.w("ApiDemos", "Unable to invoke stopForeground", e);
			}
			return;
		}

		// Fall back on the old API.
		stopForeground(true);
	}

	/**
	 * 监听亮屏及通知栏前台开关
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Screen-on stores the lock flag as true each time; the two custom actions switch
			// foreground mode on or off under id 1 with the blank notification.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				LockerPreference.getInstance(LockerService.this).saveLock(true);
			} else if (intent.getAction().equals("com.telnono.action.notificationstart")) {
				startForeground(1, mNotification);
			} else if (intent.getAction().equals("com.telnono.action.notificationstop")) {
				stopForeground(true);
			}
		}
	};

	private ServiceKeepingReceiver receiver;

	/**
	 * 开启计时器
	 */
	private void startTimer() {
		// Prevents a second Timer when onStartCommand runs again; the task runs immediately and
		// then every CHECK_PERIOD.
		if (mTimer == null) {
			mTimer = new Timer();
			CheckTask lockTask = new CheckTask(LockerService.this);
			mTimer.schedule(lockTask, 0, CHECK_PERIOD);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 开启前台服务
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		mNotification = new Notification();

		try {
			// Looks the methods up by signature; if either is missing both stay null and the
			// compat methods call the framework methods directly.
			mStartForeground = getClass().getMethod("startForeground", mStartForegroundSignature);
			mStopForeground = getClass().getMethod("stopForeground", mStopForegroundSignature);
		} catch (NoSuchMethodException e) {
			mStopForeground = mStartForeground = null;
		}

		// Below API 18 the service enters the foreground with an empty Notification.
		if (android.os.Build.VERSION.SDK_INT < 18) {
			startForeground(1, mNotification);
		}

		// 服务是否开启
		if (LockerPreference.getInstance(LockerService.this).isServiceEnabled()) {
			LockerPreference.getInstance(LockerService.this).saveServiceEnabled(true);
			// Starting itself triggers onStartCommand, which starts the polling Timer.
			LockerService.this.startService(new Intent(LockerService.this, LockerService.class));
		}

		// 显示通知栏开关
		if (LockerPreference.getInstance(LockerService.this).isNotificationlock()) {
			// Posts a toggle notification whose action broadcasts the opposite state: unlock-all
			// while locking, lock-all otherwise.
			if (LockerPreference.getInstance(LockerService.this).isLocking()) {
				Utils.notification(LockerService.this, R.drawable.ic_launcher,
						"com.telnono.action.notificationunlock", "神指应用锁(已全部加锁)", "点击一键全部解锁");
			} else {
				Utils.notification(LockerService.this, R.drawable.ic_notification_disable,
						"com.telnono.action.notificationlock", "神指应用锁(已全部解锁)", "点击一键全部加锁");
			}
		}
		mListener = new ActivityStartingHandler(LockerService.this);

		// 注册亮屏及通知栏开关监听
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(Intent.ACTION_SCREEN_ON);
		mFilter.addAction("com.telnono.action.notificationstart");
		mFilter.addAction("com.telnono.action.notificationstop");
		LockerService.this.registerReceiver(mReceiver, mFilter);

		// 心跳包
		receiver = new ServiceKeepingReceiver();
		IntentFilter filter = new IntentFilter();
		// ACTION_TIME_TICK arrives once a minute and only to receivers registered at runtime,
		// which is why it is registered here.
		filter.addAction(Intent.ACTION_TIME_TICK);
		registerReceiver(receiver, filter);

		Log.i("service", "service started");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (android.os.Build.VERSION.SDK_INT < 18) {
			startForegroundCompat(Notification_ID, mNotification);
		}

		startTimer();
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	@Override
	public void onDestroy() {
		// Tears down the foreground state, the listener, the Timer and both receivers, then starts
		// the service again so it comes back after being destroyed.
		stopForegroundCompat(Notification_ID);
		mListener.unRegister();
		mTimer.cancel();
		mTimer.purge();
		mTimer = null;
		LockerService.this.unregisterReceiver(mReceiver);
		LockerService.this.unregisterReceiver(receiver);
		LockerService.this.startService(new Intent(LockerService.this, LockerService.class));
		super.onDestroy();
	}

	/**
	 * 当前要检测的Task
	 * 
	 * 
	 */
	class CheckTask extends TimerTask {
		private ActivityManager mActivityManager;

		public CheckTask(Context context) {
			mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		}

		@SuppressLint("NewApi")
		@Override
		public void run() {
			String packageName = null;
			String activityName = null;
			// API 21 and above take the most recently used package from usage statistics; activity
			// names are not available, so the placeholder never matches the activity checks below.
			if (android.os.Build.VERSION.SDK_INT > 20) {
				List<UsageStats> queryUsageStats;
				UsageStatsManager mUsageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
				queryUsageStats = getUseageStats(mUsageStatsManager);
				if (queryUsageStats != null) {
					SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
					for (UsageStats usageStats : queryUsageStats) {
						// Keyed by last-used time, so lastKey is the latest; packages with equal
						// times overwrite each other.
						mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
					}
					if (mySortedMap != null && !mySortedMap.isEmpty()) {
						packageName = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
						activityName = "5.0 can't get this";
					}
				}
			} else {
				// Older platforms take both package and class from the top activity of the first
				// running task.
				ComponentName componentName = mActivityManager.getRunningTasks(1).get(0).topActivity;
				packageName = componentName.getPackageName();
				activityName = componentName.getClassName();
			}
			// Type 1 reports only while isLock is true; otherwise the check stops here, and when
			// it is true the case falls through to default.
			switch (LockerPreference.getInstance(LockerService.this).getType()) {
			case 1:
				if (!LockerPreference.getInstance(LockerService.this).isLock()) {
					break;
				}
			default:
				if ("com.telnono.applocker".equals(packageName)
						&& "com.telnono.applocker.ui.OpenActivity".equals(activityName)) {
					// Renames the package for this app's OpenActivity, so it differs from both the
					// plain package and lastRunningPackage and is reported as an entry of its own.
					packageName = "com.telnono.applocker1";
				}
				// This app's DialogActivity is ignored, and a package equal to the last reported
				// one is skipped, so the listener fires once per change of foreground app.
				if (("com.telnono.applocker".equals(packageName) && "com.telnono.applocker.ui.DialogActivity"
						.equals(activityName)) || lastRunningPackage.equalsIgnoreCase(packageName)) {
					break;
				}
				if (mListener != null && packageName != null) {
					mListener.onActivityStarting(packageName, activityName);
					// lastRunningPackage is static, so the last reported package survives a new
					// instance of the service.
					lastRunningPackage = packageName;
				}
				break;
			}
		}
	}

	@SuppressLint("NewApi")
	private List<UsageStats> getUseageStats(UsageStatsManager usageStatsManager) {
		// The query runs from a fixed past day up to now in yearly buckets, so it covers all usage
		// recorded since then.
		Calendar beginCal = Calendar.getInstance();
		beginCal.set(Calendar.DAY_OF_MONTH, 1);
		beginCal.set(Calendar.MONTH, 1);
		beginCal.set(Calendar.YEAR, 2014);

		List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(
				UsageStatsManager.INTERVAL_YEARLY, beginCal.getTimeInMillis(), System.currentTimeMillis());
		System.out.println(queryUsageStats.size());
		return queryUsageStats;
	}

}
