/*
 * Checks two LockerPreference rules on a fresh singleton. The lock list keeps insertion order,
 * skips duplicates and ignores removal of a package it does not hold. checkAskUpdate returns true
 * only the first time a given date is asked.
 */
package com.telnono.applocker.enforce;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telnono.applocker.utils.LockerPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LockerPreferenceRulesTest {

	private LockerPreference pref;

	@Before
	public void setUp() throws Exception {
		// Clearing the cached singleton makes getInstance build a new one for this test's
		// application.
		Field f = LockerPreference.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		pref = LockerPreference.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void lockListKeepsOrderWithoutDuplicates() {
		assertArrayEquals(new String[0], pref.getApplicationList());
		pref.addApplicationToList("a");
		pref.addApplicationToList("b");
		pref.addApplicationToList("c");
		pref.addApplicationToList("b");
		assertArrayEquals(new String[] { "a", "b", "c" }, pref.getApplicationList());
		pref.removeApplicationFromList("b");
		pref.removeApplicationFromList("x");
		assertArrayEquals(new String[] { "a", "c" }, pref.getApplicationList());
		pref.removeApplicationFromList("a");
		pref.removeApplicationFromList("c");
		assertArrayEquals(new String[0], pref.getApplicationList());
	}

	@Test
	public void askUpdateOncePerDay() {
		assertTrue(pref.checkAskUpdate(2015, 1, 11));
		assertFalse(pref.checkAskUpdate(2015, 1, 11));
		// another day, even one whose digits run together the same way
		assertTrue(pref.checkAskUpdate(2015, 11, 1));
		assertFalse(pref.checkAskUpdate(2015, 11, 1));
		assertTrue(pref.checkAskUpdate(2015, 11, 2));
	}
}
