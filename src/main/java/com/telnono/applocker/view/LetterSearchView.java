/*
 * Draws a column of 27 index labels and turns touches into label callbacks. The touch's y position
 * picks a label index; changeLetter reports it only when it differs from choose, the currently
 * highlighted index, which onDraw paints blue. Lifting or cancelling clears choose and redraws.
 */
package com.telnono.applocker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 列表右侧的字母索引：从上到下为 "#" 和 A-Z，手指按下、划过、抬起时回调
 */
public class LetterSearchView extends View {

	public interface OnLetterScrollListener {
		/** 手指按下 */
		void onTouching();
		/** 手指下换了一个字母 */
		void onLetterChanged(String letter);
		/** 滑动中换了一个字母 */
		void onLetterScrolling(String letter);
		/** 手指抬起 */
		void onLeaving();
	}

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnLetterScrollListener listener;
	private boolean enable = true;
	// 当前手指下的字母，-1 表示没有
	private int choose = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LetterSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnLetterScrollListener(OnLetterScrollListener listener) {
		this.listener = listener;
	}

	/** false 时不响应触摸 */
	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	/** 按屏幕宽度定字号 */
	public void initData(int screenWidth) {
		// Example: a 1080-pixel-wide screen gives a text size of about 38.6 pixels.
		paint.setTextSize(screenWidth / 28f);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each label gets an equal slice of the height and is drawn on that slice's bottom line.
		// Example: height 540 gives 20 per slice, so "A" (index 1) sits at y = 40.
		float single = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			// 选中的字母用蓝色，其余灰色
			paint.setColor(i == choose ? Color.BLUE : Color.GRAY);
			canvas.drawText(LETTERS[i], getWidth() / 2f, single * (i + 1), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!enable) {
			return false;
		}
		// 手指移出控件上下边时取第一个或最后一个字母
		int index = Math.max(0, Math.min(LETTERS.length - 1, (int) (event.getY() / getHeight() * LETTERS.length)));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			listener.onTouching();
			changeLetter(index, false);
			break;
		case MotionEvent.ACTION_MOVE:
			changeLetter(index, true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			listener.onLeaving();
			invalidate();
			break;
		}
		// Returning true after ACTION_DOWN keeps the MOVE and UP events coming to this view.
		return true;
	}

	private void changeLetter(int index, boolean scrolling) {
		// Moves within the same label fire nothing; because UP resets choose to -1, every new
		// press reports its label.
		if (index != choose) {
			choose = index;
			listener.onLetterChanged(LETTERS[index]);
			if (scrolling) {
				listener.onLetterScrolling(LETTERS[index]);
			}
			invalidate();
		}
	}
}
