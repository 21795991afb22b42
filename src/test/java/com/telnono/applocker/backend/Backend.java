/*
 * JUnit rule that gives each test a private backend HTTP server on loopback, with its own copy of
 * the data files, and points the app at it. before() copies five data files into a temporary
 * folder and starts BackendServer on port 0, so the system picks a free port. It also stores the
 * base URL in TorchTask.SERVER, mounts external storage and clears the LockerPreference singleton;
 * after() stops the server and deletes the folder. write and read let a test change or inspect the
 * server's files between requests, and the static helpers set the active network and wait for work
 * posted to the main looper.
 */
package com.telnono.applocker.backend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.telnono.applocker.utils.LockerPreference;
import com.telnono.applocker.utils.TorchTask;
import com.telnono.backend.BackendServer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Test rule: the stand-in server on a free loopback port over a copy of stubs/server/data. */
public class Backend extends ExternalResource {
	private final TemporaryFolder tmp = new TemporaryFolder();
	public File data;
	public HttpServer server;
	public String base;

	@Override
	protected void before() throws Throwable {
		tmp.create();
		data = tmp.newFolder("data");
		// The files directory has to exist before the three files under it are copied.
		new File(data, "files").mkdir();
		for (String name : new String[] { "flashscreen.json", "update.json", "files/flash.png", "files/app.apk", "files/update.apk" })
			Files.copy(new File("stubs/server/data/" + name).toPath(), new File(data, name).toPath());
		server = BackendServer.start(0, data);
		// The loopback address and the chosen port form the base that every request in the test
		// uses.
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// A static field, so every TorchTask request goes to this server until a test changes it.
		TorchTask.SERVER = base;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		java.lang.reflect.Field f = LockerPreference.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	@Override
	protected void after() {
		server.stop(0);
		tmp.delete();
	}

	public void write(String name, String text) throws Exception {
		Files.write(new File(data, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	public String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
	}

	/** Active network: ConnectivityManager.TYPE_WIFI / TYPE_MOBILE, or -1 for none. */
	public static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type clears the active network; any other type sets a connected, available
		// network of that type with subtype 0.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper until the condition holds (background replies post to it). */
	public static void await(BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			// Each round first runs everything posted to the main looper, so handlers carrying
			// background results deliver before the check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// 500 rounds, each sleeping at least 20 ms, give the 10 s limit.
		fail("condition not met in 10 s");
	}
}
