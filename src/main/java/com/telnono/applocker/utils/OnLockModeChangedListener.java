/*
 * Callback that receives the new lock mode as an int.
 */
package com.telnono.applocker.utils;

/**
 * 加锁方式变化时回调
 */
public interface OnLockModeChangedListener {
	void onLockModeChanged(int mode);
}
