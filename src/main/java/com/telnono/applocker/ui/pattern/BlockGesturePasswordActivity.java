/*
 * Shows a pattern lock screen in front of a locked app, with that app's icon, name and themed
 * background, and checks the drawn pattern against LockPatternUtils. Pattern events from
 * mChooseNewLockPatternListener drive everything. A correct pattern either broadcasts success and
 * finishes (notification mode) or calls startApp. Wrong patterns of four or more cells raise a
 * shared failure counter, and five of them post attemptLockout, which disables input for a
 * 30-second CountDownTimer. The timer's onFinish resets that counter. onDestroy removes the
 * pending lockout and cancels the timer so neither touches views after the screen is gone.
 */
package com.telnono.applocker.ui.pattern;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnono.applocker.R;
import com.telnono.applocker.model.LockerLocalTheme;
import com.telnono.applocker.model.LockerTheme;
import com.telnono.applocker.ui.BaseActivity;
import com.telnono.applocker.utils.LockPatternUtils;
import com.telnono.applocker.utils.LockerPreference;
import com.telnono.applocker.utils.Utils;
import com.telnono.applocker.view.AnswerQuestionView;
import com.telnono.applocker.view.LockPatternView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BlockGesturePasswordActivity extends BaseActivity {

	private LockPatternView mLockPatternView;
	private TextView mHeadTextView;

	private FrameLayout flPattern;
	/**
	 * Counts only wrong patterns of at least four cells; attemptLockout's timer is the only place
	 * that sets it back to zero.
	 */
	private int mFailedPatternAttemptsSinceLastTimeout = 0;
	private CountDownTimer mCountdownTimer = null;
	private Handler mHandler = new Handler();
	private Animation mShakeAnim;

	private TextView mForget;
	private AnswerQuestionView mAnswerQuestionView;
	private RelativeLayout rlPatternCover;
	private Toast mToast;
	/**
	 * Reuses one Toast, so a new message replaces the text on screen instead of queuing another
	 * toast behind it.
	 */
	private void showToast(CharSequence message) {
        if (this.mToast == null) {
            this.mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            this.mToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            this.mToast.setText(message);
        }
        this.mToast.show();
    }
	private ImageView mAppIcon;
	private TextView mAppName;
	private String mPackageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_block);
		// Records one analytics event each time the lock screen is created.
		MobclickAgent.onEvent(this, "Locker_Show", "神指应用锁拦截次数");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Once a correct pattern has set isDialogShow, regaining focus calls startApp again, so
		// the pass broadcast is repeated and the activity finishes even if the first finish was
		// interrupted.
		if (hasFocus)
			if (isDialogShow)
				startApp();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without these two steps a pending lockout or a running timer could fire after
        // destruction and touch views that are gone.
        mHandler.removeCallbacks(attemptLockout);
        if (this.mCountdownTimer != null) {
            this.mCountdownTimer.cancel();
        }
    }

	@Override
	protected void initView() {
		flPattern = (FrameLayout) findViewById(R.id.flPattern);
		rlPatternCover = (RelativeLayout) findViewById(R.id.rlPatternCover);
		mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
		mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
		mLockPatternView.setTactileFeedbackEnabled(LockerPreference
				.getInstance(this).isShakeFeedBack());
		mHeadTextView = (TextView) findViewById(R.id.gesturepwd_unlock_text);

		mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);

		mForget = (TextView) findViewById(R.id.tv_forget_pwd);
		
		mAppIcon = (ImageView) findViewById(R.id.iv_icon);
		mAppName = (TextView) findViewById(R.id.tv_label);
		
		// The forgot-password dialog is built once here and only shown from the click listener in
		// initListener.
		mAnswerQuestionView = new AnswerQuestionView(this);
	}

	@Override
	protected void initListener() {
		mForget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The listener is set again on each click; a correctly answered question opens
				// CreateGesturePasswordActivity so a new pattern can be set.
				mAnswerQuestionView
						.setOnCorrectListener(new AnswerQuestionView.OnCorrectListener() {

							@Override
							public void OnCorrect() {
								BlockGesturePasswordActivity.this
										.startActivity(new Intent(
												BlockGesturePasswordActivity.this,
												CreateGesturePasswordActivity.class));
							}
						});
				mAnswerQuestionView.showDialog();
			}
		});
	}

	@Override
	protected void initData() {

		try {
			// The locked app's icon and label are shown only when this extra is present. An
			// unknown package name is caught and only logged, which leaves the views as the layout
			// defines them.
			mPackageName = getIntent().getStringExtra("locked package name");
			if (mPackageName !=null) {
				PackageInfo pi = getPackageManager().getPackageInfo(mPackageName, 0);
				mAppIcon.setImageDrawable(pi.applicationInfo.loadIcon(getPackageManager()));
				mAppName.setText(pi.applicationInfo.loadLabel(getPackageManager()));
				mAppIcon.setVisibility(View.VISIBLE);
				mAppName.setVisibility(View.VISIBLE);
				
			}else {
				mAppIcon.setVisibility(View.GONE);
				mAppName.setVisibility(View.GONE);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Theme 999 means a local image theme. If loading it throws a NullPointerException or runs
		// out of memory, the plain mainbg color is used instead.
		if (LockerPreference.getInstance(this).getTheme() == 999) {
			rlPatternCover.setVisibility(View.VISIBLE);
			try {
				LockerLocalTheme theme = Utils.getDisplayLocalTheme(LockerPreference.getInstance(this).getLocalThemeName());
				flPattern.setBackgroundDrawable(new BitmapDrawable(getResources(), theme.bitmap));
			} catch (NullPointerException e) {
				flPattern.setBackgroundColor(this.getResources().getColor(R.color.mainbg));
			} catch (OutOfMemoryError e) {
				showToast("内存不足！请清理内存后重试或选择另一张主题！");
				flPattern.setBackgroundColor(this.getResources().getColor(R.color.mainbg));
			}
		} else {
			
			rlPatternCover.setVisibility(View.GONE);
		List<LockerTheme> themes = Utils.getThemes();
        for (LockerTheme theme : themes) {
            if (LockerPreference.getInstance(this).getTheme() == theme.id) {
                // For theme 100 the theme's res is applied as a color, and for every other
                // matching id it is applied as a drawable background.
                if (LockerPreference.getInstance(this).getTheme() == 100) {
                    flPattern.setBackgroundColor(this.getResources().getColor(theme.res));
                } else {
                    flPattern.setBackgroundResource(theme.res);
                }
            }
        }
		}

	}
	
	  @Override
	  public void onBackPressed()
	  {
	    // Back opens the home screen rather than returning to the locked app, and finishes this
	    // screen.
	    Intent intent = new Intent();
	    intent.setAction(Intent.ACTION_MAIN).
	      addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(intent);
	    finish();
	  }
	@Override
	protected void clearMemory() {
	}

	private boolean isDialogShow;

	protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

		@Override
		public void onPatternStart() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			patternInProgress();
		}

		@Override
		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (pattern != null) {

				// A null pattern is ignored entirely. A correct one in notification mode only
				// broadcasts success and finishes, without calling startApp.
				if (new LockPatternUtils(BlockGesturePasswordActivity.this).checkPattern(pattern)) {

					if (getIntent().getBooleanExtra("NotificationAsk", false)) {
						sendBroadcast(new Intent(
								"com.telnono.action.blocksuccess"));
						finish();
					} else {
						isDialogShow = true;
						startApp();
					}
				} else {
					mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
					// Shorter patterns show a hint and do not count as attempts. For example, the
					// fifth wrong pattern of four or more cells gives retry 0, which shows the
					// final toast before the lockout below.
					if (pattern.size() >= 4) {
						mFailedPatternAttemptsSinceLastTimeout++;
						int retry = 5 - mFailedPatternAttemptsSinceLastTimeout;
						if (retry >= 0) {
							if (retry == 0)
								showToast("全错啦，请选择忘记密码吧");
							mHeadTextView.setText("绘制错啦，请重试");
							mHeadTextView.setTextColor(Color.RED);
							mHeadTextView.startAnimation(mShakeAnim);
						}
					} else {
						showToast("必须连接4个点才有效");
					}

					if (mFailedPatternAttemptsSinceLastTimeout >= 5) {
						// Too many failures: lock input for a while
						mHandler.removeCallbacks(attemptLockout);
						// Any earlier pending lockout is removed first so repeated failures
						// schedule only one lockout 2 seconds later.
						mHandler.postDelayed(attemptLockout, 2000L);
					} else {
						// 2s后
						mLockPatternView.postDelayed(mClearPatternRunnable, 2000L);
					}
				}
			}

		}

		@Override
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}

		private void patternInProgress() {
		}
	};

	/**
	 * Restores the prompt text and color and clears the drawn cells, undoing the wrong-pattern
	 * display.
	 */
	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			mHeadTextView.setText("请绘制手势密码");
			mHeadTextView.setTextColor(Color.WHITE);
			mLockPatternView.clearPattern();
		}
	};

	Runnable attemptLockout = new Runnable() {
		@Override
		public void run() {
			mLockPatternView.clearPattern();
			mLockPatternView.setEnabled(false);
			// The first tick arrives at about 30001 ms left, giving 30 - 1 = 29 seconds shown.
			// Once fewer than 2000 ms remain the count reaches 0 and the normal prompt returns.
			// Input is re-enabled only in onFinish.
			mCountdownTimer = new CountDownTimer(30001L, 1000L) {
				public void onTick(long millisUntilFinished) {
					int secondsRemaining = (int) (millisUntilFinished / 1000L) - 1;
					if (secondsRemaining > 0) {
						mHeadTextView.setText(secondsRemaining + " 秒后重试");
					} else {
						mHeadTextView.setText("请绘制手势密码");
						mHeadTextView.setTextColor(Color.WHITE);
					}
				}

				public void onFinish() {
					mLockPatternView.setEnabled(true);
					mFailedPatternAttemptsSinceLastTimeout = 0;
				}
			}.start();
		}
	};

	private void startApp() {
		// Broadcasts the locked package name so the receiver can let that app through, then
		// finishes this screen.
		sendBroadcast(new Intent()
		.setAction("com.telnono.flashlight.applicationpassed")
		.putExtra("com.telnono.flashlight.extra.package.name",
				getIntent().getStringExtra("locked package name")));
		// Only type 1 changes state here, by saving the lock as false. Types 2 and 3 just finish.
		switch (LockerPreference.getInstance(this).getType()) {
		case 1:
		LockerPreference.getInstance(this).saveLock(false);
		break;
		case 2:
		break;
		case 3:
		break;
		}
		finish();
	}
}
