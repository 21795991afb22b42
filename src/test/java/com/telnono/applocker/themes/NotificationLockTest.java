/*
 * Tests for the ongoing notification's lock and unlock actions, with each broadcast reaching the
 * receiver declared in the manifest. Every test turns the notification lock on through the
 * settings screen, fires the notification's content intent or a block-success broadcast, and idles
 * the main looper so the broadcast is delivered. The resulting locking flag, toast, started
 * activity and the new notification are then checked with SettingsTest's helpers.
 */
package com.telnono.applocker.themes;

import static com.telnono.applocker.themes.SettingsTest.assertNotification;
import static com.telnono.applocker.themes.SettingsTest.notification;
import static com.telnono.applocker.themes.SettingsTest.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.telnono.applocker.R;
import com.telnono.applocker.ui.LockerSettingActivity;
import com.telnono.applocker.ui.number.LockerBlockActivity;
import com.telnono.applocker.ui.pattern.BlockGesturePasswordActivity;
import com.telnono.applocker.ui.time.TimeBlockActivity;
import com.telnono.applocker.utils.LockerPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The ongoing notification's broadcasts reach NotificationReceiver from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class NotificationLockTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Clears the static singleton so each test starts from new stored settings.
		ReflectionHelpers.setStaticField(LockerPreference.class, "instance", null);
	}

	/** Turns the notification lock on in settings, as a user does. */
	private void switchOn() {
		// One tap on the switch, starting from new settings, posts the ongoing notification.
		Robolectric.buildActivity(LockerSettingActivity.class).setup().get()
				.findViewById(R.id.iv_notificationlock).performClick();
	}

	private void tapNotification() throws Exception {
		// The content intent is a broadcast, so idling the main looper is needed before the
		// receiver's effects can be seen.
		notification().contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void lockAllLocksAndSwapsTheNotification() throws Exception {
		// With locking off, the notification offers the lock action, so the tap locks everything.
		pref().saveLocking(false);
		switchOn();
		tapNotification();
		assertTrue(pref().isLocking());
		assertEquals("原先应用已上锁！", ShadowToast.getTextOfLatestToast());
		// After locking, the notification is replaced by one that offers unlocking.
		assertNotification("com.telnono.action.notificationunlock", R.drawable.ic_launcher, "神指应用锁(已全部加锁)", "点击一键全部解锁");
	}

	@Test
	public void unlockAsksTheCodeOnTheBlockScreenOfTheStoredMode() throws Exception {
		pref().saveMode(11);
		switchOn();
		// Unlock does not unlock right away: it opens the block screen of the stored mode to ask
		// for the code.
		tapNotification();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(BlockGesturePasswordActivity.class.getName(), started.getComponent().getClassName());
		// This extra marks the block screen as asked from the notification, and NEW_TASK is set on
		// the start.
		assertTrue(started.getBooleanExtra("NotificationAsk", false));
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// Locking stays on until the block screen reports success.
		assertTrue(pref().isLocking());
		// number and time modes have their own block screens
		int[] modes = {10, 13};
		Class<?>[] screens = {LockerBlockActivity.class, TimeBlockActivity.class};
		for (int i = 0; i < modes.length; i++) {
			pref().saveMode(modes[i]);
			tapNotification();
			assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
		// no code set (mode 12): no block screen to ask, nothing starts
		shadowOf(app).checkActivities(true);
		pref().saveMode(12);
		tapNotification();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(pref().isLocking());
	}

	@Test
	public void blockSuccessUnlocksAllAndSwapsTheNotificationBack() throws Exception {
		// Only the switch is needed here; the broadcast below unlocks directly.
		switchOn();
		// what a block screen sends once the right code is given with "NotificationAsk"
		app.sendBroadcast(new Intent("com.telnono.action.blocksuccess"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pref().isLocking());
		assertEquals("全部应用已解锁！", ShadowToast.getTextOfLatestToast());
		// After unlocking, the notification offers locking again with the disabled icon.
		assertNotification("com.telnono.action.notificationlock", R.drawable.ic_notification_disable, "神指应用锁(已全部解锁)", "点击一键全部加锁");
	}
}
