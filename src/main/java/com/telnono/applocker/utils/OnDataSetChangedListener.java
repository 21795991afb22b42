/*
 * Callback with no arguments, fired when the theme data changes.
 */
package com.telnono.applocker.utils;

/**
 * 主题数据变化时回调
 */
public interface OnDataSetChangedListener {
	void OnDataSetChanged();
}
