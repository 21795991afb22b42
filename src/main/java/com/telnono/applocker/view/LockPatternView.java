package com.telnono.applocker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import java.util.List;

public class LockPatternView extends View {
	public static class Cell {
		public int getRow() { return 0; }
		public int getColumn() { return 0; }
	}
	public enum DisplayMode { Correct, Wrong }
	public interface OnPatternListener {
		void onPatternStart();
		void onPatternCleared();
		void onPatternCellAdded(List<Cell> pattern);
		void onPatternDetected(List<Cell> pattern);
	}
	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setOnPatternListener(OnPatternListener listener) {}
	public void clearPattern() {}
	public void enableInput() {}
	public void disableInput() {}
	public void setDisplayMode(DisplayMode mode) {}
	public void setTactileFeedbackEnabled(boolean enabled) {}
}
