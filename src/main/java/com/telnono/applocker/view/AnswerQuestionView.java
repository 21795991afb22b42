package com.telnono.applocker.view;

import android.app.Activity;

public class AnswerQuestionView {
	public interface OnCorrectListener {
		void OnCorrect();
	}
	public AnswerQuestionView(Activity activity) {
	}
	public void setOnCorrectListener(OnCorrectListener listener) {
	}
	public void showDialog() {
	}
}
