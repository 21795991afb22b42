/*
 * Tests for the pattern screens (init, create, change, block) and for LockPatternView itself,
 * driven by synthetic touch drags across a 3×3 pad. drag turns cell numbers into touch coordinates
 * at cell centres, and storePattern writes a pattern straight through LockPatternUtils, skipping
 * the UI. Every test begins with a new preference singleton. Block tests advance main-looper time
 * to observe the lockout after five wrong patterns, and one test draws the pad into a bitmap to
 * compare colours.
 */
package com.telnono.applocker.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.telnono.applocker.R;
import com.telnono.applocker.ui.LockerListActivity;
import com.telnono.applocker.ui.pattern.BlockGesturePasswordActivity;
import com.telnono.applocker.ui.pattern.ChangeGesturePasswordActivity;
import com.telnono.applocker.ui.pattern.CreateGesturePasswordActivity;
import com.telnono.applocker.ui.pattern.InitGesturePasswordActivity;
import com.telnono.applocker.utils.LockPatternUtils;
import com.telnono.applocker.utils.LockerPreference;
import com.telnono.applocker.view.LockPatternView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Pad cells are numbered 0 1 2 / 3 4 5 / 6 7 8. */
@RunWith(RobolectricTestRunner.class)
public class PatternTest {

	private Application app;
	private LockerPreference pref;

	@Before
	public void setUp() throws Exception {
		// Clears the static singleton so getInstance binds a new preference to this test's
		// application.
		Field instance = LockerPreference.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		app = RuntimeEnvironment.getApplication();
		pref = LockerPreference.getInstance(app);
	}

	/** Drags a finger from cell to cell (DOWN, MOVEs, UP at the last one). */
	private static void drag(LockPatternView view, int... cells) {
		// Declared outside the loop so the UP event lands on the last cell's position.
		float x = 0, y = 0;
		for (int i = 0; i < cells.length; i++) {
			// Cell centre: column cell%3, row cell/3; cell 7 gives x = width·1.5/3 (the middle)
			// and y = height·2.5/3 (the bottom row).
			x = view.getWidth() * (cells[i] % 3 + 0.5f) / 3;
			y = view.getHeight() * (cells[i] / 3 + 0.5f) / 3;
			// The first cell sends DOWN and every later cell sends MOVE, which is how the pad sees
			// one continuous stroke.
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0,
					i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void storePattern(int... cells) {
		List<LockPatternView.Cell> pattern = new ArrayList<LockPatternView.Cell>();
		for (int cell : cells) {
			// Cell.of takes row then column, so cell 5 becomes (1, 2).
			pattern.add(LockPatternView.Cell.of(cell / 3, cell % 3));
		}
		new LockPatternUtils(app).saveLockPattern(pattern);
	}

	@Test
	public void initTakesPatternTwiceAndQuestionThenOpensList() {
		InitGesturePasswordActivity activity = Robolectric.buildActivity(InitGesturePasswordActivity.class).setup().get();
		LockPatternView pad = activity.findViewById(R.id.gesturepwd_init_lockview);
		// The first drag records the pattern and the second confirms it; the question dialog opens
		// only after they match.
		drag(pad, 0, 3, 6, 7);
		drag(pad, 0, 3, 6, 7);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_safequestion)).setText("北京");
		dialog.findViewById(R.id.bt_submit).performClick();

		// Cells 0,3,6,7 as (row, column): (0,0), (1,0), (2,0), (2,1).
		assertTrue(new LockPatternUtils(app).checkPattern(Arrays.asList(LockPatternView.Cell.of(0, 0),
				LockPatternView.Cell.of(1, 0), LockPatternView.Cell.of(2, 0), LockPatternView.Cell.of(2, 1))));
		assertFalse(pref.getQuestion().isEmpty());
		assertEquals("北京", pref.getAnswer());
		// 11 is the mode the settings and notification tests treat as pattern mode.
		assertEquals(11, pref.getMode());
		assertEquals(LockerListActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// the chosen pattern is not written to the system log
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Fails on any log line that contains "row=" or "getRow".
			assertFalse(item.msg, item.msg.contains("row=") || item.msg.contains("getRow"));
		}
	}

	@Test
	public void initRefusesShortOrDifferentPatternAndNeedsAnAnswer() {
		InitGesturePasswordActivity activity = Robolectric.buildActivity(InitGesturePasswordActivity.class).setup().get();
		LockPatternView pad = activity.findViewById(R.id.gesturepwd_init_lockview);
		// Three cells fall short of the four-cell minimum and show the too-short message.
		drag(pad, 0, 1, 2);
		assertEquals(activity.getString(R.string.lockpattern_recording_incorrect_too_short),
				text(activity, R.id.gesturepwd_init_text));
		drag(pad, 0, 3, 6, 7);
		drag(pad, 0, 1, 2, 5);
		assertEquals(activity.getString(R.string.lockpattern_need_to_unlock_wrong),
				text(activity, R.id.gesturepwd_init_text));
		// No question dialog opens before two matching patterns.
		assertEquals(null, ShadowDialog.getLatestDialog());

		// the question dialog: no answer, nothing saved; leaving it ends the setup
		drag(pad, 0, 3, 6, 7);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Submitting an empty answer keeps the dialog open and stores no pattern.
		dialog.findViewById(R.id.bt_submit).performClick();
		assertTrue(dialog.isShowing());
		assertEquals("", pref.getPattern());
		dialog.cancel();
		// Idling lets the cancel handling run, after which the activity finishes and mode 12 (no
		// code set) is stored.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertEquals(12, pref.getMode());
	}

