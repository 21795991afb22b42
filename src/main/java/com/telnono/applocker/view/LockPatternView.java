/*
 * Draws a square 3×3 dot grid and turns one finger drag into an ordered list of dots. Touch events
 * go from onTouchEvent through detectAndAddHit and cellAt, which map a point to a dot, into
 * addCell. addCell marks the dot in mPatternDrawLookup, appends it to mPattern and notifies the
 * listener, and onDraw renders both structures. The two must stay in step: mPattern keeps the
 * order, and the lookup answers "already used?" at once. Each gesture begins with ACTION_DOWN
 * clearing the old pattern, and ACTION_UP reports the list only if at least one dot was hit.
 */
package com.telnono.applocker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3×3 手势密码面板：手指划过的点依次连成图案，抬起手指时通过 OnPatternListener 报告。
 */
public class LockPatternView extends View {

	/** 面板上的一个点；9 个实例固定，同一个点总是同一个对象，所以图案可直接用 List.equals 比较 */
	public static class Cell {
		/**
		 * The only nine instances that can exist, since the constructor is private and the static
		 * block below fills every slot.
		 */
		private static final Cell[][] sCells = new Cell[3][3];
		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					sCells[i][j] = new Cell(i, j);
				}
			}
		}

		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		/**
		 * Indexes outside 0..2 throw ArrayIndexOutOfBoundsException instead of returning null.
		 */
		public static Cell of(int row, int column) {
			return sCells[row][column];
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		@Override
		public String toString() {
			return "(row=" + row + ",clmn=" + column + ")";
		}
	}

	public enum DisplayMode { Correct, Wrong }

	public interface OnPatternListener {
		void onPatternStart();
		void onPatternCleared();
		void onPatternCellAdded(List<Cell> pattern);
		void onPatternDetected(List<Cell> pattern);
	}

	private OnPatternListener mOnPatternListener;
	/**
	 * Dots in the order they were joined; never more than nine, because a dot already in the
	 * lookup is never added again.
	 */
	private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
	/**
	 * Flags indexed [row][column] for dots already in mPattern; checked before every add and read
	 * by onDraw to fill selected dots.
	 */
	private final boolean[][] mPatternDrawLookup = new boolean[3][3];
	private DisplayMode mDisplayMode = DisplayMode.Correct;
	private boolean mInputEnabled = true;
	/**
	 * True from the first dot hit in a gesture until ACTION_UP or ACTION_CANCEL; it gates the
	 * report on release and the line that follows the finger.
	 */
	private boolean mPatternInProgress = false;
	private boolean mEnableHapticFeedback = false;
	/**
	 * Last touch position, updated on every handled event, and used as the free end of the line
	 * drawn from the last dot.
	 */
	private float mInProgressX, mInProgressY;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		mOnPatternListener = listener;
	}

	public void clearPattern() {
		mPattern.clear();
		// Fresh row arrays reset every flag to false, and the list and the lookup are cleared
		// together so they stay in step.
		mPatternDrawLookup[0] = new boolean[3];
		mPatternDrawLookup[1] = new boolean[3];
		mPatternDrawLookup[2] = new boolean[3];
		mDisplayMode = DisplayMode.Correct;
		invalidate();
	}

	public void enableInput() {
		mInputEnabled = true;
	}

	public void disableInput() {
		mInputEnabled = false;
	}

	public void setDisplayMode(DisplayMode mode) {
		mDisplayMode = mode;
		invalidate();
	}

	public void setTactileFeedbackEnabled(boolean enabled) {
		mEnableHapticFeedback = enabled;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		// Both sides take the smaller size, so 600×900 available space becomes 600×600.
		int size = Math.min(width, height);
		setMeasuredDimension(size, size);
	}

	private float cellWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		// Centre of the column's cell: with 30 left padding and 180-wide cells, column 2 sits at
		// 30 + 180 × 2.5 = 480.
		return getPaddingLeft() + cellWidth() * (column + 0.5f);
	}

	private float centerY(int row) {
		return getPaddingTop() + cellHeight() * (row + 0.5f);
	}

	/** 手指落在某个点的圆内（半径为格子的 0.35）时返回该点 */
	private Cell cellAt(float x, float y) {
		// The cast truncates toward zero, so a point slightly left of or above the padding still
		// gives 0; the padding test below rejects it, and points past the far edge give 3 and fail
		// the > 2 test.
		int column = (int) ((x - getPaddingLeft()) / cellWidth());
		int row = (int) ((y - getPaddingTop()) / cellHeight());
		if (x < getPaddingLeft() || y < getPaddingTop() || row > 2 || column > 2) {
			return null;
		}
		float dx = x - centerX(column), dy = y - centerY(row);
		// Only a circle of 0.35 of the smaller cell side counts, so crossing a cell near its edge
		// selects nothing; 180-pixel cells give a radius of 63.
		float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
		return dx * dx + dy * dy <= radius * radius ? Cell.of(row, column) : null;
	}

	private void addCell(Cell cell) {
		mPatternDrawLookup[cell.row][cell.column] = true;
		mPattern.add(cell);
		if (mEnableHapticFeedback) {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
		if (mOnPatternListener != null) {
			// The listener receives mPattern itself, which keeps growing as the drag goes on.
			mOnPatternListener.onPatternCellAdded(mPattern);
		}
	}

	/** 加入手指下未用过的点；与上一个点隔着一个点成直线时，中间的点一并加入 */
	private void detectAndAddHit(float x, float y) {
		Cell cell = cellAt(x, y);
		// Misses and dots already joined are ignored, so dragging back over a dot leaves the
		// pattern unchanged.
		if (cell == null || mPatternDrawLookup[cell.row][cell.column]) {
			return;
		}
		if (mPattern.isEmpty()) {
			mPatternInProgress = true;
			mDisplayMode = DisplayMode.Correct;
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternStart();
			}
		} else {
			Cell last = mPattern.get(mPattern.size() - 1);
			int dRow = cell.row - last.row, dColumn = cell.column - last.column;
			// Both steps even means the new dot is two away in a row, column or diagonal, with one
			// dot between. For example, last (0,0) and new (2,2) add (1,1) first, while (0,0) to
			// (1,2) adds nothing. A zero step cannot reach here, because the same dot was rejected
			// above.
			if (dRow % 2 == 0 && dColumn % 2 == 0) {
				Cell middle = Cell.of(last.row + dRow / 2, last.column + dColumn / 2);
				if (!mPatternDrawLookup[middle.row][middle.column]) {
					addCell(middle);
				}
			}
		}
		addCell(cell);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets the view ignore the gesture, so it gets none of its later events.
		if (!mInputEnabled || !isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			clearPattern();
			detectAndAddHit(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// Batched intermediate points are tested too, so a fast swipe still picks up a dot it
			// crossed between two delivered events.
			for (int i = 0; i < event.getHistorySize(); i++) {
				detectAndAddHit(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			detectAndAddHit(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			// A touch that never hit a dot leaves the flag false, so nothing is reported.
			if (mPatternInProgress) {
				mPatternInProgress = false;
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternDetected(mPattern);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mPatternInProgress = false;
			clearPattern();
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternCleared();
			}
			break;
		}
		mInProgressX = event.getX();
		mInProgressY = event.getY();
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 正确为白色连线、绿色实心点，错误为红色
		int color = mDisplayMode == DisplayMode.Wrong ? Color.RED : Color.GREEN;
		// A selected dot is drawn exactly the size of its hit circle in cellAt.
		float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
		mPaint.setStrokeWidth(radius / 4);
		mPaint.setColor(mDisplayMode == DisplayMode.Wrong ? Color.RED : Color.WHITE);
		// Segments join consecutive dots in order and are drawn before the circles, so the dots
		// cover the line ends.
		for (int i = 1; i < mPattern.size(); i++) {
			Cell a = mPattern.get(i - 1), b = mPattern.get(i);
			canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), mPaint);
		}
		if (mPatternInProgress && !mPattern.isEmpty()) {
			Cell last = mPattern.get(mPattern.size() - 1);
			canvas.drawLine(centerX(last.column), centerY(last.row), mInProgressX, mInProgressY, mPaint);
		}
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				boolean selected = mPatternDrawLookup[row][column];
				mPaint.setStyle(selected ? Paint.Style.FILL : Paint.Style.STROKE);
				mPaint.setColor(selected ? color : Color.LTGRAY);
				// Selected dots are filled at full radius; the others are grey outlines at 80% of
				// it.
				canvas.drawCircle(centerX(column), centerY(row), selected ? radius : radius * 0.8f, mPaint);
			}
		}
		// Leaves the shared paint in stroke style, the state the next pass's line drawing starts
		// from.
		mPaint.setStyle(Paint.Style.STROKE);
	}
}
