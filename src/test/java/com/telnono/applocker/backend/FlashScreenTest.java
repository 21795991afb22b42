/*
 * Checks the launch flash screen end to end against the Backend rule's server. It covers how often
 * LockerListActivity refreshes the stored list and shows the update prompt, and how OpenActivity
 * shows, skips and spends stored entries. It also covers how FlashScreenDownloadService downloads
 * and hands the file to the installer, how LockerDAO picks and replaces entries, and how TorchTask
 * maps replies to message codes. entry() builds store records, touch() feeds OpenActivity
 * synthetic events, and startedDownload(), notification() and text() read back what was started or
 * posted. The started-activity and started-service queues are consumed by each get call.
 */
package com.telnono.applocker.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageView;

import com.telnono.applocker.R;
import com.telnono.applocker.model.FlashScreenModel;
import com.telnono.applocker.model.MessageType;
import com.telnono.applocker.service.FlashScreenDownloadService;
import com.telnono.applocker.ui.LockerListActivity;
import com.telnono.applocker.ui.OpenActivity;
import com.telnono.applocker.utils.LockerDAO;
import com.telnono.applocker.utils.TorchTask;
import com.umeng.update.UmengUpdateAgent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The flash screen at launch, its app download, and the rules of the flash-screen store and the backend client. */
@RunWith(RobolectricTestRunner.class)
public class FlashScreenTest {
	@Rule
	public Backend backend = new Backend();

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * name becomes the install button's label, which openShowsStoredFlashScreen checks.
	 */
	private static FlashScreenModel entry(int id, int prio, int showCount, String appDownload) {
		FlashScreenModel m = new FlashScreenModel();
		m.id = id;
		m.prio = prio;
		m.showCount = showCount;
		m.name = "免费下载";
		m.appName = "示例应用";
		m.appDownload = appDownload;
		return m;
	}

