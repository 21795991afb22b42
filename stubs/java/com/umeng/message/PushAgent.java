package com.umeng.message;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng push (com.umeng.message.PushAgent), which no registry here serves: there is no
 * push service, enable() only logs.
 */
public class PushAgent {
	private static PushAgent instance;

	public static PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void enable() {
		Log.i("PushAgent", "push enabled (stand-in)");
	}
}
