package com.telnono.applocker.utils;

import android.content.Context;
import com.telnono.applocker.view.LockPatternView;
import java.util.List;

public class LockPatternUtils {
	public LockPatternUtils(Context context) {}
	public void saveLockPattern(List<LockPatternView.Cell> pattern) {}
	public boolean checkPattern(List<LockPatternView.Cell> pattern) { return false; }
}
