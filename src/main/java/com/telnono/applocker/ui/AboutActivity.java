package com.telnono.applocker.ui;


public class AboutActivity extends BaseActivity {
	@Override
	protected void initView() {}
	@Override
	protected void initListener() {}
	@Override
	protected void initData() {}
	@Override
	protected void clearMemory() {}
}
