/*
 * Shows the stored security question in a dialog and checks the typed answer when the submit
 * button is pressed. A correct answer closes the dialog and calls the registered
 * OnCorrectListener; a wrong one shows a toast and leaves the dialog open for another try.
 */
package com.telnono.applocker.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telnono.applocker.R;
import com.telnono.applocker.utils.LockerPreference;

/**
 * 忘记密码对话框：显示保存的密保问题，答对后回调 OnCorrect 并关闭，答错提示并留在对话框
 */
public class AnswerQuestionView {
	public interface OnCorrectListener {
		void OnCorrect();
	}

	private Activity mActivity;
	private OnCorrectListener mListener;

	public AnswerQuestionView(Activity activity) {
		mActivity = activity;
	}

	public void setOnCorrectListener(OnCorrectListener listener) {
		mListener = listener;
	}

	public void showDialog() {
		// A new dialog is built on each call, so every opening starts with an empty answer field.
		final Dialog dialog = new Dialog(mActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.window_answerquestion);
		final LockerPreference preference = LockerPreference.getInstance(mActivity);
		((TextView) dialog.findViewById(R.id.tv_answerquestion_question)).setText(preference.getQuestion());
		final EditText answer = (EditText) dialog.findViewById(R.id.et_safequestion);
		dialog.findViewById(R.id.bt_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The answer must match the stored one exactly, with no trimming or case folding;
				// it is read at click time, so it always uses the current setting.
				if (answer.getText().toString().equals(preference.getAnswer())) {
					dialog.dismiss();
					mListener.OnCorrect();
				} else {
					Toast.makeText(mActivity, "答案错误，请重新输入", Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialog.show();
	}
}
