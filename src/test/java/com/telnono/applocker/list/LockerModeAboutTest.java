/*
 * Checks LockerModeActivity's rule that a lock mode is saved only once its credential exists, plus
 * AboutActivity's version line and back button. A tap on a mode tile either saves the mode at once
 * or starts that mode's setup screen. The mode is saved only when that screen returns result 1,
 * and then the preference, the static listener and the highlighted tile all agree.
 */
package com.telnono.applocker.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.telnono.applocker.R;
import com.telnono.applocker.ui.AboutActivity;
import com.telnono.applocker.ui.LockerModeActivity;
import com.telnono.applocker.ui.number.LockerInitActivity;
import com.telnono.applocker.ui.pattern.CreateGesturePasswordActivity;
import com.telnono.applocker.ui.time.TimeTestActivity;
import com.telnono.applocker.utils.LockerPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockerModeAboutTest {

	private LockerModeActivity a;
	private GridView gv;
	/**
	 * Last mode passed to the static listener.
	 */
	private int reported;

	@Before
	public void setUp() throws Exception {
		ListApps.reset(11);
	}

	/** Taps mode pos (0 pattern, 1 number, 2 time); returns the setup screen started, or null. */
	private Intent choose(int pos) {
		// Returns the setup screen the tap started, or null when the mode was saved at once.
		gv.getChildAt(pos).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Exactly one tile shows its cover, and both the preference and the listener hold the expected
	 * mode.
	 */
	private void assertMarked(int pos, int mode) {
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 3; i++) {
			assertEquals(i == pos ? View.VISIBLE : View.GONE,
					gv.getChildAt(i).findViewById(R.id.iv_modeitem_cover).getVisibility());
		}
		assertEquals(mode, LockerPreference.getInstance(a).getMode());
		assertEquals(mode, reported);
	}

	@Test
	public void modeNeedsItsCredentialFirst() {
		// The listener is static and set before the activity is built, so it sees every change
		// this activity makes.
		LockerModeActivity.setOnLockModeChangedListener(mode -> reported = mode);
		LockerPreference p = LockerPreference.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
		// A stored pattern lets the pattern tile save at once without a setup screen.
		p.savePattern("0124");
		a = Robolectric.buildActivity(LockerModeActivity.class).setup().get();
		gv = a.findViewById(R.id.gv_lockmode);
		// Seeded with the starting mode so the first check holds whether or not the listener has
		// fired yet.
		reported = 11;
		assertMarked(0, 11);

		// 没有数字密码：先设置，设置成功（结果 1）才保存
		Intent setup = choose(1);
		assertEquals(LockerInitActivity.class.getName(), setup.getComponent().getClassName());
		assertMarked(0, 11);
		// Result 1 from the setup screen is what saves mode 10; before it the old mode stays.
		shadowOf(a).receiveResult(setup, 1, null);
		assertMarked(1, 10);
		// 已有图案：立即保存
		assertNull(choose(0));
		assertMarked(0, 11);
		setup = choose(2);
		assertEquals(TimeTestActivity.class.getName(), setup.getComponent().getClassName());
		shadowOf(a).receiveResult(setup, 1, null);
		assertMarked(2, 13);
		// An empty pattern counts as none, so the pattern tile now starts
		// CreateGesturePasswordActivity.
		p.savePattern("");
		assertEquals(CreateGesturePasswordActivity.class.getName(), choose(0).getComponent().getClassName());

		a.findViewById(R.id.iv_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void aboutShowsManifestVersion() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The version shown is the manifest's version name after "version ".
		assertEquals("version 1.0", ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());
		about.findViewById(R.id.iv_back).performClick();
		assertTrue(about.isFinishing());
	}
}
