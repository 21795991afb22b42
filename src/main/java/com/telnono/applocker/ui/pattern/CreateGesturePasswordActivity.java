package com.telnono.applocker.ui.pattern;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.telnono.applocker.R;
import com.telnono.applocker.ui.BaseActivity;
import com.telnono.applocker.utils.LockPatternUtils;
import com.telnono.applocker.utils.LockerPreference;
import com.telnono.applocker.view.LockPatternView;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置新的手势密码（选择图案锁方式时，或忘记密码答对问题后）：绘制两次一致即保存，返回结果 1
 */
public class CreateGesturePasswordActivity extends BaseActivity {
	private LockPatternView mLockPatternView;
	protected List<LockPatternView.Cell> mChosenPattern = null;
	protected TextView mHeaderText;
	private Stage mUiStage = Stage.Introduction;
	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
		}
	};
	protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

		public void onPatternStart() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			mHeaderText.setText(R.string.lockpattern_recording_inprogress);
		}

		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (mUiStage == Stage.NeedToConfirm || mUiStage == Stage.ConfirmWrong) {
				if (mChosenPattern.equals(pattern)) {
					new LockPatternUtils(CreateGesturePasswordActivity.this).saveLockPattern(mChosenPattern);
					Toast.makeText(CreateGesturePasswordActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
					setResult(1);
					finish();
				} else {
					updateStage(Stage.ConfirmWrong);
				}
			} else if (pattern.size() < 4) {
				updateStage(Stage.ChoiceTooShort);
			} else {
				mChosenPattern = new ArrayList<LockPatternView.Cell>(pattern);
				updateStage(Stage.NeedToConfirm);
			}
		}

		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}
	};

	private void updateStage(Stage stage) {
		mUiStage = stage;
		if (stage == Stage.ChoiceTooShort) {
			mHeaderText.setText(getResources().getString(stage.headerMessage, 4));
		} else {
			mHeaderText.setText(stage.headerMessage);
		}
		mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
		if (stage == Stage.ChoiceTooShort || stage == Stage.ConfirmWrong) {
			mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
		} else {
			mLockPatternView.clearPattern();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_create);
	}

	@Override
	protected void initView() {
		mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
		mHeaderText = (TextView) findViewById(R.id.gesturepwd_create_text);
		mLockPatternView.setTactileFeedbackEnabled(LockerPreference
				.getInstance(this).isShakeFeedBack());
	}

	@Override
	protected void initListener() {
		mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void clearMemory() {
	}
}
