/*
 * Shows the about screen: the back arrow closes the activity and the version label reads "version
 * " followed by Utils.getVersion for this context.
 */
package com.telnono.applocker.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnono.applocker.R;
import com.telnono.applocker.utils.Utils;

/**
 * 关于：应用名和当前版本
 */
public class AboutActivity extends BaseActivity {

	private ImageView back;
	private TextView tvVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// BaseActivity's setContentView runs initView, initListener and initData straight after
		// inflating, so both fields are found and bound before onCreate returns.
		setContentView(R.layout.activity_about);
	}

	@Override
	protected void initView() {
		back = (ImageView) findViewById(R.id.iv_back);
		tvVersion = (TextView) findViewById(R.id.tv_about_version);
	}

	@Override
	protected void initListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initData() {
		tvVersion.setText("version " + Utils.getVersion(this));
	}

	@Override
	protected void clearMemory() {
	}
}
