/*
 * Shows a four-digit keypad over a locked app's icon and name and checks the digits through
 * Utils.checkTime. initData reads the locked package from the intent extras and picks the
 * background from the saved theme. Each key press goes through onClick into setPassword, which
 * fills four slots and checks the code once the last is filled. A correct code either broadcasts a
 * block-success action and closes, or goes through startApp. A wrong one shows a toast and clears
 * the slots shortly after. The forgot link opens a question dialog leading to TimeTestActivity.
 */
package com.telnono.applocker.ui.time;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnono.applocker.R;
import com.telnono.applocker.model.LockerLocalTheme;
import com.telnono.applocker.model.LockerTheme;
import com.telnono.applocker.ui.BaseActivity;
import com.telnono.applocker.utils.LockerPreference;
import com.telnono.applocker.utils.Utils;
import com.telnono.applocker.view.AnswerQuestionView;
import com.telnono.applocker.view.KeyButton;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class TimeBlockActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mIvIcon, mPassword1, mPassword2, mPassword3, mPassword4;
	private TextView mTvLabel, mTvForget;
	private Drawable mPasswordDrawable, mNonePasswordDrawable;
	private String pwd;
	private String num1, num2, num3, num4;
	private KeyButton mKey0, mKey1, mKey2, mKey3, mKey4, mKey5, mKey6, mKey7,
			mKey8, mKey9, mKeyDelete;
	private AnswerQuestionView mAnswerQuestionView;

	private FrameLayout flTime;

	private RelativeLayout rlTimeCover;

	private String mPackageName;
	private Bundle mBundle;
	/**
	 * Failed attempts for this activity instance. It is only ever incremented here, so after five
	 * misses every further miss shows the stronger toast.
	 */
	private int wrongCount = 0;
	/**
	 * Set just before startApp after a correct code; if the window regains focus afterwards,
	 * onWindowFocusChanged calls startApp again.
	 */
	private boolean isDialogShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_block);
		MobclickAgent.onEvent(this, "Locker_Show", "神指应用锁拦截次数");

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && isDialogShow) {
			startApp();
		}
	}

	// Clears the entered digits after a wrong password
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Overriding dispatchMessage instead of handleMessage means any message, whatever its what
		// value, resets all four slots and their dots.
		@Override
		public void dispatchMessage(Message msg) {
			num1 = "";
			num2 = "";
			num3 = "";
			num4 = "";
			mPassword1.setImageDrawable(mNonePasswordDrawable);
			mPassword2.setImageDrawable(mNonePasswordDrawable);
			mPassword3.setImageDrawable(mNonePasswordDrawable);
			mPassword4.setImageDrawable(mNonePasswordDrawable);
		}
	};

	@Override
	protected void initView() {
		mIvIcon = (ImageView) findViewById(R.id.iv_icon);
		mTvLabel = (TextView) findViewById(R.id.tv_label);
		mTvForget = (TextView) findViewById(R.id.tv_forget_pwd);
		mPasswordDrawable = getResources().getDrawable(
				R.drawable.locker_pwd_have);
		mNonePasswordDrawable = getResources().getDrawable(
				R.drawable.locker_pwd_none);
		mPassword1 = (ImageView) findViewById(R.id.pwd_1);
		mPassword2 = (ImageView) findViewById(R.id.pwd_2);
		mPassword3 = (ImageView) findViewById(R.id.pwd_3);
		mPassword4 = (ImageView) findViewById(R.id.pwd_4);
		mKey0 = (KeyButton) findViewById(R.id.key_0);
		mKey1 = (KeyButton) findViewById(R.id.key_1);
		mKey2 = (KeyButton) findViewById(R.id.key_2);
		mKey3 = (KeyButton) findViewById(R.id.key_3);
		mKey4 = (KeyButton) findViewById(R.id.key_4);
		mKey5 = (KeyButton) findViewById(R.id.key_5);
		mKey6 = (KeyButton) findViewById(R.id.key_6);
		mKey7 = (KeyButton) findViewById(R.id.key_7);
		mKey8 = (KeyButton) findViewById(R.id.key_8);
		mKey9 = (KeyButton) findViewById(R.id.key_9);
		mKeyDelete = (KeyButton) findViewById(R.id.key_delete);
		mAnswerQuestionView = new AnswerQuestionView(this);
		flTime = (FrameLayout) findViewById(R.id.flTime);
		rlTimeCover = (RelativeLayout) findViewById(R.id.rlTimeCover);
	}

	@Override
	protected void initListener() {
		mTvForget.setOnClickListener(this);
		mKey0.setOnClickListener(this);
		mKey1.setOnClickListener(this);
		mKey2.setOnClickListener(this);
		mKey3.setOnClickListener(this);
		mKey4.setOnClickListener(this);
		mKey5.setOnClickListener(this);
		mKey6.setOnClickListener(this);
		mKey7.setOnClickListener(this);
		mKey8.setOnClickListener(this);
		mKey9.setOnClickListener(this);
		mKeyDelete.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Any failure while reading the extras or looking up the package is caught and printed,
		// leaving the icon and label unset while the keypad still works.
		try {
			mBundle = getIntent().getExtras();
			mPackageName = (String) mBundle.get("locked package name");
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					mPackageName, 0);
			mIvIcon.setImageDrawable(packageInfo.applicationInfo
					.loadIcon(getPackageManager()));
			mTvLabel.setText(packageInfo.applicationInfo
					.loadLabel(getPackageManager()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		num1 = "";
		num2 = "";
		num3 = "";
		num4 = "";
		pwd = "";

		// The saved theme value 999 selects a locally stored image and shows the cover layer. A
		// null result, or running out of memory while building the bitmap, falls back to the plain
		// main background color.
		if (LockerPreference.getInstance(this).getTheme() == 999) {
			rlTimeCover.setVisibility(View.VISIBLE);
			try {
				LockerLocalTheme l = Utils.getDisplayLocalTheme(LockerPreference.getInstance(this).getLocalThemeName());
				flTime.setBackgroundDrawable(new BitmapDrawable(
						getResources(), l.bitmap));
			} catch (NullPointerException e) {
				flTime.setBackgroundColor(getResources().getColor(R.color.mainbg));
			} catch (OutOfMemoryError e) {
				Toast.makeText(this, "内存不足！请清理内存后重试或选择另一张主题！", Toast.LENGTH_SHORT).show();
				flTime.setBackgroundColor(getResources().getColor(R.color.mainbg));
			}
		} else {
			rlTimeCover.setVisibility(View.GONE);
			List<LockerTheme> list = Utils.getThemes();
			// Every theme whose id equals the saved one is applied; for id 100 its res is used as
			// a color, for any other id as a drawable resource.
			for (LockerTheme t : list) {
				if (LockerPreference.getInstance(this).getTheme() == t.id) {
					if (LockerPreference.getInstance(this).getTheme() == 100) {
						flTime.setBackgroundColor(getResources().getColor(t.res));
					} else {
						flTime.setBackgroundResource(t.res);
					}
				}
			}
		}

	}

	/**
	 * Puts the digit into the first empty slot, so keys 1, 2, 3, 4 give pwd "1234". Once the
	 * fourth slot is filled every call re-checks the full code, and a press made while all four
	 * are full changes no slot but repeats the check.
	 */
	protected void setPassword(String num) {
		if (num1.equalsIgnoreCase("")) {
			num1 = num;
			mPassword1.setImageDrawable(mPasswordDrawable);
		} else if (num2.equalsIgnoreCase("")) {
			num2 = num;
			mPassword2.setImageDrawable(mPasswordDrawable);
		} else if (num3.equalsIgnoreCase("")) {
			num3 = num;
			mPassword3.setImageDrawable(mPasswordDrawable);
		} else if (num4.equalsIgnoreCase("")) {
			num4 = num;
			mPassword4.setImageDrawable(mPasswordDrawable);
		}

		if (!num4.equalsIgnoreCase("")) {
			pwd = num1 + num2 + num3 + num4;

			if (Utils.checkTime(TimeBlockActivity.this, pwd)) {

				// When the NotificationAsk extra is true, only the block-success broadcast is
				// sent; otherwise the package is released through startApp.
				if (getIntent().getBooleanExtra("NotificationAsk", false)) {
					sendBroadcast(new Intent("com.telnono.action.blocksuccess"));
					finish();
				} else {
					isDialogShow = true;
					startApp();
				}
			} else {
				wrongCount++;
				if (wrongCount >= 5) {
					Toast.makeText(this, "多次输入密码错误，请选择忘记密码", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(TimeBlockActivity.this, "密码错误，请重新输入",
							Toast.LENGTH_SHORT).show();
				}
				// The slots are cleared 100 ms later through mHandler rather than at once, so the
				// fourth dot briefly shows as filled.
				mHandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	}

	/**
	 * Broadcasts the passed action carrying the locked package name read from the intent. When the
	 * saved type is 1 it also stores the lock flag as false, then it closes.
	 */
	private void startApp() {

		sendBroadcast(new Intent()
				.setAction("com.telnono.flashlight.applicationpassed")
				.putExtra(
						"com.telnono.flashlight.extra.package.name",
						getIntent().getStringExtra("locked package name")));

		switch (LockerPreference.getInstance(TimeBlockActivity.this).getType()) {
		case 1:
			LockerPreference.getInstance(TimeBlockActivity.this).saveLock(false);
			break;
		default:
			break;
		}

		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.key_0:
			setPassword("0");
			break;
		case R.id.key_1:
			setPassword("1");
			break;
		case R.id.key_2:
			setPassword("2");
			break;
		case R.id.key_3:
			setPassword("3");
			break;
		case R.id.key_4:
			setPassword("4");
			break;
		case R.id.key_5:
			setPassword("5");
			break;
		case R.id.key_6:
			setPassword("6");
			break;
		case R.id.key_7:
			setPassword("7");
			break;
		case R.id.key_8:
			setPassword("8");
			break;
		case R.id.key_9:
			setPassword("9");
			break;
		case R.id.key_delete:
			// Delete empties the last filled slot, checking from the fourth back to the first;
			// with all slots empty it does nothing.
			if (!num4.equalsIgnoreCase("")) {
				mPassword4.setImageDrawable(mNonePasswordDrawable);
				num4 = "";
				return;
			}
			if (!num3.equalsIgnoreCase("")) {
				mPassword3.setImageDrawable(mNonePasswordDrawable);
				num3 = "";
				return;
			}
			if (!num2.equalsIgnoreCase("")) {
				mPassword2.setImageDrawable(mNonePasswordDrawable);
				num2 = "";
				return;
			}
			if (!num1.equalsIgnoreCase("")) {
				mPassword1.setImageDrawable(mNonePasswordDrawable);
				num1 = "";
				return;
			}
			break;
		case R.id.tv_forget_pwd:
			// The listener is set again on every tap before the dialog is shown. A correct answer
			// opens TimeTestActivity marked as coming from "Block", while this screen stays open.
			mAnswerQuestionView.setOnCorrectListener(new AnswerQuestionView.OnCorrectListener() {

				@Override
				public void OnCorrect() {
					Intent intent = new Intent(TimeBlockActivity.this,
							TimeTestActivity.class);
					intent.putExtra("FromActivity", "Block");
					startActivity(intent);
				}
			});
			mAnswerQuestionView.showDialog();
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Back goes to the home screen and finishes, so it never returns the user to the locked
		// app.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_HOME)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void clearMemory() {

	}
}