	private void touch(OpenActivity activity, int action, long time, float x) {
		// Down time 0 and an event time offset by time ms let consecutive calls form one gesture
		// with real spacing; y stays at 300, so only x moves.
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis() + time, action, x, 300, 0);
		activity.dispatchTouchEvent(e);
	}

	/** The list's flash-screen fetch, and its daily update check (the stand-in's own prompt). */
	@Test
	public void listFetchesFlashScreensEvery5DaysAndAsksUpdateOnceADay() throws Exception {
		// The first fetch is expected even though no active network is reported.
		Backend.network(-1);
		// No listener, automatic popup and any network, so the update agent shows its own
		// AlertDialog, which updatePrompts can count.
		UmengUpdateAgent.setUpdateListener(null);
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		LockerDAO dao = new LockerDAO(app);
		long before = System.currentTimeMillis();
		Robolectric.buildActivity(LockerListActivity.class).setup();
		Backend.await(() -> dao.queryAllFlashScreen().size() == 2);
		assertTrue(Long.parseLong(dao.queryAllFlashScreen().get(0).insertTime) >= before);
		Backend.await(() -> updatePrompts() == 1);

		// A different list on the server, so a refetch can be told apart from the stored data.
		backend.write("flashscreen.json", "[{\"id\":9,\"pic\":\"p\",\"appDownload\":\"a\",\"showCount\":1}]");
		// Four days old, below the five-day limit, so no refetch is expected.
		dao.updateFlashScreenInsertTime(String.valueOf(System.currentTimeMillis() - 4 * DAY));
		Robolectric.buildActivity(LockerListActivity.class).setup();
		// There is no condition to wait for, so the looper runs for about 1 s (50 rounds of a 20
		// ms sleep and one idle), giving any wrong refetch time to land.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			Backend.await(() -> true);
		}
		assertEquals(2, dao.queryAllFlashScreen().size());
		// Still one prompt: the update check is not repeated on the same day.
		assertEquals(1, updatePrompts());

		// Five days old, so the list is fetched again and replaced by entry 9 alone.
		dao.updateFlashScreenInsertTime(String.valueOf(System.currentTimeMillis() - 5 * DAY));
		Robolectric.buildActivity(LockerListActivity.class).setup();
		Backend.await(() -> dao.queryAllFlashScreen().size() == 1);
		assertEquals(9, dao.queryAllFlashScreen().get(0).id);
	}

	/**
	 * 24 × 3600 × 1000 = 86,400,000 ms.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	/**
	 * Counts shown AlertDialogs whose title announces version 1.1.
	 */
	private static int updatePrompts() {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && "发现新版本 1.1".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
				n++;
		return n;
	}

	@Test
	public void openShowsStoredFlashScreen() {
		LockerDAO dao = new LockerDAO(app);
		// Four displays allowed, and each OpenActivity start below spends one: 4 → 3 here, then 2,
		// 1 and 0 for the idle, offline and online starts, so the last start finds nothing to
		// show.
		FlashScreenModel stored = entry(1, 1, 4, backend.base + "/files/app.apk");
		stored.pic = backend.base + "/files/flash.png";
		dao.saveFlashScreen(Arrays.asList(stored));

		OpenActivity open = Robolectric.buildActivity(OpenActivity.class).setup().get();
		assertEquals("免费下载", ((Button) open.findViewById(R.id.btn_install)).getText().toString());
		assertEquals(3, dao.queryShowFlashScreen().showCount);
		ImageView pic = open.findViewById(R.id.image_app_pic);
		// The picture is loaded from the server in the background.
		Backend.await(() -> pic.getDrawable() != null);
		assertTrue(!open.isFinishing());
		// a fling skips to the app
		touch(open, MotionEvent.ACTION_DOWN, 0, 400);
		touch(open, MotionEvent.ACTION_MOVE, 20, 330);
		touch(open, MotionEvent.ACTION_MOVE, 40, 260);
		touch(open, MotionEvent.ACTION_UP, 50, 250);
		assertTrue(open.isFinishing());
		assertNotNull(shadowOf(open).getNextStartedActivity());

		// left alone, it moves on after 3 s
		OpenActivity idle = Robolectric.buildActivity(OpenActivity.class).setup().get();
		assertTrue(!idle.isFinishing());
		// Advances the looper's clock by 3 s without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(idle.isFinishing());
		assertNotNull(shadowOf(idle).getNextStartedActivity());

		// no network: the button only toasts
		Backend.network(-1);
		OpenActivity offline = Robolectric.buildActivity(OpenActivity.class).setup().get();
		offline.findViewById(R.id.btn_install).performClick();
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
		assertNull(startedDownload());
		// tapped first: the next screen is started once, not again when the 3 s are up
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNotNull(shadowOf(offline).getNextStartedActivity());
		assertNull(shadowOf(offline).getNextStartedActivity());

		Backend.network(ConnectivityManager.TYPE_WIFI);
		OpenActivity online = Robolectric.buildActivity(OpenActivity.class).setup().get();
		online.findViewById(R.id.btn_install).performClick();
		// The service receives the stored entry as the Serializable extra "flashScreen".
		assertEquals(stored.appDownload, ((FlashScreenModel) startedDownload().getSerializableExtra("flashScreen")).appDownload);

		// all displays spent: straight into the app
		assertTrue(Robolectric.buildActivity(OpenActivity.class).setup().get().isFinishing());
	}

	private Intent startedDownload() {
		Intent i;
		// Drains the started-service queue, skipping other services such as LockerService, and
		// returns null once the queue is empty.
		while ((i = shadowOf(app).getNextStartedService()) != null)
			if (i.getComponent().getClassName().equals(FlashScreenDownloadService.class.getName()))
				return i;
		return null;
	}

	@Test
	public void downloadServiceDownloadsThenInstalls() throws Exception {
		String url = backend.base + "/files/app.apk";
		startDownload(url);
		Backend.await(() -> shadowOf(app).peekNextStartedActivity() != null);
		// URLEncoder turns ':' into %3A and '/' into %2F, so the whole URL becomes one file name
		// inside download/.
		File file = new File(Environment.getExternalStorageDirectory(), "download/" + URLEncoder.encode(url));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(file), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("dummy app file\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		assertEquals("下载完成", text(notification()));
		assertEquals(100, notification().extras.getInt(Notification.EXTRA_PROGRESS));

		startDownload(backend.base + "/files/missing.apk");
		// A path the server does not have fails the download, and the same notification shows it.
		Backend.await(() -> "下载失败".equals(text(notification())));

		// no storage: the failure shows and the service stops without asking to be restarted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Intent intent = new Intent(app, FlashScreenDownloadService.class).putExtra("flashScreen", entry(1, 1, 1, url));
		FlashScreenDownloadService service = Robolectric.buildService(FlashScreenDownloadService.class, intent).create().get();
		// onStartCommand is called directly to read its return value; START_NOT_STICKY means the
		// system will not recreate the service after it stops.
		assertEquals(Service.START_NOT_STICKY, service.onStartCommand(intent, 0, 1));
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	private void startDownload(String url) {
		Intent intent = new Intent(app, FlashScreenDownloadService.class)
				.putExtra("flashScreen", entry(1, 1, 1, url));
		Robolectric.buildService(FlashScreenDownloadService.class, intent).create().startCommand(0, 1);
	}

	private Notification notification() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(FlashScreenDownloadService.mNotificationId);
	}

	private static String text(Notification n) {
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void storeKeepsListAndSpendsDisplaysByPriority() {
		LockerDAO dao = new LockerDAO(app);
		assertTrue(dao.queryAllFlashScreen().isEmpty());
		assertNull(dao.queryShowFlashScreen());
		long before = System.currentTimeMillis();
		// Entry 2 has prio 5 and two displays; entry 1 has prio 1 and one display.
		dao.saveFlashScreen(Arrays.asList(entry(1, 1, 1, "a"), entry(2, 5, 2, "b")));
		assertEquals(2, dao.queryAllFlashScreen().size());
		for (FlashScreenModel m : dao.queryAllFlashScreen())
			assertTrue(Long.parseLong(m.insertTime) >= before);
		// The prio 5 entry is picked until its two displays are spent, then the other; each
		// updateFlashScreen records one display.
		int[] order = { 2, 2, 1 };
		for (int id : order) {
			FlashScreenModel show = dao.queryShowFlashScreen();
			assertEquals(id, show.id);
			dao.updateFlashScreen(show);
		}
		assertNull(dao.queryShowFlashScreen());

		// The insert time is stored as the given string.
		dao.updateFlashScreenInsertTime("12345");
		assertEquals("12345", dao.queryAllFlashScreen().get(0).insertTime);
		// Saving a new list replaces the old one instead of adding to it.
		dao.saveFlashScreen(Arrays.asList(entry(3, 1, 1, "c")));
		List<FlashScreenModel> replaced = dao.queryAllFlashScreen();
		assertEquals(1, replaced.size());
		assertEquals(3, replaced.get(0).id);
	}

	@Test
	public void clientReportsParsingAndErrorCodes() throws Exception {
		Message ok = fetch();
		assertEquals(MessageType.MESSAGE_TYPE_FETCH_FLASH_SCREEN, ok.what);
		FlashScreenModel first = ((List<FlashScreenModel>) ok.obj).get(0);
		// pic comes back as a full address on this server.
		assertEquals(backend.base + "/files/flash.png", first.pic);
		assertEquals(3, first.showCount);
		assertEquals(2, first.prio);
		// Truncated JSON yields the JSON error code.
		backend.write("flashscreen.json", "[{\"id\":1,");
		assertEquals(MessageType.MESSAGE_TYPE_JSON_EXCEPTION, fetch().what);
		// Here YiJian returns 1.
		assertEquals(1, (int) TorchTask.YiJian("1.0", "", "无", "15", "model"));
		// A base path the server does not serve yields the not-existing code.
		TorchTask.SERVER = backend.base + "/gone";
		assertEquals(MessageType.MESSAGE_TYPE_RESOURCE_NOTEXISTING, fetch().what);
		backend.server.stop(0);
		TorchTask.SERVER = backend.base;
		// With nothing listening, both calls report the network-disabled code.
		assertEquals(MessageType.MESSAGE_TYPE_NETWORK_DISABLED, fetch().what);
		assertEquals(MessageType.MESSAGE_TYPE_NETWORK_DISABLED, (int) TorchTask.YiJian("1.0", "好", "无", "15", "model"));
	}

	private Message fetch() {
		// A one-element array, so the anonymous handler can hand the message back.
		final Message[] got = new Message[1];
		new TorchTask().fetchFlashScreen(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Copied because the looper recycles the original once handleMessage returns.
				got[0] = Message.obtain(msg);
			}
		}, "1.0", "15", "model", "", "", "0");
		Backend.await(() -> got[0] != null);
		return got[0];
	}
}
