/*
 * Wraps a title-less Dialog holding a question spinner, an answer field and a submit button, and
 * reports the outcome through OnSubmitListener. The constructor builds and wires everything once,
 * and showDialog only shows it. setOnSubmitListener has to be called before the user can act,
 * because both the submit and cancel handlers call the listener directly.
 */
package com.telnono.applocker.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.telnono.applocker.R;

/**
 * 设置密保问题的对话框：选一个问题、填写答案后提交；离开对话框视为取消
 */
public class SafeQuestionView {

	/**
	 * Fed to the spinner as is; OnSubmit receives the chosen text itself, not its index.
	 */
	private static final String[] QUESTIONS = { "我的出生地是哪里？", "我母亲的名字是什么？",
			"我最好的朋友叫什么？", "我小学班主任姓什么？" };

	public interface OnSubmitListener {
		void OnSubmit(String question, String answer);
		void OnCancel();
	}

	private Activity mActivity;
	private Dialog mDialog;
	private Spinner mQuestion;
	private EditText mAnswer;
	private OnSubmitListener mListener;

	public SafeQuestionView(Activity activity) {
		mActivity = activity;
		mDialog = new Dialog(activity);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.window_safequestion);
		mQuestion = (Spinner) mDialog.findViewById(R.id.sp_safequestion);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, QUESTIONS);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mQuestion.setAdapter(adapter);
		mAnswer = (EditText) mDialog.findViewById(R.id.et_safequestion);
		mDialog.findViewById(R.id.bt_submit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String answer = mAnswer.getText().toString();
				// An empty answer only shows a toast; the dialog stays open and nothing is
				// reported.
				if (answer.length() == 0) {
					Toast.makeText(mActivity, "请输入答案", Toast.LENGTH_SHORT).show();
					return;
				}
				// dismiss() does not fire the cancel listener, so a submit is never also reported
				// as a cancel.
				mDialog.dismiss();
				mListener.OnSubmit((String) mQuestion.getSelectedItem(), answer);
			}
		});
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Runs only when the dialog is cancelled, for example with back.
				mListener.OnCancel();
			}
		});
	}

	public void setOnSubmitListener(OnSubmitListener listener) {
		mListener = listener;
	}

	public void showDialog() {
		mDialog.show();
	}
}
