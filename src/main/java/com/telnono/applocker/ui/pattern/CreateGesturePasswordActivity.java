/*
 * Records a new gesture pattern in two passes and saves it through LockPatternUtils. The view's
 * listener forwards each finished drawing to onPatternDetected, which moves mUiStage from
 * Introduction to NeedToConfirm, or to ChoiceTooShort when fewer than 4 cells are drawn. A
 * matching second drawing is saved and onPatternSaved runs; a mismatch sets ConfirmWrong and keeps
 * the first drawing. updateStage keeps the header text, the display mode and the delayed clear
 * consistent. Subclasses pass their own layout and view ids and override onPatternDetected and
 * onPatternSaved.
 */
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
	private final int mLayout, mLockViewId, mHeaderTextId;
	protected LockPatternView mLockPatternView;
	protected List<LockPatternView.Cell> mChosenPattern = null;
	protected TextView mHeaderText;
	private Stage mUiStage = Stage.Introduction;
	/**
	 * Posted on the pattern view 2000 ms after an error, so a wrong drawing stays visible briefly
	 * before it is wiped.
	 */
	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
		}
	};
	/**
	 * Starting or clearing a drawing cancels any pending delayed clear, so a new stroke is never
	 * wiped partway through.
	 */
	protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

		public void onPatternStart() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			mHeaderText.setText(R.string.lockpattern_recording_inprogress);
		}

		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			CreateGesturePasswordActivity.this.onPatternDetected(pattern);
		}

		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}
	};

	/** 绘制完成：第一次至少 4 个点，第二次一致即保存 */
	protected void onPatternDetected(List<LockPatternView.Cell> pattern) {
		// ConfirmWrong is treated like NeedToConfirm, so after a mismatch the user can keep trying
		// against the same first drawing without starting over.
		if (mUiStage == Stage.NeedToConfirm || mUiStage == Stage.ConfirmWrong) {
			// Compares the two lists element by element in order; the same cells drawn in a
			// different order do not match.
			if (mChosenPattern.equals(pattern)) {
				new LockPatternUtils(this).saveLockPattern(mChosenPattern);
				onPatternSaved();
			} else {
				updateStage(Stage.ConfirmWrong);
			}
		} else if (pattern.size() < 4) {
			updateStage(Stage.ChoiceTooShort);
		} else {
			// The list is copied so the confirmation compares against a snapshot, unaffected by
			// later changes to the list the view passed in. Example: a 5-cell drawing is stored
			// and the stage becomes NeedToConfirm; a 3-cell drawing would instead give
			// ChoiceTooShort.
			mChosenPattern = new ArrayList<LockPatternView.Cell>(pattern);
			updateStage(Stage.NeedToConfirm);
		}
	}

	/** 新图案已保存 */
	protected void onPatternSaved() {
		Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
		setResult(1);
		finish();
	}

	protected void updateStage(Stage stage) {
		mUiStage = stage;
		if (stage == Stage.ChoiceTooShort) {
			// The ChoiceTooShort message is a format string filled with the minimum of 4 cells.
			mHeaderText.setText(getResources().getString(stage.headerMessage, 4));
		} else {
			mHeaderText.setText(stage.headerMessage);
		}
		// The display is reset to Correct first, so a Wrong mode left from an earlier error never
		// carries into a normal stage.
		mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
		if (stage == Stage.ChoiceTooShort || stage == Stage.ConfirmWrong) {
			mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			postClearPatternRunnable();
		} else {
			mLockPatternView.clearPattern();
		}
	}

	protected void postClearPatternRunnable() {
		mLockPatternView.removeCallbacks(mClearPatternRunnable);
		// Any earlier pending clear is removed first, so repeated errors restart the 2000 ms delay
		// instead of stacking clears.
		mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
	}

	/**
	 * The activity is built by the framework through this no-argument constructor, which supplies
	 * the create screen's layout and ids.
	 */
	public CreateGesturePasswordActivity() {
		this(R.layout.activity_gesture_create, R.id.gesturepwd_create_lockview, R.id.gesturepwd_create_text);
	}

	/** 子类（修改手势密码）用自己的布局和控件 */
	protected CreateGesturePasswordActivity(int layout, int lockViewId, int headerTextId) {
		mLayout = layout;
		mLockViewId = lockViewId;
		mHeaderTextId = headerTextId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mLayout);
	}

	@Override
	protected void initView() {
		mLockPatternView = (LockPatternView) findViewById(mLockViewId);
		mHeaderText = (TextView) findViewById(mHeaderTextId);
		// Whether the view gives tactile feedback follows the stored shake_feedback setting, which
		// defaults to true.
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
