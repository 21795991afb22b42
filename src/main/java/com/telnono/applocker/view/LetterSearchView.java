package com.telnono.applocker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LetterSearchView extends View {
	public interface OnLetterScrollListener {
		void onTouching();
		void onLetterChanged(String letter);
		void onLetterScrolling(String letter);
		void onLeaving();
	}
	public LetterSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setOnLetterScrollListener(OnLetterScrollListener listener) {}
	public void setEnable(boolean enable) {}
	public void initData(int screenWidth) {}
}
