/*
 * Test helper that drives the number and time code screens the way a user would, through key
 * presses, the "forgot" dialog and the keypad's dot images. Tests call freshPreference before they
 * open a screen, then type, answer or dotFilled on the running activity. type always lets 150 ms
 * of main-looper time pass, so each screen's delayed step has already run when the caller's
 * assertions read the screen.
 */
package com.telnono.applocker.number;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.telnono.applocker.R;
import com.telnono.applocker.utils.LockerPreference;
import com.telnono.applocker.utils.Utils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalTime;

/** Drives the code screens as a user: key presses, the 100 ms step delay, the forgot dialog. */
final class Keys {
	/**
	 * Indexed by digit value, so KEYS[c - '0'] for the character '7' is R.id.key_7.
	 */
	private static final int[] KEYS = { R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4,
			R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9 };

	/** New preferences for each test's new application. */
	static LockerPreference freshPreference() throws Exception {
		// Clears the static singleton so that getInstance builds a new preference bound to this
		// test's application instead of reusing one from an earlier test.
		Field f = LockerPreference.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		return LockerPreference.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Presses the digit keys (and 'd' for delete), then lets the screen's delayed step run. */
	static void type(Activity activity, String keys) {
		// Only '0' to '9' and 'd' are accepted, because any other character indexes outside KEYS.
		for (char c : keys.toCharArray()) {
			activity.findViewById(c == 'd' ? R.id.key_delete : KEYS[c - '0']).performClick();
		}
		// 150 ms covers the screen's 100 ms delayed step, so the check or advance after a full
		// code has finished when this returns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
	}

	/** The current time as HHmm, not within a second of the minute changing. */
	static String now() throws InterruptedException {
		// Polls every 200 ms while the clock is in the last two seconds of a minute, so the HHmm
		// read here still matches when the screen checks it.
		while (LocalTime.now().getSecond() >= 58) {
			Thread.sleep(200);
		}
		// Removes every colon so the result can be typed digit by digit.
		return Utils.getCurrentTime(RuntimeEnvironment.getApplication()).replace(":", "");
	}

	/** Taps "forgot", types the answer into the question dialog and submits it; returns the dialog. */
	static Dialog answer(Activity activity, String answer) {
		activity.findViewById(R.id.tv_forget_pwd).performClick();
		// The dialog that the "forgot" tap has just opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_safequestion)).setText(answer);
		dialog.findViewById(R.id.bt_submit).performClick();
		return dialog;
	}

	/**
	 * A dot counts as filled when its drawable was created from locker_pwd_have.
	 */
	static boolean dotFilled(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable())
				.getCreatedFromResId() == R.drawable.locker_pwd_have;
	}
}
