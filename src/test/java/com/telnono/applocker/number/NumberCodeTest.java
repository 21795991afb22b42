/*
 * Tests for setting, changing and resetting the number code, and for checking the time code, all
 * typed through Keys on the keypad. Each test begins with a new preference singleton, and the
 * assertions read the stored code, the hint text, the latest toast, the result code and whether
 * the activity is finishing. rules walks through the error paths in sequence on one init screen
 * and one edit screen.
 */
package com.telnono.applocker.number;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.telnono.applocker.R;
import com.telnono.applocker.service.LockerService;
import com.telnono.applocker.ui.number.LockerCreateActivity;
import com.telnono.applocker.ui.number.LockerEditActivity;
import com.telnono.applocker.ui.number.LockerInitActivity;
import com.telnono.applocker.ui.time.TimeTestActivity;
import com.telnono.applocker.utils.ActivityStartingHandler;
import com.telnono.applocker.utils.LockerPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The number code (set, change, reset) and the time code, typed on the keypad. */
@RunWith(RobolectricTestRunner.class)
public class NumberCodeTest {
	/**
	 * Rebuilt before every test, so no stored code, question or answer carries over from another
	 * test.
	 */
	private LockerPreference pref;

	@Before
	public void setUp() throws Exception {
		pref = Keys.freshPreference();
	}

	private static String hint(Activity a) {
		return ((TextView) a.findViewById(R.id.tv_input_hint)).getText().toString();
	}

	@Test
	public void initSavesCodeEnteredTwice() {
		// The first four digits only move to the repeat prompt; the second matching four save the
		// code and finish with result 1.
		Activity a = Robolectric.buildActivity(LockerInitActivity.class).setup().get();
		Keys.type(a, "1234");
		assertEquals("请再次输入密码", hint(a));
		Keys.type(a, "1234");
		assertEquals("1234", pref.getPassword());
		assertEquals(1, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void editChangesStoredCode() {
		// With a code already stored, the edit screen first asks for it before it takes a new one.
		pref.savePassword("1234");
		Activity a = Robolectric.buildActivity(LockerEditActivity.class).setup().get();
		Keys.type(a, "1234");
		assertEquals("请输入新密码", hint(a));
		Keys.type(a, "5678");
		Keys.type(a, "5678");
		assertEquals("5678", pref.getPassword());
		assertTrue(a.isFinishing());
	}

	@Test
	public void editForgotRightAnswerSkipsToNewCode() {
		pref.savePassword("1234");
		pref.saveQuestion("我的小学叫什么？");
		pref.saveAnswer("实验小学");
		Activity a = Robolectric.buildActivity(LockerEditActivity.class).setup().get();
		// A correct answer takes the place of the current code, so the new code is typed twice
		// without the old one.
		Dialog dialog = Keys.answer(a, "实验小学");
		assertEquals("我的小学叫什么？",
				((TextView) dialog.findViewById(R.id.tv_answerquestion_question)).getText().toString());
		assertFalse(dialog.isShowing());
		assertEquals("请输入新密码", hint(a));
		Keys.type(a, "9090");
		Keys.type(a, "9090");
		assertEquals("9090", pref.getPassword());
	}

	@Test
	public void createSetsCodeAndLetsNextAppThrough() {
		// Held in an array so the anonymous subclass can write to it.
		final boolean[] pass = { false };
		// Swaps the static listener for one that records setPass; it is reset to null at the end
		// so other tests do not see it.
		LockerService.mListener = new ActivityStartingHandler(RuntimeEnvironment.getApplication()) {
			@Override
			public void setPass(boolean flag) {
				pass[0] = flag;
			}
		};
		Activity a = Robolectric.buildActivity(LockerCreateActivity.class).setup().get();
		Keys.type(a, "4321");
		Keys.type(a, "4321");
		assertEquals("4321", pref.getPassword());
		assertTrue(pass[0]);
		assertTrue(a.isFinishing());
		LockerService.mListener = null;
	}

	@Test
	public void timeTestPassesCurrentTime() throws Exception {
		Activity a = Robolectric.buildActivity(TimeTestActivity.class).setup().get();
		// A wrong time shows a toast and leaves the screen open, which is checked before the right
		// time is typed.
		Keys.type(a, "9999");
		assertEquals("时间错误，请重新输入", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		Keys.type(a, Keys.now());
		assertEquals(1, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	/** Mismatched repeat, wrong current code, wrong answer, delete. */
	@Test
	public void rules() {
		Activity init = Robolectric.buildActivity(LockerInitActivity.class).setup().get();
		Keys.type(init, "1234");
		Keys.type(init, "5678");
		assertEquals("密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		assertEquals("请再次输入密码", hint(init));
		// After a mismatch nothing is stored, and the first entry is kept for the repeat.
		assertEquals("", pref.getPassword());
		// delete clears the last digit only: 1,2,delete,3,4 leaves 134, two more leave 1
		Keys.type(init, "12d34");
		assertTrue(Keys.dotFilled(init, R.id.pwd_3));
		assertFalse(Keys.dotFilled(init, R.id.pwd_4));
		Keys.type(init, "dd");
		assertFalse(Keys.dotFilled(init, R.id.pwd_2));
		// Completes 1,2,3,4, which matches the first entry kept after the mismatch, so it is saved
		// and the screen finishes.
		Keys.type(init, "234");
		assertEquals("1234", pref.getPassword());
		assertTrue(init.isFinishing());

		// Only an answer is stored here, which is enough to check the dialog's wrong-answer path.
		pref.saveAnswer("实验小学");
		Activity edit = Robolectric.buildActivity(LockerEditActivity.class).setup().get();
		Keys.type(edit, "0000");
		assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
		assertEquals("请输入原密码", hint(edit));
		// A wrong current code empties the dots and keeps the original-code prompt.
		assertFalse(Keys.dotFilled(edit, R.id.pwd_1));
		Dialog dialog = Keys.answer(edit, "不知道");
		assertEquals("答案错误，请重新输入", ShadowToast.getTextOfLatestToast());
		// A wrong answer leaves the dialog open and the step unchanged, so the current code is
		// still accepted afterwards.
		assertTrue(dialog.isShowing());
		assertEquals("请输入原密码", hint(edit));
		Keys.type(edit, "1234");
		assertEquals("请输入新密码", hint(edit));
	}
}
