/*
 * Saves and checks gesture patterns as strings via LockerPreference. Each cell becomes its index
 * row × 3 + column, one digit from 0 to 8 on a 3×3 grid, so the string maps back to the cell
 * sequence without ambiguity. Example: cells (0,0), (0,1), (0,2), (1,1) give "0124".
 */
package com.telnono.applocker.utils;

import android.content.Context;

import com.telnono.applocker.view.LockPatternView;

import java.util.List;

/**
 * 手势密码的保存与校验：图案存为各点序号（行 × 3 + 列）连成的字符串，如 "0124"
 */
public class LockPatternUtils {

	private Context mContext;

	public LockPatternUtils(Context context) {
		mContext = context;
	}

	private static String patternToString(List<LockPatternView.Cell> pattern) {
		StringBuilder builder = new StringBuilder();
		for (LockPatternView.Cell cell : pattern) {
			builder.append(cell.getRow() * 3 + cell.getColumn());
		}
		return builder.toString();
	}

	public void saveLockPattern(List<LockPatternView.Cell> pattern) {
		LockerPreference.getInstance(mContext).savePattern(patternToString(pattern));
	}

	public boolean checkPattern(List<LockPatternView.Cell> pattern) {
		// A pattern matches only if it yields exactly the stored string, so the order of cells
		// counts.
		return patternToString(pattern).equals(LockerPreference.getInstance(mContext).getPattern());
	}
}
