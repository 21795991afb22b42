/*
 * Decides, for every activity start passed to onActivityStarting, whether to cover it with a lock
 * screen, and launches the lock activity that matches the stored mode. It remembers the last
 * package let through, so further starts inside that package are ignored, and keeps a table of
 * packages that were recently unlocked. Unlocks arrive as a permission-guarded broadcast; the
 * receiver adds the package to tempAllowedPackages and posts a RemoveFromTempRunnable that removes
 * it after the relock timeout. The constructor registers that receiver, so unRegister must be
 * called when this handler is discarded.
 */
package com.telnono.applocker.utils;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.telnono.applocker.ui.number.LockerBlockActivity;
import com.telnono.applocker.ui.pattern.BlockGesturePasswordActivity;
import com.telnono.applocker.ui.time.TimeBlockActivity;

import java.util.Hashtable;
import java.util.List;

public class ActivityStartingHandler implements ActivityStartingListener {

	private Context mContext;

	/**
	 * A key present means that package may start without a lock; its value is the pending removal
	 * runnable, kept so the timer can be cancelled and restarted.
	 */
	private Hashtable<String, Runnable> tempAllowedPackages = new Hashtable<String, Runnable>();
	private Handler handler;
	private ActivityManager mAm;
	/**
	 * Seeded from the top task at construction, then set whenever a start is let through, this app
	 * is blocked, or an unlock broadcast arrives.
	 */
	private String lastRunningPackage;

	/**
	 * One-shot bypass: set through setPass and cleared by the next start that reaches the check.
	 */
	private boolean isPass = false;
	private String TAG = "AppsLocker Handler ";

	private String lockScreenActivityName1;
	private String lockScreenActivityName2;

	public ActivityStartingHandler(Context context) {
		mContext = context;
		handler = new Handler();
		mAm = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		lastRunningPackage = getRunningPackage();

		// only this app (it holds the signature permission) may let a locked app through
		context.registerReceiver(mReceiver, new IntentFilter(
				"com.telnono.flashlight.applicationpassed"),
				"com.telnono.applocker.permission.APPLICATION_PASSED", null);
		// Starts of these two activities inside this app return at once, so the lock screens
		// themselves are never blocked.
		lockScreenActivityName1 = ".LockerActivity";
		lockScreenActivityName2 = ".UnlockGesturePasswordActivity";
	}

	private void log() {
		String output = "temp allowed: ";
		for (String p : tempAllowedPackages.keySet()) {
			output += p + ", ";
		}
		Log.d(TAG + " Detector", output);
	}

	private String getRunningPackage() {
		// Asks for at most the top task; an empty list gives null, which no package name equals.
		List<ActivityManager.RunningTaskInfo> infos = mAm.getRunningTasks(1);
		if (infos.size() < 1)
			return null;

		ActivityManager.RunningTaskInfo info = infos.get(0);
		Log.d(TAG, "Last Start Activity " + info.topActivity.getPackageName());
		return info.topActivity.getPackageName();
	}

	public void setPass(boolean flag) {
		isPass = flag;
	}

