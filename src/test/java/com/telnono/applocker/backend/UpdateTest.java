/*
 * Drives LockerUpdateActivity against the Backend rule's server, rewriting update.json between
 * screens. The first test covers an up-to-date check, a newer version downloaded and handed to the
 * installer, the question asked on mobile data, and the time-out with the server down. The second
 * covers a failed download and leaving the screen while a check runs. Each screen shows a progress
 * dialog while it checks, and results arrive through the main looper, so each assertion follows
 * Backend.await.
 */
package com.telnono.applocker.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.telnono.applocker.R;
import com.telnono.applocker.ui.LockerUpdateActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The update screen against the stand-in server, through the UmengUpdateAgent stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	@Rule
	public Backend backend = new Backend();

	private LockerUpdateActivity open() {
		// Each call builds a fresh screen, and each screen runs its own check.
		return Robolectric.buildActivity(LockerUpdateActivity.class).setup().get();
	}

	@Test
	public void updateScreenChecksDownloadsAndInstalls() throws Exception {
		Backend.network(ConnectivityManager.TYPE_WIFI);
		// The same version the screen reports as current, so the check ends with the up-to-date
		// message.
		backend.write("update.json", "{\"versionCode\":1,\"versionName\":\"1.0\",\"message\":\"\",\"file\":\"\"}");
		LockerUpdateActivity activity = open();
		assertEquals("当前版本： 1.0", ((TextView) activity.findViewById(R.id.tv_update_version)).getText().toString());
		// The first dialog shown is the check's progress dialog.
		assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
		TextView message = activity.findViewById(R.id.tv_update_message);
		Backend.await(() -> "当前版本已经是最新版！".equals(message.getText().toString()));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());

		// a newer version on the server: the button appears, a tap downloads and installs
		backend.write("update.json", "{\"versionCode\":2,\"versionName\":\"1.1\",\"message\":\"新\",\"file\":\"" + backend.base + "/files/update.apk\"}");
		LockerUpdateActivity newer = open();
		View button = newer.findViewById(R.id.iv_update_toUpdate);
		// The update button appears only after the check finds versionCode 2.
		Backend.await(() -> button.getVisibility() == View.VISIBLE);
		button.performClick();
		Backend.await(() -> shadowOf(newer).peekNextStartedActivity() != null);
		Intent install = shadowOf(newer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the downloaded file, whose bytes match the server's
		// update.apk.
		assertEquals("dummy update file\n", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));

		// on mobile data it first asks; "更新" checks again
		Backend.network(ConnectivityManager.TYPE_MOBILE);
		LockerUpdateActivity mobile = open();
		Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "未连接Wifi".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Backend.await(() -> mobile.findViewById(R.id.iv_update_toUpdate).getVisibility() == View.VISIBLE);

		// server down: time-out toast
		backend.server.stop(0);
		// Wi-Fi again, so the check runs straight away, and the closed port ends it with the
		// time-out toast.
		Backend.network(ConnectivityManager.TYPE_WIFI);
		open();
		Backend.await(() -> "检测更新超时，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void failedDownloadInstallsNothingAndLeftScreenAsksNothing() throws Exception {
		Backend.network(ConnectivityManager.TYPE_WIFI);
		// The newer version points at a file the server does not have.
		backend.write("update.json", "{\"versionCode\":2,\"versionName\":\"1.1\",\"message\":\"\",\"file\":\"" + backend.base + "/files/missing.apk\"}");
		LockerUpdateActivity activity = open();
		View button = activity.findViewById(R.id.iv_update_toUpdate);
		Backend.await(() -> button.getVisibility() == View.VISIBLE);
		button.performClick();
		Backend.await(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		// Nothing is started after the failure, so no installer opens.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// left with back while a check on mobile data runs: its answer asks nothing
		Backend.network(ConnectivityManager.TYPE_MOBILE);
		// Only create(), so the check it started is still running when back is pressed.
		LockerUpdateActivity left = Robolectric.buildActivity(LockerUpdateActivity.class).create().get();
		Dialog progress = ShadowDialog.getLatestDialog();
		left.findViewById(R.id.iv_back).performClick();
		Backend.await(() -> !progress.isShowing());
		// ProgressDialog is itself an AlertDialog, so if it is still the latest one, no other
		// dialog was shown after it.
		assertSame(progress, ShadowAlertDialog.getLatestAlertDialog()); // no "未连接Wifi" question
	}
}
