package com.umeng.update;

/**
 * Stand-in for Umeng's update-check callback (com.umeng.update.UmengUpdateListener).
 * status: 0 update offered, 1 none, 2 not on wifi while only-wifi is set, 3 server not reached.
 */
public interface UmengUpdateListener {
	void onUpdateReturned(int status, UpdateResponse response);
}