	@Override
	public void onActivityStarting(String packageName, String activityName) {

		// Calls are serialized so reads and updates of lastRunningPackage and isPass do not
		// interleave.
		synchronized (this) {
			if (packageName.equals(mContext.getPackageName())) {
				System.out.println("packageName:" + packageName);
				System.out.println("activityName:" + activityName);

				if (activityName.equals(lockScreenActivityName1)) {

					return;
				} else if (activityName.equals(lockScreenActivityName2)) {

					return;
				}

			}

			Log.i("last", "" + lastRunningPackage);
			Log.i("packagename", packageName);
			// For example, with lastRunningPackage "a.b", another activity of "a.b" returns here
			// without a check; this app is exempt and always checked below.
			if (!packageName.equals("com.telnono.applocker") &&packageName.equals(lastRunningPackage))
				return;
			
			System.out.println(packageName + ";" + activityName);

			if (packageName.equals("com.telnono.applocker")) {
				blockActivity(packageName, activityName);
				lastRunningPackage = packageName;
			
				return;
			}
			else if (isPass == true)
			{
				isPass = false;
				return;
			} else if (LockerPreference.getInstance(mContext).isNouninstall()
					&& packageName.equals("com.android.packageinstaller")
					&& activityName
							.equals("com.android.packageinstaller.UninstallerActivity")) {
				blockActivity(packageName, activityName);
				lastRunningPackage = packageName;
				return;
			}

			String[] list = LockerPreference.getInstance(mContext)
					.getApplicationList();

			// Recently unlocked packages are only honored while the relock timeout is above zero.
			if (LockerPreference.getInstance(mContext).getRelockTimeout() > 0
					&& tempAllowedPackages.containsKey(packageName)) {
				return;
			}

			if (!LockerPreference.getInstance(mContext).isLocking()) {
				return;
			}

			// A listed package is blocked unless the activity is the one named forwarding
			// activity; a blocked start leaves lastRunningPackage unchanged, so the next start of
			// it is checked again.
			for (int i = 0; i < list.length; i++) {

				if (list[i].equals(packageName)) {
					if (activityName
							.equals("com.tencent.mobileqq.activity.ForwardRecentActivity")) {
						return;
					}

					blockActivity(packageName, activityName);
					return;
				}
			}

			lastRunningPackage = packageName;
		}
	}

	private void blockActivity(String packageName, String activityName) {
	
		Log.i(TAG + " Detector", "Blocking: " + packageName + ", "
				+ activityName);
		System.out.println(TAG + " Detector:Blocking: " + packageName + ", "
				+ activityName);

		// The stored mode picks the lock activity; any other value starts nothing.
		// FLAG_ACTIVITY_NEW_TASK is needed when mContext is not an Activity.
		if (LockerPreference.getInstance(mContext).getMode() == 10) {
			Intent lockIntent = new Intent(mContext, LockerBlockActivity.class);
			lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			lockIntent.putExtra("locked activity name", activityName)
					.putExtra("locked package name", packageName);
			mContext.startActivity(lockIntent);

		} else if (LockerPreference.getInstance(mContext).getMode() == 11) {
			Intent lockIntent = new Intent(mContext,
					BlockGesturePasswordActivity.class);
			lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			lockIntent.putExtra("locked activity name", activityName)
					.putExtra("locked package name", packageName);
			mContext.startActivity(lockIntent);

		} else if (LockerPreference.getInstance(mContext).getMode() == 13) {
			Intent lockIntent = new Intent(mContext, TimeBlockActivity.class);
			lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			lockIntent.putExtra("locked activity name", activityName)
					.putExtra("locked package name", packageName);
			mContext.startActivity(lockIntent);

		}

	}

	/**
	 * 
	 * 接收受保护应用程序广播，已通过保护检测
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Package reported as unlocked by the broadcast.
			String packagename = intent
					.getStringExtra("com.telnono.flashlight.extra.package.name");
			if (LockerPreference.getInstance(mContext).getRelockTimeout() > 0) {
				// Change timeout of active locked app
				if (tempAllowedPackages.containsKey(packagename)) {
					Log.d(TAG + " Detector", "Extending timeout for: "
							+ packagename);
					// Cancelling the old removal restarts the window from now instead of letting
					// the first timer cut it short.
					handler.removeCallbacks(tempAllowedPackages
							.get(packagename));
				}

				// Add to allowed list temporarily
				Runnable runnable = new RemoveFromTempRunnable(packagename);
				tempAllowedPackages.put(packagename, runnable);

				// Remove in timeout
				handler.postDelayed(runnable, LockerPreference.getInstance(
						mContext).getRelockTimeout() * 1000 * 60);

				log();
			}

			// Runs even when the timeout is zero, so the unlocked package is skipped by the
			// same-package check until another package starts.
			lastRunningPackage = packagename;
		}
	};

	public void unRegister() {
		mContext.unregisterReceiver(mReceiver);
	}

	private class RemoveFromTempRunnable implements Runnable {

		private String mPackageName;

		public RemoveFromTempRunnable(String pname) {
			mPackageName = pname;
		}

		public void run() {
			Log.d(TAG + " Detector", "Lock timeout Expires: " + mPackageName);
			// Because extending cancels the older runnable, only the latest runnable for a package
			// removes it.
			tempAllowedPackages.remove(mPackageName);
		}
	}

}
