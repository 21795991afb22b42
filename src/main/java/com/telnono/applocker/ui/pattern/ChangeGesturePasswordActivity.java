package com.telnono.applocker.ui.pattern;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telnono.applocker.R;
import com.telnono.applocker.ui.BaseActivity;
import com.telnono.applocker.utils.LockPatternUtils;
import com.telnono.applocker.utils.LockerPreference;
import com.telnono.applocker.view.AnswerQuestionView;
import com.telnono.applocker.view.LockPatternView;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改手势密码：先绘制原图案（忘记密码时答对问题可跳过），再绘制两次新图案并保存
 */
public class ChangeGesturePasswordActivity extends BaseActivity {
	private LockPatternView mLockPatternView;
	private TextView mForget;
	private AnswerQuestionView mAnswerQuestionView;
	/** 原图案是否已通过校验 */
	private boolean mOldPatternPassed = false;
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
			if (!mOldPatternPassed) {
				if (new LockPatternUtils(ChangeGesturePasswordActivity.this).checkPattern(pattern)) {
					newPattern();
				} else {
					mHeaderText.setText("原手势密码错误，请重试");
					mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
					postClearPatternRunnable();
				}
			} else if (mUiStage == Stage.NeedToConfirm || mUiStage == Stage.ConfirmWrong) {
				if (mChosenPattern.equals(pattern)) {
					new LockPatternUtils(ChangeGesturePasswordActivity.this).saveLockPattern(mChosenPattern);
					Toast.makeText(ChangeGesturePasswordActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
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

	/** 原图案通过（或答对密保问题）后，开始设置新图案 */
	private void newPattern() {
		mOldPatternPassed = true;
		mForget.setVisibility(View.GONE);
		updateStage(Stage.Introduction);
	}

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
			postClearPatternRunnable();
		} else {
			mLockPatternView.clearPattern();
		}
	}

	private void postClearPatternRunnable() {
		mLockPatternView.removeCallbacks(mClearPatternRunnable);
		mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_change);
	}

	@Override
	protected void initView() {
		mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_change_lockview);
		mHeaderText = (TextView) findViewById(R.id.gesturepwd_change_text);
		mForget = (TextView) findViewById(R.id.tv_forget_pwd);
		mLockPatternView.setTactileFeedbackEnabled(LockerPreference
				.getInstance(this).isShakeFeedBack());
		mAnswerQuestionView = new AnswerQuestionView(this);
	}

	@Override
	protected void initListener() {
		mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
		mForget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAnswerQuestionView.showDialog();
			}
		});
		mAnswerQuestionView.setOnCorrectListener(new AnswerQuestionView.OnCorrectListener() {

			@Override
			public void OnCorrect() {
				newPattern();
			}
		});
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void clearMemory() {
	}
}
