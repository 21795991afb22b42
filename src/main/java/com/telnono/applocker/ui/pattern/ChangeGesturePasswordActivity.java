package com.telnono.applocker.ui.pattern;

import com.telnono.applocker.ui.BaseActivity;
public class ChangeGesturePasswordActivity extends BaseActivity {
	@Override
	protected void initView() {}
	@Override
	protected void initListener() {}
	@Override
	protected void initData() {}
	@Override
	protected void clearMemory() {}
}
