/*
 * Puts a check of the stored pattern in front of the create flow it inherits. Until the old
 * pattern is drawn correctly, or the security question is answered through AnswerQuestionView,
 * each drawing is compared with the saved one. After that, newPattern switches on
 * mOldPatternPassed and hands every drawing to the two-draw create logic. Saving then shows its
 * own toast and closes the activity without setting the result code.
 */
package com.telnono.applocker.ui.pattern;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telnono.applocker.R;
import com.telnono.applocker.utils.LockPatternUtils;
import com.telnono.applocker.view.AnswerQuestionView;
import com.telnono.applocker.view.LockPatternView;

import java.util.List;

/**
 * 修改手势密码：先绘制原图案（忘记密码时答对问题可跳过），再绘制两次新图案并保存
 */
public class ChangeGesturePasswordActivity extends CreateGesturePasswordActivity {
	private TextView mForget;
	private AnswerQuestionView mAnswerQuestionView;
	/** 原图案是否已通过校验 */
	private boolean mOldPatternPassed = false;

	public ChangeGesturePasswordActivity() {
		super(R.layout.activity_gesture_change, R.id.gesturepwd_change_lockview, R.id.gesturepwd_change_text);
	}

	@Override
	protected void onPatternDetected(List<LockPatternView.Cell> pattern) {
		// Once the gate is passed, every later drawing goes to the create stages, so a wrong
		// confirmation never sends the user back to the old-pattern check.
		if (mOldPatternPassed) {
			super.onPatternDetected(pattern);
		} else if (new LockPatternUtils(this).checkPattern(pattern)) {
			newPattern();
		} else {
			// The stage stays unchanged, so the next drawing is checked against the old pattern
			// again; the drawing is shown in Wrong mode and cleared after 2000 ms.
			mHeaderText.setText("原手势密码错误，请重试");
			mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			postClearPatternRunnable();
		}
	}

	/**
	 * Replaces the parent's success path, so no result code 1 is set here.
	 */
	@Override
	protected void onPatternSaved() {
		Toast.makeText(this, "修改密码成功", Toast.LENGTH_SHORT).show();
		finish();
	}

	/** 原图案通过（或答对密保问题）后，开始设置新图案 */
	private void newPattern() {
		mOldPatternPassed = true;
		mForget.setVisibility(View.GONE);
		// Moving to Introduction also clears the drawing on screen, because updateStage clears it
		// for every stage except ChoiceTooShort and ConfirmWrong.
		updateStage(Stage.Introduction);
	}

	@Override
	protected void initView() {
		// The parent's initView must run first, since it fills mLockPatternView and mHeaderText,
		// which this screen uses.
		super.initView();
		mForget = (TextView) findViewById(R.id.tv_forget_pwd);
		mAnswerQuestionView = new AnswerQuestionView(this);
	}

	@Override
	protected void initListener() {
		super.initListener();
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
}
