/*
 * Robolectric tests of the launch path and of manifest and resource consistency. Each test starts
 * with the LockerPreference singleton cleared, so nothing cached from an earlier test is reused.
 * launch() sends the launcher intent to OpenActivity and returns the class it hands over to; the
 * first test calls it before and after saving a mode. The other tests start every manifest
 * activity and check every R id against the built resource table.
 */
package com.telnono.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;


import com.telnono.applocker.model.HotApp;
import com.telnono.applocker.service.LockerService;
import com.telnono.applocker.ui.LockerListActivity;
import com.telnono.applocker.ui.OpenActivity;
import com.telnono.applocker.ui.pattern.InitGesturePasswordActivity;
import com.telnono.applocker.utils.EmptyActivity;
import com.telnono.applocker.utils.LockerPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void resetPreference() throws Exception {
		// Sets the private static field to null through reflection, so no instance kept from a
		// previous test is reused.
		Field instance = LockerPreference.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Starts the app as the launcher does and prints where it goes (the README's start command). */
	private Class<?> launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(OpenActivity.class.getName(), main.getComponent().getClassName());
		OpenActivity open = Robolectric.buildActivity(OpenActivity.class, main).setup().get();
		// OpenActivity must finish at once here, after starting LockerService and the next screen.
		assertTrue(open.isFinishing());
		assertEquals(LockerService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Taking the entry removes it from the application's queue, so a second launch() sees only
		// the activity it started itself.
		String next = shadowOf(app).getNextStartedActivity().getComponent().getClassName();
		System.out.println("OpenActivity (mode " + LockerPreference.getInstance(app).getMode() + ") -> " + next);
		try {
			return Class.forName(next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void launchGoesToPatternSetupFirstThenToTheAppList() {
		// With nothing saved, the first screen is pattern setup; after mode 11 is saved, the same
		// launch reaches the app list and the service reads as enabled.
		assertEquals(InitGesturePasswordActivity.class, launch());
		LockerPreference.getInstance(RuntimeEnvironment.getApplication()).saveMode(11);
		assertEquals(LockerListActivity.class, launch());
		assertTrue(LockerPreference.getInstance(RuntimeEnvironment.getApplication()).isServiceEnabled());
	}

	@Test
	public void emptyActivityFinishesAtOnce() {
		EmptyActivity activity = Robolectric.buildActivity(EmptyActivity.class).setup().get();
		assertTrue(activity.isFinishing());
	}

	/** Every screen of the manifest inflates and starts without a missing resource or view. */
	@Test
	@SuppressWarnings("unchecked")
	public void everyManifestScreenStarts() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LockerPreference.getInstance(app).saveMode(10);
		// Robolectric's default network has no type name, which a device's always has
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityInfo[] activities = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// Pins the manifest at 20 activities, so adding or removing one fails this test until the
		// number changes.
		assertEquals(20, activities.length);
		for (ActivityInfo info : activities) {
			Intent intent = new Intent().putExtra("locked package name", app.getPackageName())
					.putExtra("NewHotApp", new HotApp());
			// setup() runs create, start and resume, so a missing layout, view id or resource
			// throws here.
			Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.name), intent).setup();
		}
	}

	/** Every id in the committed R.java names its own resource in the built table, or none. */
	@Test
	public void everyRIdNamesItsOwnResourceOrNone() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			// styleable holds int arrays and attribute indexes rather than resource ids, so it is
			// skipped.
			if (type.getSimpleName().equals("styleable")) {
				continue;
			}
			for (Field field : type.getFields()) {
				if (field.getType() != int.class) {
					continue;
				}
				int id = field.getInt(null);
				String name;
				try {
					name = res.getResourceName(id);
				} catch (Resources.NotFoundException e) {
					// Ids that the built table does not know are allowed; only ids that resolve
					// must match their own name.
					continue;
				}
				// style names hold '.' where R.java has '_'
				assertEquals(type.getSimpleName() + "/" + field.getName(),
						name.substring(name.indexOf(':') + 1).replace('.', '_'));
				checked++;
			}
		}
		// Guards against the loop passing without checking anything.
		assertTrue(checked > 0);
	}
}
