/*
 * Tests for the settings screen: each switch shows the stored state, and each tap updates both the
 * stored value and the switch icon. It also holds static helpers (pref, notification,
 * assertNotification) that the other tests in this package share through static imports. Device
 * admin, the MIUI row and the MIUI guide are steered through Robolectric shadows for results,
 * policy manager state and Build values.
 */
package com.telnono.applocker.themes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.telnono.applocker.R;
import com.telnono.applocker.ui.LockerSettingActivity;
import com.telnono.applocker.utils.Device;
import com.telnono.applocker.utils.LockerPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Set by open(), and reassigned every time a test opens the screen again.
	 */
	private LockerSettingActivity activity;

	@Before
	public void setUp() {
		ReflectionHelpers.setStaticField(LockerPreference.class, "instance", null);
	}

	/**
	 * Returns the singleton; after setUp has cleared it, the first call builds a new one.
	 */
	static LockerPreference pref() {
		return LockerPreference.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * The notification posted with id 0, or null when none is posted.
	 */
	static Notification notification() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(0);
	}

	/** Asserts the ongoing notification offers the given action with the given icon and title. */
	static void assertNotification(String action, int icon, String title, String text) {
		Notification n = notification();
		assertEquals(icon, n.icon);
		assertEquals("神指应用锁", n.tickerText.toString());
		assertEquals(title, shadowOf(n).getContentTitle().toString());
		assertEquals(text, shadowOf(n).getContentText().toString());
		// Checks that the notification is ongoing and that tapping it sends a broadcast with the
		// given action.
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertTrue(shadowOf(n.contentIntent).isBroadcast());
		assertEquals(action, shadowOf(n.contentIntent).getSavedIntent().getAction());
	}

	private void open() {
		activity = Robolectric.buildActivity(LockerSettingActivity.class).setup().get();
	}

	private void tap(int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * A switch counts as on when its drawable was created from ic_togglebtn_yes.
	 */
	private boolean on(int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.ic_togglebtn_yes;
	}

	@Test
	public void switchesShowStoredState() {
		// Type 1 shows the screen switch on and the instant switch off.
		pref().saveType(1);
		pref().saveNotificationlock(true);
		pref().saveNouninstall(true);
		pref().saveShakeFeedBack(false);
		// Mode 11 is what makes the shake-feedback row visible.
		pref().saveMode(11);
		open();
		assertTrue(on(R.id.btn_switch_screen));
		assertFalse(on(R.id.btn_switch_instant));
		assertTrue(on(R.id.iv_notificationlock));
		assertTrue(on(R.id.iv_nouninstall));
		assertFalse(on(R.id.iv_shakefeedback));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rlShakeFeedback).getVisibility());
	}

	@Test
	public void lockTypeSwitchesFlipTypeAndBothIcons() {
		open();
		// With new settings the instant switch is on, and type reads 0 after it is tapped back.
		assertTrue(on(R.id.btn_switch_instant));
		tap(R.id.btn_switch_instant);
		assertEquals(1, pref().getType());
		assertTrue(on(R.id.btn_switch_screen));
		assertFalse(on(R.id.btn_switch_instant));
		tap(R.id.btn_switch_screen);
		assertEquals(0, pref().getType());
		assertFalse(on(R.id.btn_switch_screen));
		assertTrue(on(R.id.btn_switch_instant));
	}

	@Test
	public void notificationLockPostsAndCancelsTheOngoingNotification() {
		open();
		tap(R.id.iv_notificationlock);
		assertTrue(pref().isNotificationlock());
		assertTrue(on(R.id.iv_notificationlock));
		assertNotification("com.telnono.action.notificationunlock", R.drawable.ic_launcher, "神指应用锁(已全部加锁)", "点击一键全部解锁");
		tap(R.id.iv_notificationlock);
		assertFalse(pref().isNotificationlock());
		assertFalse(on(R.id.iv_notificationlock));
		// Turning the switch off cancels the notification, so none is left at id 0.
		assertNull(notification());
	}

	@Test
	public void noUninstallGoesThroughDeviceAdmin() {
		open();
		ComponentName admin = new ComponentName(activity, Device.class);
		// While Device is not an active admin, the tap only asks for admin rights and does not yet
		// change the stored flag.
		tap(R.id.iv_nouninstall);
		Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
		assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		// A cancelled result leaves the flag off, and an OK result turns it on.
		shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
		assertFalse(pref().isNouninstall());
		assertFalse(on(R.id.iv_nouninstall));
		shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, null);
		assertTrue(pref().isNouninstall());
		assertTrue(on(R.id.iv_nouninstall));

		DevicePolicyManager dpm = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
		shadowOf(dpm).setActiveAdmin(admin);
		// Cleared so the check below sees only what the second tap starts.
		shadowOf(activity).clearNextStartedActivities();
		// With the admin active, the tap removes it and turns the flag off without asking.
		tap(R.id.iv_nouninstall);
		assertFalse(pref().isNouninstall());
		assertFalse(on(R.id.iv_nouninstall));
		assertFalse(dpm.isAdminActive(admin));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void shakeFeedbackFlipsAndShowsOnlyInPatternMode() {
		pref().saveMode(11);
		open();
		// With new settings shake feedback is on.
		assertTrue(on(R.id.iv_shakefeedback));
		tap(R.id.iv_shakefeedback);
		assertFalse(pref().isShakeFeedBack());
		assertFalse(on(R.id.iv_shakefeedback));
		tap(R.id.iv_shakefeedback);
		assertTrue(pref().isShakeFeedBack());
		pref().saveMode(10);
		// Visibility is set when the screen opens, so it is opened again after the mode changes.
		open();
		assertEquals(View.GONE, activity.findViewById(R.id.rlShakeFeedback).getVisibility());
	}

	/** The MIUI row shows when Build.MODEL + Build.DEVICE holds "MI" or "HM" (case counts). */
	@Test
	public void miuiRowFollowsTheModel() {
		// Model + device concatenated: "MI 4LTEcancro" has "MI" and "2014811HM2014811" has "HM",
		// but "Redmimido" has only lowercase "mi", so its row stays hidden.
		String[][] cases = {{"robolectric", "robolectric"}, {"MI 4LTE", "cancro"}, {"2014811", "HM2014811"}, {"Redmi", "mido"}};
		int[] shown = {View.GONE, View.VISIBLE, View.VISIBLE, View.GONE};
		for (int i = 0; i < cases.length; i++) {
			ShadowBuild.setModel(cases[i][0]);
			ShadowBuild.setDevice(cases[i][1]);
			open();
			assertEquals(cases[i][0], shown[i], activity.findViewById(R.id.rlMiuisetting).getVisibility());
		}
	}

	/** On MI models the guide shows on window focus while its count lasts; a tap hides it. */
	@Test
	public void miuiGuideShowsOnceOnMiModels() {
		ShadowBuild.setModel("MI 4LTE");
		ActivityController<LockerSettingActivity> c = Robolectric.buildActivity(LockerSettingActivity.class).setup();
		activity = c.get();
		View guide = activity.findViewById(R.id.alMIUIGuide);
		// Focus triggers the guide, and idling runs whatever showing step has been posted.
		c.windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, guide.getVisibility());
		// The count reads 0 after one showing, and a later focus change leaves the guide hidden.
		assertEquals(0, pref().getMICount());
		tap(R.id.alMIUIGuide);
		assertEquals(View.GONE, guide.getVisibility());
		c.windowFocusChanged(true);
		assertEquals(View.GONE, guide.getVisibility());
	}
}
