/*
 * Screen where the user picks how the lock opens: pattern (id 11), number (id 10) or time (id 13),
 * shown in a grid through LockerModeAdapter with the stored mode marked. When a mode first needs a
 * setup screen, the adapter starts it for a result, and the result handler here applies that mode
 * and reports the stored mode through the static listener.
 */
package com.telnono.applocker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.telnono.applocker.R;
import com.telnono.applocker.model.LockerMode;
import com.telnono.applocker.utils.LockerPreference;
import com.telnono.applocker.utils.OnLockModeChangedListener;

import java.util.ArrayList;
import java.util.List;

public class LockerModeActivity extends BaseActivity {

	private GridView gvMode;
	private ImageView back;
	private LockerModeAdapter adapter;
	
	/**
	 * Static so LockerModeAdapter can reach it too; both call it directly, so it has to be set
	 * through setOnLockModeChangedListener before any mode is tapped or any result returns.
	 */
	public static OnLockModeChangedListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locker_mode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 1, 2 and 3 match the number, pattern and time screens the adapter starts;
		// only result code 1 applies the mode, any other result leaves the stored mode as it was.
		if(requestCode == 1 && resultCode == 1){
			adapter.setNumber();
		}
		if(requestCode == 2 && resultCode == 1){
			adapter.setPattern();
		}
		if(requestCode == 3 && resultCode == 1){
			adapter.setTime();
		}
		// Runs for every returned result, so the listener hears the stored mode even when nothing
		// was applied.
		listener.onLockModeChanged(LockerPreference.getInstance(this).getMode());
	}
	
	public static void setOnLockModeChangedListener(OnLockModeChangedListener l){
		listener = l;
	}
	
	@Override
	protected void initView() {
		gvMode = (GridView) findViewById(R.id.gv_lockmode);
		back = (ImageView) findViewById(R.id.iv_back);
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
		List<LockerMode> modes = new ArrayList<LockerMode>();
		LockerMode mode = new LockerMode();
		mode.id = 11;
		mode.name = "图形解锁";
		mode.previewRes = R.drawable.img_mode_pattern;
		// Each entry is marked when its id equals the stored mode, so at most one starts
		// highlighted.
		mode.isChoosen = LockerPreference.getInstance(this).getMode()==11;
		modes.add(mode);
		mode = new LockerMode();
		mode.id = 10;
		mode.name = "数字解锁";
		mode.previewRes = R.drawable.img_mode_number;
		mode.isChoosen = LockerPreference.getInstance(this).getMode()==10;
		modes.add(mode);
		mode = new LockerMode();
		mode.id = 13;
		mode.name = "时间解锁";
		mode.previewRes = R.drawable.img_mode_time;
		mode.isChoosen = LockerPreference.getInstance(this).getMode()==13;
		modes.add(mode);
		adapter = new LockerModeAdapter(this,modes);
		gvMode.setAdapter(adapter);
	}

	@Override
	protected void clearMemory() {

	}

}
