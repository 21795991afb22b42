/*
 * Exercises the lock enforcement path under Robolectric. Shadow usage stats decide which package
 * is in front. LockerService's timer task reads them and starts the block screen that matches the
 * saved mode. Pass and screen-on broadcasts change what gets blocked next, while PackageReceiver
 * and the boot and time-tick receivers keep the lock list and the service in step. setUp clears
 * the LockerPreference singleton and LockerService's statics so each test starts fresh. Tests
 * either let the real Timer poll on its own thread or build the private CheckTask by reflection
 * and run it inline after each use() call.
 */
package com.telnono.applocker.enforce;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.telnono.applocker.model.HotApp;
import com.telnono.applocker.receiver.PackageReceiver;
import com.telnono.applocker.service.LockerService;
import com.telnono.applocker.ui.DialogActivity;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class EnforceTest {

	private Application app;
	private LockerPreference pref;
	/**
	 * Starts a minute in the past and advances 1000 ms per use() call, so each new usage record
	 * ends later than every earlier one and the newest decides the foreground package; the third
	 * call, for example, stamps now minus 57000 ms.
	 */
	private long time = System.currentTimeMillis() - 60000;

	@Before
	public void setUp() throws Exception {
		// The preference singleton and LockerService's last running package and listener survive
		// between tests; without clearing them a package seen earlier would count as already in
		// front, and the preference would keep the previous test's application.
		setStatic(LockerPreference.class, "instance", null);
		setStatic(LockerService.class, "lastRunningPackage", "");
		setStatic(LockerService.class, "mListener", null);
		app = RuntimeEnvironment.getApplication();
		pref = LockerPreference.getInstance(app);
	}

	/**
	 * Writes a private static field by reflection; passing null as the target works only because
	 * the field is static, and a renamed field makes getDeclaredField throw NoSuchFieldException.
	 */
	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * Looks only at fields declared by the object's own class, since getDeclaredField does not
	 * search superclasses.
	 */
	private static Object getField(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Makes the package the most recently used one (the service asks for INTERVAL_YEARLY). */
	private void use(String pkg) {
		// Each record covers the 500 ms before the new stamp, so no two calls overlap and order
		// follows call order.
		time += 1000;
		shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
				UsageStatsManager.INTERVAL_YEARLY, UsageStatsBuilder.newBuilder().setPackageName(pkg)
						.setFirstTimeStamp(time - 500).setLastTimeStamp(time).setLastTimeUsed(time).build());
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// sendBroadcast only queues delivery; idling the main looper runs the receivers before the
		// test reads what they changed.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A block is identified by the started component plus the "locked package name" extra that
	 * tells the screen which app it guards.
	 */
	private void assertBlocked(Class<?> screen, String pkg, Intent started) {
		assertEquals(new ComponentName(app, screen), started.getComponent());
		assertEquals(pkg, started.getStringExtra("locked package name"));
	}

	@Test
	public void lockedAppInFrontBringsUpBlockScreenAndTimerStopsOnDestroy() throws Exception {
		// Mode 11 is the mode whose block screen, as asserted below, is
		// BlockGesturePasswordActivity.
		pref.saveMode(11);
		pref.addApplicationToList("com.tencent.mm");
		use("com.tencent.mm");
		// startCommand after create starts the service's timer, whose task starts the activity on
		// the timer thread, so the test has to poll for it.
		ServiceController<LockerService> controller = Robolectric.buildService(LockerService.class).create()
				.startCommand(0, 1);
		// the service's timer polls every 100 ms on its own thread
		Intent started = null;
		// Polls at most 50 times at 100 ms, about five seconds; if nothing is started, started
		// stays null and assertBlocked fails with a NullPointerException.
		for (int i = 0; i < 50 && started == null; i++) {
			Thread.sleep(100);
			started = shadowOf(app).getNextStartedActivity();
		}
		assertBlocked(BlockGesturePasswordActivity.class, "com.tencent.mm", started);

		// A cancelled java.util.Timer throws IllegalStateException from schedule, so scheduling an
		// empty task after destroy shows that onDestroy cancelled the service's timer; a normal
		// return reaches fail.
		Timer timer = (Timer) getField(controller.get(), "mTimer");
		controller.destroy();
		try {
			timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 0);
			fail("timer still running after onDestroy");
		} catch (IllegalStateException expected) {
		}
	}

	/** Runs one check of the service's timer on this thread (the service is created, its timer not started). */
	private Intent check(String pkg, Object task) {
		// Needs a created service whose timer was never started, so the task runs only here on the
		// test thread; returns null when the check started nothing, and consumes the started
		// activity so each call sees only its own result.
		use(pkg);
		((TimerTask) task).run();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void blockRules() throws Exception {
		LockerService service = Robolectric.buildService(LockerService.class).create().get();
		// CheckTask is an inner class, so its constructor takes the enclosing LockerService first
		// and then a Context; the service fills both.
		Constructor<?> c = Class.forName(LockerService.class.getName() + "$CheckTask")
				.getDeclaredConstructor(LockerService.class, Context.class);
		c.setAccessible(true);
		Object task = c.newInstance(service, service);
		// Four locked packages let the later rules each use one that no earlier pass or block has
		// touched.
		pref.saveApplicationList(new String[] { "a.locked", "b.locked", "c.locked", "d.locked" });

		// mode 10: an unlocked app passes, a locked one is blocked with the number screen
		pref.saveMode(10);
		assertNull(check("x.free", task));
		assertBlocked(LockerBlockActivity.class, "a.locked", check("a.locked", task));
		// the block screen itself comes to front (the app locks itself too), then the right code is
		// entered: the screen sends applicationpassed and the app is not blocked again at once
		check(app.getPackageName(), task);
		broadcast(new Intent("com.telnono.flashlight.applicationpassed").putExtra(
				"com.telnono.flashlight.extra.package.name", "a.locked"));
		// After the pass for this package, the very next check starts nothing.
		assertNull(check("a.locked", task));
		// the same broadcast from another installed app lets nothing through
		check(app.getPackageName(), task);
		// Installing a second package lets createPackageContext give a context that sends as that
		// package; the block that follows shows its pass broadcast was not honoured.
		install("com.other.app", "其他");
		app.createPackageContext("com.other.app", 0).sendBroadcast(new Intent(
				"com.telnono.flashlight.applicationpassed").putExtra("com.telnono.flashlight.extra.package.name", "a.locked"));
		shadowOf(Looper.getMainLooper()).idle();
		assertBlocked(LockerBlockActivity.class, "a.locked", check("a.locked", task));

		// mode 13: the time screen
		pref.saveMode(13);
		assertBlocked(TimeBlockActivity.class, "b.locked", check("b.locked", task));

		// lock type 1: nothing until the screen turns on; after an unlock nothing until the next one
		pref.saveType(1);
		assertNull(check("c.locked", task));
		broadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertBlocked(TimeBlockActivity.class, "c.locked", check("c.locked", task));
		broadcast(new Intent("com.telnono.flashlight.applicationpassed").putExtra(
				"com.telnono.flashlight.extra.package.name", "c.locked"));
		pref.saveLock(false); // what the block screen does on the right code with type 1
		// This package never passed, yet it is let through after saveLock(false), so the type 1
		// lock flag covers all packages until the next screen-on.
		assertNull(check("d.locked", task));
		broadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertBlocked(TimeBlockActivity.class, "d.locked", check("d.locked", task));
	}

	/**
	 * Registers a package with a non-localized label so code that loads the app's label finds one.
	 */
	private void install(String pkg, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/**
	 * Robolectric registers manifest receivers by their actions only, so an intent carrying a package:
	 * uri reaches none: check that the manifest routes it to PackageReceiver, then deliver it there.
	 */
	private void packageBroadcast(String action, String pkg) {
		// Fails with IndexOutOfBoundsException if the manifest routes the package: intent to no
		// receiver, before the receiver is ever called.
		Intent intent = new Intent(action, Uri.parse("package:" + pkg));
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		assertEquals(PackageReceiver.class.getName(), receivers.get(0).activityInfo.name);
		new PackageReceiver().onReceive(app, intent);
	}

	@Test
	public void installedPrivacyAppOffersLockAndLocksIt() {
		pref.saveMode(11);
		install("com.tencent.mm", "微信");
		// Adding a locked-list candidate in mode 11 must start exactly one activity, the
		// DialogActivity, and nothing else.
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.tencent.mm");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName(app, DialogActivity.class), started.getComponent());
		assertNull(shadowOf(app).getNextStartedActivity());

		// setup() drives the activity through its lifecycle so its dialog is showing and is the
		// latest one.
		DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, started).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles after the click so work posted by the button handler runs before the saved list is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new String[] { "com.tencent.mm" }, pref.getApplicationList());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void packageReceiverRules() {
		// mode 12 (nothing set up yet): no prompt
		install("com.tencent.mm", "微信");
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.tencent.mm");
		assertNull(shadowOf(app).getNextStartedActivity());
		// a hot app is offered with its share of users
		pref.saveMode(10);
		install("com.android.calendar", "日历");
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.android.calendar");
		// The receiver passes the offered app as a serialized HotApp under "NewHotApp", and its
		// percent field holds the share of users as text.
		assertEquals("70%", ((HotApp) shadowOf(app).getNextStartedActivity()
				.getSerializableExtra("NewHotApp")).percent);
		// removal of a locked app takes only it off the list
		pref.saveApplicationList(new String[] { "a.locked", "com.tencent.mm", "b.locked" });
		// EXTRA_REPLACING marks an update rather than an uninstall, so the list must stay exactly
		// as it was.
		new PackageReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.tencent.mm"))
				.putExtra(Intent.EXTRA_REPLACING, true)); // an update of the app
		assertArrayEquals(new String[] { "a.locked", "com.tencent.mm", "b.locked" }, pref.getApplicationList());
		// A plain removal drops only that package and keeps the others in their order.
		packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.tencent.mm");
		assertArrayEquals(new String[] { "a.locked", "b.locked" }, pref.getApplicationList());
	}

	@Test
	public void bootStartsServiceAndTimeTickKeepsItRunning() {
		// The boot receiver both marks the service enabled and starts LockerService.
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertTrue(pref.isServiceEnabled());
		assertEquals(new ComponentName(app, LockerService.class), shadowOf(app).getNextStartedService().getComponent());

		// the running service listens to TIME_TICK and starts itself again when it is not running
		Robolectric.buildService(LockerService.class).create();
		// Creating the service may queue further service starts; draining them leaves the queue
		// empty so the next assertion sees only what TIME_TICK caused.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		broadcast(new Intent(Intent.ACTION_TIME_TICK));
		assertEquals(new ComponentName(app, LockerService.class), shadowOf(app).getNextStartedService().getComponent());
		// Once ActivityManager reports LockerService as running, the next tick starts nothing.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, LockerService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));
		broadcast(new Intent(Intent.ACTION_TIME_TICK));
		assertNull(shadowOf(app).getNextStartedService());
	}
}
