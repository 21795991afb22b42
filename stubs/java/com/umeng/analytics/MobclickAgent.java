package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), which no registry here serves:
 * an event is only written to the log.
 */
public class MobclickAgent {
	public static void onEvent(Context context, String event, String label) {
		Log.i("MobclickAgent", event + " " + label);
	}
}
