/*
 * Subclasses must call the int overload of setContentView once, from onCreate, because only that
 * overload triggers the three init hooks; a second call would find views and register listeners
 * again.
 */
package com.telnono.applocker.ui;

import android.support.v4.app.FragmentActivity;

/**
 * 所有界面的基类：setContentView 之后依次调用 initView、initListener、initData。
 */
public abstract class BaseActivity extends FragmentActivity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initView();
		initListener();
		initData();
	}

	@Override
	protected void onDestroy() {
		// clearMemory runs before the superclass teardown, while the activity's views still exist.
		clearMemory();
		super.onDestroy();
	}

	/** 查找控件 */
	protected abstract void initView();

	/** 设置监听 */
	protected abstract void initListener();

	/** 加载数据 */
	protected abstract void initData();

	/** 释放内存 */
	protected abstract void clearMemory();
}
