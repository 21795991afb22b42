/*
 * Shows a splash screen for a stored promotion when the database holds one with a positive
 * showCount, then moves into the app. initData asks LockerDAO for that entry, logs a show event,
 * updates the entry, loads its picture, and queues handler message 1 for three seconds later.
 * Without such an entry it calls start at once. start can be reached from that message, the
 * install button or a horizontal fling. It enables and starts LockerService, opens
 * InitGesturePasswordActivity when the stored mode is 12 or LockerListActivity otherwise, and
 * finishes. The install button first passes the entry to FlashScreenDownloadService when a network
 * and mounted external storage are present.
 */
package com.telnono.applocker.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.telnono.applocker.R;
import com.telnono.applocker.model.FlashScreenModel;
import com.telnono.applocker.service.FlashScreenDownloadService;
import com.telnono.applocker.service.LockerService;
import com.telnono.applocker.ui.pattern.InitGesturePasswordActivity;
import com.telnono.applocker.utils.LockerDAO;
import com.telnono.applocker.utils.LockerPreference;
import com.telnono.applocker.utils.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * 启动加载页面
 */
public class OpenActivity extends BaseActivity implements GestureDetector.OnGestureListener {

	private Button btn_install;
	private ImageView imgView_app_pic;
	
	private FlashScreenModel flashScreen;
	private LockerDAO DAO; // DAO

	/**
	 * True only while the splash is shown. While true, touch events go to the gesture detector.
	 */
	private boolean isShowingFlash;
	
	private GestureDetector detector; // 滑动监听
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				start();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets up the image loader that initData uses to display the splash picture.
		Utils.initImageLoader(this);
		setContentView(R.layout.activity_welcome);
	}
	
	/**
	 * 初始化视图
	 */
	@Override
	protected void initView() {
		imgView_app_pic = (ImageView) findViewById(R.id.image_app_pic);
		btn_install = (Button) findViewById(R.id.btn_install);
	}
	
	/**
	 * 安装按钮点击
	 */
	@Override
	protected void initListener() {
		btn_install.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A value of -1 from getAPNType is taken as no network. Either way the click ends
				// with start, so the splash closes whether or not a download began.
				if (Utils.getAPNType(OpenActivity.this) == -1) {
					Toast.makeText(OpenActivity.this, "网络未连接",
							Toast.LENGTH_SHORT).show();
				} else {
					downloadApp();
				}
				start();
			}
		});
	}
	
	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		// The detector reports to this activity's OnGestureListener methods, of which only onFling
		// acts.
		detector = new GestureDetector(this);
		DAO = new LockerDAO(OpenActivity.this);
		flashScreen = DAO.queryShowFlashScreen();
		// 当闪屏存在且符合要求的情况下就显示闪屏
		if (flashScreen != null && flashScreen.showCount > 0) {
			isShowingFlash = true;
			
			MobclickAgent.onEvent(OpenActivity.this, "SP-Show",
					flashScreen.appName);
			// Called each time the splash is shown, before the picture is loaded.
			DAO.updateFlashScreen(flashScreen);
			
			btn_install.setText(flashScreen.name);
			
			// Caches the picture in memory and on disk, decodes it as RGB_565, and fades it in
			// over 1000 ms.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisc(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new FadeInBitmapDisplayer(1000)).build();
			ImageLoader.getInstance().displayImage(
					flashScreen.pic, imgView_app_pic, options);
			handler.sendEmptyMessageDelayed(1, 3000); // 无操作 3 秒后自动进入
		} else {
			// 不符合显示广告要求的情况下直接进入程序
			start();
		}
	}
	
	/**
	 * 开始应用
	 */
	private void start() {
		// Clears the pending timeout so that a click or fling does not lead to a second call of
		// start.
		handler.removeMessages(1); // 点击或滑动后不再自动进入
		// The service is saved as enabled before it is started.
		LockerPreference.getInstance(this).saveServiceEnabled(true);
		startService(new Intent(this, LockerService.class));
		// 判断的主页
		if (LockerPreference.getInstance(this).getMode() == 12) {
			startActivity(new Intent(this, InitGesturePasswordActivity.class));
		} else {
			startActivity(new Intent(this, LockerListActivity.class));
		}
		// Finishing removes the splash from the back stack, so Back does not return to it.
		finish();
		
	}

	/**
	 * 下载App
	 */
	protected void downloadApp() {
		// Only the mounted state of external storage is checked before the download starts.
		boolean sdCardExist = Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			MobclickAgent.onEvent(OpenActivity.this, "SP-Download",
					flashScreen.appName);
			Intent downloadIntent = new Intent(this,
					FlashScreenDownloadService.class);
			// The whole entry is passed as an extra, so FlashScreenModel must be Serializable or
			// Parcelable.
			downloadIntent.putExtra("flashScreen", flashScreen);
			startService(downloadIntent);
		} else {
			Toast.makeText(this, "SD卡未挂载或空间不足，不能下载",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When no splash is shown, touches get the default handling.
		return isShowingFlash?detector.onTouchEvent(event):super.onTouchEvent(event);
	}
	
	@Override
	protected void clearMemory() {
		
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling counts when it moves more than 100 pixels sideways at a horizontal speed above
		// 200 pixels per second. For example, going from x=400 to x=250 at velocityX -600 is a
		// left fling, while an 80 pixel swipe is ignored whatever its speed.
		if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 200) {
			Log.i("MyGesture", "Fling left");
			start();
			finish();
			return true;
		} else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 200) {
			Log.i("MyGesture", "Fling right");
			start();
			finish();
			return true;
		} else {
			// Returning false leaves the fling unhandled.
			return false;
		}
	}
}
