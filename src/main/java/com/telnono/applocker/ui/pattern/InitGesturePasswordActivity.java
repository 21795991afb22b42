/*
 * Guides the user through drawing a new unlock pattern twice and then setting a security question
 * before the pattern is stored. Pattern events from the view drive a small state machine held in
 * mUiStage. updateStage refreshes the header, the input state and the display mode for each step.
 * A confirmed match opens the question dialog, whose submit callback saves the pattern, question,
 * answer and launch settings, then opens the locker list and closes this screen.
 */
package com.telnono.applocker.ui.pattern;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.telnono.applocker.R;
import com.telnono.applocker.ui.BaseActivity;
import com.telnono.applocker.ui.LockerListActivity;
import com.telnono.applocker.utils.LockPatternUtils;
import com.telnono.applocker.utils.LockerPreference;
import com.telnono.applocker.view.LockPatternView;
import com.telnono.applocker.view.SafeQuestionView;

import java.util.ArrayList;
import java.util.List;

public class InitGesturePasswordActivity extends BaseActivity {
	private LockPatternView mLockPatternView;
	private Toast mToast;
	private String mQuestion;
	private String mAnswer;
	private SafeQuestionView mQuestionView;

	/**
	 * The first accepted pattern, kept until the question dialog is submitted; it stays null until
	 * a drawing of at least four cells has been made.
	 */
	protected List<LockPatternView.Cell> mChosenPattern = null;
	protected TextView mHeaderText;
	private Stage mUiStage = Stage.Introduction;
	/**
	 * Posted with a delay after a rejected drawing, so the pattern stays visible in the wrong
	 * style briefly before the view is emptied.
	 */
	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
		}
	};
	protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

		public void onPatternStart() {
			// Cancels any pending delayed clear so it cannot wipe the pattern the user has just
			// started drawing.
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			patternInProgress();
		}

		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (pattern == null) {
				return;
			}
			// In the confirm steps the new drawing is compared with the stored one. List.equals
			// matches element by element in order, so the same cells drawn in a different order
			// are a mismatch. A mismatch keeps the first pattern for another try.
			if (mUiStage == Stage.NeedToConfirm
					|| mUiStage == Stage.ConfirmWrong) {
				if (mChosenPattern == null) {
					throw new IllegalStateException(
							"null chosen pattern in stage 'need to confirm");
				}
				if (mChosenPattern.equals(pattern)) {
					mQuestionView.showDialog();
				} else {
					updateStage(Stage.ConfirmWrong);
				}
			} else if (mUiStage == Stage.Introduction
					|| mUiStage == Stage.ChoiceTooShort) {
				// The minimum of four cells here must match the 4 formatted into the too-short
				// header in updateStage. For example, a three-cell drawing moves to ChoiceTooShort
				// and the user draws again.
				if (pattern.size() < 4) {
					updateStage(Stage.ChoiceTooShort);
				} else {
					mChosenPattern = new ArrayList<LockPatternView.Cell>(
							pattern);
					updateStage(Stage.NeedToConfirm);
				}
			} else {
				throw new IllegalStateException("Unexpected stage "
						+ mUiStage + " when " + "entering the pattern.");
			}
		}

		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

		}

		private void patternInProgress() {
			mHeaderText.setText(R.string.lockpattern_recording_inprogress);
		}
	};

	private void showToast(CharSequence message) {
		if (null == mToast) {
			mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(message);
		}
		mToast.show();

	}

	private void updatePreviewViews() {
		if (mChosenPattern != null) {
			Log.i("way", "pattern chosen"); // 不记录手势本身

		}

	}

	/**
	 * Applies a step: sets the header, enables or disables drawing and resets to the normal
	 * display mode. The switch then overrides that mode for the two error steps, which show the
	 * pattern as wrong and schedule its clearing.
	 */
	private void updateStage(Stage stage) {
		mUiStage = stage;
		if (stage == Stage.ChoiceTooShort) {
			mHeaderText.setText(getResources().getString(stage.headerMessage,
					4));
		} else {
			mHeaderText.setText(stage.headerMessage);
		}
		if (stage.patternEnabled) {
			mLockPatternView.enableInput();
		} else {
			mLockPatternView.disableInput();
		}

		mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);

		switch (mUiStage) {
		case Introduction:
			mLockPatternView.clearPattern();
			break;
		case ChoiceTooShort:
			mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			postClearPatternRunnable();
			break;
		case NeedToConfirm:
			mLockPatternView.clearPattern();
			updatePreviewViews();
			break;
		case ConfirmWrong:
			mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			postClearPatternRunnable();
			break;
		default:
			break;
		}
	}

	/**
	 * Removing first keeps at most one pending clear, so repeated errors restart the two-second
	 * wait instead of stacking.
	 */
	private void postClearPatternRunnable() {
		mLockPatternView.removeCallbacks(mClearPatternRunnable);
		mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_init);
	}

	@Override
	protected void initView() {
		mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_init_lockview);
		mHeaderText = (TextView) findViewById(R.id.gesturepwd_init_text);
		mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
		mLockPatternView.setTactileFeedbackEnabled(LockerPreference
				.getInstance(this).isShakeFeedBack());
		mQuestionView = new SafeQuestionView(this);

	}

	@Override
	protected void initListener() {
		// Relies on initView having already created mQuestionView.
		mQuestionView.setOnSubmitListener(new SafeQuestionView.OnSubmitListener() {

			@Override
			public void OnSubmit(String question, String answer) {
				mQuestion = question;
				mAnswer = answer;
				LockPatternUtils mUtil = new LockPatternUtils(
						InitGesturePasswordActivity.this);
				mUtil.saveLockPattern(mChosenPattern);
				LockerPreference.getInstance(InitGesturePasswordActivity.this)
						.saveQuestion(mQuestion);
				LockerPreference.getInstance(InitGesturePasswordActivity.this)
						.saveAnswer(mAnswer);
				LockerPreference.getInstance(InitGesturePasswordActivity.this)
						.saveLaunch(true);
				LockerPreference.getInstance(InitGesturePasswordActivity.this)
						.saveMode(11);
				showToast("设置成功，请牢记问题答案！");
				startActivity(new Intent(InitGesturePasswordActivity.this,
						LockerListActivity.class));
				finish();
			}

			@Override
			public void OnCancel() {
				// Cancelling skips every save, so the chosen pattern and answers from this screen
				// are not kept.
				finish();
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
