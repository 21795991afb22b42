package com.telnono.applocker.view;

import android.app.Activity;

public class SafeQuestionView {
	public interface OnSubmitListener {
		void OnSubmit(String question, String answer);
		void OnCancel();
	}
	public SafeQuestionView(Activity activity) {
	}
	public void setOnSubmitListener(OnSubmitListener listener) {
	}
	public void showDialog() {
	}
}
