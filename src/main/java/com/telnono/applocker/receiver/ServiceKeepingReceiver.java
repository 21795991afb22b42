/*
 * On each ACTION_TIME_TICK, which the system sends once a minute, scans the running services for
 * LockerService by class name and starts it if it isn't found. Every other action is ignored.
 */
package com.telnono.applocker.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telnono.applocker.service.LockerService;

/**
 * 每分钟检查锁服务是否在运行，未运行则重新启动
 * 
 */
public class ServiceKeepingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		@SuppressWarnings("rawtypes")
		Class mServiceClass = LockerService.class;
		String str = intent.getAction();
		if (str.equals(Intent.ACTION_TIME_TICK)) {
			boolean isServiceRunning = false;
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Every entry is scanned, even after a match, and the flag only ever changes from
			// false to true.
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				if (mServiceClass.getName().equals(service.service.getClassName())) {
					isServiceRunning = true;
				}
			}
			if (!isServiceRunning) {
				Intent i = new Intent(context, mServiceClass);
				context.startService(i);
			}
		} else {
			return;
		}
	}
}
