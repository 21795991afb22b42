package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telnono.applocker.utils.DownloadUtils;
import com.telnono.applocker.utils.TorchTask;

import org.json.JSONObject;

import java.io.File;

/**
 * Stand-in for Umeng's app update agent (com.umeng.update.UmengUpdateAgent), which no registry here
 * serves. It asks the stand-in server (TorchTask.request("/update"), stubs/server) for the newest
 * version, compares it with the installed versionCode, downloads the file and starts the installer.
 */
public class UmengUpdateAgent {

	private static boolean updateOnlyWifi = true;
	private static boolean updateAutoPopup = true;
	private static UmengUpdateListener updateListener;
	private static UmengDownloadListener downloadListener;

	/** Checks off the main thread; the answer comes on the main thread (after the caller's code). */
	public static void forceUpdate(final Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		final boolean notWifi = info == null || info.getType() != ConnectivityManager.TYPE_WIFI;
		final boolean onlyWifi = updateOnlyWifi;
		new Thread() {
			@Override
			public void run() {
				int status;
				UpdateResponse response = null;
				if (onlyWifi && notWifi) {
					status = 2;
				} else {
					try {
						JSONObject o = new JSONObject(TorchTask.request("/update", null));
						int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
						status = o.getInt("versionCode") > installed ? 0 : 1;
						if (status == 0) {
							response = new UpdateResponse();
							response.version = o.getString("versionName");
							response.updateLog = o.optString("message");
							response.path = o.getString("file");
						}
					} catch (Exception e) {
						status = 3;
					}
				}
				final int s = status;
				final UpdateResponse r = response;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (updateListener != null) {
							updateListener.onUpdateReturned(s, r);
						} else if (updateAutoPopup && s == 0) {
							showDialog(context, r);
						}
					}
				});
			}
		}.start();
	}

	private static void showDialog(final Context context, final UpdateResponse response) {
		new AlertDialog.Builder(context).setTitle("发现新版本 " + response.version)
				.setMessage(response.updateLog)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startDownload(context, response);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDownloadListener(UmengDownloadListener listener) {
		downloadListener = listener;
	}

	/** Downloads response.path into the download folder; start, progress and end reach the listener (or it installs). */
	public static void startDownload(final Context context, final UpdateResponse response) {
		final UmengDownloadListener listener = downloadListener;
		final File dir = new File(Environment.getExternalStorageDirectory(), "download");
		final File file = new File(dir, Uri.parse(response.path).getLastPathSegment());
		final Handler progress = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (listener != null && (Integer) msg.obj < 100) {
					listener.OnDownloadUpdate((Integer) msg.obj);
				}
			}
		};
		if (listener != null) {
			listener.OnDownloadStart();
		}
		new Thread() {
			@Override
			public void run() {
				int result;
				try {
					dir.mkdirs();
					DownloadUtils.download(response.path, file, false, progress);
					result = 1;
				} catch (Exception e) {
					result = 0;
				}
				final int r = result;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.OnDownloadEnd(r, file.getPath());
						} else if (r == 1) {
							startInstall(context, file);
						}
					}
				});
			}
		}.start();
	}

	/** Starts the package installer for the file. */
	public static void startInstall(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
