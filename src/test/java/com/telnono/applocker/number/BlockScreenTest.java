/*
 * Drives the number and time block screens for one installed package. Each screen shows the locked
 * app's label and icon, and a wrong code gives a toast and clears the dots. The right code
 * broadcasts applicationpassed with the package name and finishes the screen. A right answer to
 * the security question opens each mode's reset screen. Keys supplies the fresh preference and the
 * typing and answer helpers.
 */
package com.telnono.applocker.number;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnono.applocker.R;
import com.telnono.applocker.ui.number.LockerBlockActivity;
import com.telnono.applocker.ui.number.LockerCreateActivity;
import com.telnono.applocker.ui.time.TimeBlockActivity;
import com.telnono.applocker.ui.time.TimeTestActivity;
import com.telnono.applocker.utils.LockerPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Block screens of the number and time modes. */
@RunWith(RobolectricTestRunner.class)
public class BlockScreenTest {
	private static final String CHAT = "com.example.chat";
	private Application app;
	private LockerPreference pref;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		pref = Keys.freshPreference();
		// Installs the locked package with a label so the block screen can show its name and icon.
		PackageInfo info = new PackageInfo();
		info.packageName = CHAT;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = CHAT;
		info.applicationInfo.nonLocalizedLabel = "聊天";
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private Activity block(Class<? extends Activity> type) {
		// Starts the screen the way the service does, with the locked package in the "locked
		// package name" extra.
		return Robolectric.buildActivity(type, new Intent(app, type).putExtra("locked package name", CHAT))
				.setup().get();
	}

	/** Shows the locked app, refuses a wrong code (dots cleared), lets the right one through. */
	private void wrongThenRight(Class<? extends Activity> type, String right) {
		Activity a = block(type);
		assertEquals("聊天", ((TextView) a.findViewById(R.id.tv_label)).getText().toString());
		assertNotNull(((ImageView) a.findViewById(R.id.iv_icon)).getDrawable());
		Keys.type(a, "9999");
		assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
		// After a wrong code the fourth dot is not filled, so the entry was cleared.
		assertFalse(Keys.dotFilled(a, R.id.pwd_4));
		assertFalse(a.isFinishing());
		Keys.type(a, right);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The newest broadcast must be the pass, carrying the locked package in the extra the
		// enforcement receiver reads.
		Intent passed = sent.get(sent.size() - 1);
		assertEquals("com.telnono.flashlight.applicationpassed", passed.getAction());
		assertEquals(CHAT, passed.getStringExtra("com.telnono.flashlight.extra.package.name"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void numberBlockPassesStoredCode() {
		pref.savePassword("2468");
		wrongThenRight(LockerBlockActivity.class, "2468");
	}

	@Test
	public void timeBlockPassesCurrentTime() throws Exception {
		// The time screen accepts as its code whatever Keys.now() returns for the current time.
		wrongThenRight(TimeBlockActivity.class, Keys.now());
	}

	@Test
	public void forgotRightAnswerOpensReset() {
		pref.saveAnswer("实验小学");
		Activity number = block(LockerBlockActivity.class);
		Keys.answer(number, "实验小学");
		// On the number screen the right answer opens LockerCreateActivity to set a new code.
		assertEquals(LockerCreateActivity.class.getName(),
				shadowOf(number).getNextStartedActivity().getComponent().getClassName());
		Activity time = block(TimeBlockActivity.class);
		Keys.answer(time, "实验小学");
		Intent reset = shadowOf(time).getNextStartedActivity();
		assertEquals(TimeTestActivity.class.getName(), reset.getComponent().getClassName());
		// The time screen opens TimeTestActivity instead and marks the caller with FromActivity
		// set to "Block".
		assertEquals("Block", reset.getStringExtra("FromActivity"));
	}
}