	@Test
	public void createSetsPatternAndReturnsResult1() {
		CreateGesturePasswordActivity activity = Robolectric.buildActivity(CreateGesturePasswordActivity.class).setup().get();
		LockPatternView pad = activity.findViewById(R.id.gesturepwd_create_lockview);
		drag(pad, 2, 4, 6, 7);
		drag(pad, 2, 4, 6, 7);
		// The pattern is stored as its cell numbers in order, row·3 + column: 2,4,6,7 gives
		// "2467".
		assertEquals("2467", pref.getPattern());
		assertEquals(1, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void changeRefusesWrongCurrentPatternAndReplacesTheRightOne() {
		storePattern(0, 1, 2, 5);
		ChangeGesturePasswordActivity activity = Robolectric.buildActivity(ChangeGesturePasswordActivity.class).setup().get();
		LockPatternView pad = activity.findViewById(R.id.gesturepwd_change_lockview);
		// Three wrong current patterns neither change the stored one nor close the screen.
		drag(pad, 0, 3, 6, 7);
		drag(pad, 0, 3, 6, 7);
		drag(pad, 0, 3, 6, 7);
		assertEquals("0125", pref.getPattern());
		assertFalse(activity.isFinishing());

		// The right current pattern, then the new one drawn twice, replaces it.
		drag(pad, 0, 1, 2, 5);
		drag(pad, 8, 4, 0, 1);
		drag(pad, 8, 4, 0, 1);
		assertEquals("8401", pref.getPattern());
		assertTrue(activity.isFinishing());
	}

	private BlockGesturePasswordActivity block() {
		// The block screen reads the package to let through from this extra.
		return Robolectric.buildActivity(BlockGesturePasswordActivity.class,
				new Intent().putExtra("locked package name", app.getPackageName())).setup().get();
	}

	@Test
	public void blockLetsStoredPatternThrough() {
		storePattern(0, 3, 6, 7);
		BlockGesturePasswordActivity activity = block();
		drag((LockPatternView) activity.findViewById(R.id.gesturepwd_unlock_lockview), 0, 3, 6, 7);
		// The first broadcast sent is the pass notice for the unlocked package.
		Intent passed = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.telnono.flashlight.applicationpassed", passed.getAction());
		assertEquals(app.getPackageName(), passed.getStringExtra("com.telnono.flashlight.extra.package.name"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void blockCountsWrongPatternsAndLocksInput30sAfterFive() {
		storePattern(0, 3, 6, 7);
		BlockGesturePasswordActivity activity = block();
		LockPatternView pad = activity.findViewById(R.id.gesturepwd_unlock_lockview);
		// The short drag does not count toward the five: four full wrong patterns after it still
		// leave the pad enabled.
		drag(pad, 0, 1, 2);
		assertEquals("必须连接4个点才有效", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 4; i++) {
			drag(pad, 0, 1, 2, 5);
		}
		assertEquals("绘制错啦，请重试", text(activity, R.id.gesturepwd_unlock_text));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(pad.isEnabled());

		// The fifth full wrong pattern disables the pad once the 3 s have run.
		drag(pad, 0, 1, 2, 5);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(pad.isEnabled());
		// While the pad is disabled, even the right pattern sends nothing.
		drag(pad, 0, 3, 6, 7);
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

		// After 30 s more the pad takes input again and the right pattern finishes the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(pad.isEnabled());
		drag(pad, 0, 3, 6, 7);
		assertTrue(activity.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void padAddsEachCellOnceAndObeysItsSwitches() {
		CreateGesturePasswordActivity activity = Robolectric.buildActivity(CreateGesturePasswordActivity.class).setup().get();
		LockPatternView pad = activity.findViewById(R.id.gesturepwd_create_lockview);
		final List<List<LockPatternView.Cell>> detected = new ArrayList<List<LockPatternView.Cell>>();
		pad.setOnPatternListener(new LockPatternView.OnPatternListener() {
			public void onPatternStart() {}
			public void onPatternCleared() {}
			public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {}
			public void onPatternDetected(List<LockPatternView.Cell> pattern) {
				// Keeps a copy of each detected pattern.
				detected.add(new ArrayList<LockPatternView.Cell>(pattern));
			}
		});
		// Turned on so the drag records a haptic effect that can be checked.
		pad.setTactileFeedbackEnabled(true);
		// back over a used cell adds nothing; jumping 0 → 2 passes 1, 2 → 6 passes 4
		drag(pad, 3, 0, 3, 2, 6);
		// Trace: 3 adds (1,0), 0 adds (0,0), going back to 3 adds nothing, 0 → 2 adds (0,1) and
		// (0,2), 2 → 6 adds (1,1) and (2,0).
		assertEquals(Arrays.asList(LockPatternView.Cell.of(1, 0), LockPatternView.Cell.of(0, 0),
				LockPatternView.Cell.of(0, 1), LockPatternView.Cell.of(0, 2), LockPatternView.Cell.of(1, 1),
				LockPatternView.Cell.of(2, 0)), detected.get(0));
		assertEquals(HapticFeedbackConstants.VIRTUAL_KEY, shadowOf(pad).lastHapticFeedbackPerformed());

		// Wrong is drawn in another colour than Correct at a chosen cell
		int x = pad.getWidth() / 6, y = pad.getHeight() / 6;
		Bitmap bitmap = Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888);
		pad.draw(new Canvas(bitmap));
		int correct = bitmap.getPixel(x, y);
		pad.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		pad.draw(new Canvas(bitmap));
		assertNotEquals(correct, bitmap.getPixel(x, y));

		// Input is off during this drag, and the view is disabled during the next, so neither adds
		// a second detected pattern.
		pad.disableInput();
		drag(pad, 0, 1, 2, 5);
		pad.enableInput();
		pad.setEnabled(false);
		drag(pad, 0, 1, 2, 5);
		assertEquals(1, detected.size());
	}
}
