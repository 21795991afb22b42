/*
 * Downloads the app file named in a FlashScreenModel extra to the download folder of external
 * storage and offers it for install. onStartCommand reads the URL, removes any earlier file of the
 * same name, posts a progress notification (builder-based on HONEYCOMB and later,
 * RemoteViews-based below) and starts the worker thread. The thread saves into destFile through
 * DownloadUtils, which reports percentages to progressHandler; that handler throttles notification
 * updates and, at 100, shows completion and tells mHandler to launch the installer. Failures go to
 * mHandler, which marks the notification failed and deletes the partial file.
 */
package com.telnono.applocker.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.telnono.applocker.R;
import com.telnono.applocker.model.FlashScreenModel;
import com.telnono.applocker.ui.LockerListActivity;
import com.telnono.applocker.utils.DownloadUtils;

import java.io.File;
import java.net.URLEncoder;

/**
 * 下载服务
 * 
 */
public class FlashScreenDownloadService extends Service {

	/**
	 * Message codes for mHandler: the worker thread sends DOWNLOAD_FAIL and progressHandler sends
	 * DOWNLOAD_SUCCESS.
	 */
	private static final int DOWNLOAD_FAIL = -1;
	private static final int DOWNLOAD_SUCCESS = 0;
	private String mDownloadUrl = null;// 下载链接地址
	private NotificationManager mNotificationManager = null;
	private Notification mNotification = null;
	private NotificationCompat.Builder mBuilder = null;
	/**
	 * One id for the start, progress, completion and failure notifications, so each notify call
	 * replaces the previous one instead of stacking.
	 */
	public static final int mNotificationId = 100;
	private File destDir = null;
	/**
	 * Assigned by the worker thread as the URL-encoded download URL inside destDir; both handlers
	 * read it, and they only receive messages after the thread has assigned it.
	 */
	private File destFile = null;
	/**
	 * Time of the last progress notification update, used by progressHandler to throttle updates
	 * to about one per second.
	 */
	private long currentTime;
	private FlashScreenModel mFlashScreen;
	/**
	 * 下载线程
	 */
	private FlashScreenDownloadThread mDownloadThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mDownloadThread = new FlashScreenDownloadThread();
		// The intent must carry a FlashScreenModel under "flashScreen"; its appDownload field is
		// the URL to fetch.
		mFlashScreen = (FlashScreenModel) intent.getSerializableExtra("flashScreen");
		// downloadUrl记录下载链接
		mDownloadUrl = mFlashScreen.appDownload;
		// destDir记录下载目录
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			destDir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + "download"
					+ "/");
			if (destDir.exists()) {
				File destFile = new File(destDir.getPath() + "/" + URLEncoder.encode(mDownloadUrl));
				if (destFile.exists() && destFile.isFile()) {
					destFile.delete();
				}
			}

			// 获取通知服务
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			// 显示通知
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				showNotifyOverHoneyComb(mFlashScreen);
			else
				showNotifyBelowHoneyComb(mFlashScreen);


			// Starts the throttle clock, so the first progress update waits at least one second
			// after the start notification.
			currentTime = System.currentTimeMillis();

			mDownloadThread.start();

			// The service is not restarted if killed, so a lost download is not resumed.
			return START_NOT_STICKY;
		}

		// 无存储卡，下载失败，不再重启服务
		Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
		// Without mounted storage no thread is started and the service stops at once.
		stopSelf();
		return START_NOT_STICKY;

	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DOWNLOAD_SUCCESS:
				install(destFile);
				break;
			case DOWNLOAD_FAIL:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// Clearing the progress bar and the ongoing flag turns the progress
					// notification into a dismissible failure notice.
					mBuilder.setProgress(0, 0, false);
					mBuilder.setOngoing(false);
					mBuilder.setContentInfo("");
					mBuilder.setContentText("下载失败");
					mBuilder.setTicker("下载失败");
					mBuilder.setSmallIcon(android.R.drawable.stat_sys_warning);
					mNotificationManager.notify(mNotificationId, mBuilder.build());
				} else {
					mNotification.contentView.setViewVisibility(R.id.app_upgrade_progressblock, View.GONE);
					mNotification.tickerText = "下载失败";
					mNotification.flags = Notification.FLAG_AUTO_CANCEL;
					mNotification.icon = android.R.drawable.stat_sys_warning;
					mNotification.contentView.setTextViewText(R.id.app_upgrade_progresstext, "下载失败");
					mNotification.contentView.setImageViewResource(R.id.app_upgrade_img,
							android.R.drawable.stat_sys_warning);
					mNotificationManager.notify(mNotificationId, mNotification);

				}
				// Removes the partial file left by the failed download.
				if (destFile.exists())
					destFile.delete();
				break;
			default:
				break;
			}

		};
	};

	@SuppressLint("HandlerLeak")
	private Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Expects what 1 with an Integer percentage in obj, and ignores messages until a
			// notification has been built.
			if (msg.what == 1 && (mNotification != null || mBuilder != null)) {
				int progress = (Integer) msg.obj;
				if (progress < 100) {
					// Updates at most once per second: with the last update at t=0, a 40% report
					// at t=600 ms is dropped, while a 45% report at t=1200 ms is shown and resets
					// the clock. Reports of 100 or more skip this check.
					if (System.currentTimeMillis() - currentTime >= 1000) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							mBuilder.setProgress(100, progress, false);
							mBuilder.setContentInfo(progress + "%");
							mNotificationManager.notify(mNotificationId, mBuilder.build());
						} else {
							mNotification.contentView.setProgressBar(R.id.app_upgrade_progressbar, 100,
									progress, false);
							mNotification.contentView.setTextViewText(R.id.app_upgrade_progresstext, progress
									+ "%");
							mNotificationManager.notify(mNotificationId, mNotification);
						}
						currentTime = System.currentTimeMillis();
					}
				} else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						mBuilder.setProgress(100, 100, false);
						mBuilder.setOngoing(false);
						mBuilder.setContentInfo("100%");
						mBuilder.setContentText("下载完成");
						mBuilder.setTicker("下载完成");
						mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
						// Tapping the finished notification opens the package installer on
						// destFile.
						try {
							Uri uri = Uri.fromFile(destFile);
							Intent it = new Intent(Intent.ACTION_VIEW);
							it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							it.setDataAndType(uri, "application/vnd.android.package-archive");
							PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),
									0, it, PendingIntent.FLAG_UPDATE_CURRENT);
							mBuilder.setContentIntent(contentIntent);
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "文件不存在或已损坏", Toast.LENGTH_SHORT).show();
						}
						mNotificationManager.notify(mNotificationId, mBuilder.build());
					} else {
						mNotification.contentView.setViewVisibility(R.id.app_upgrade_progressblock, View.GONE);
						try {
							Uri uri = Uri.fromFile(destFile);
							Intent it = new Intent(Intent.ACTION_VIEW);
							it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							it.setDataAndType(uri, "application/vnd.android.package-archive");
							PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),
									0, it, PendingIntent.FLAG_UPDATE_CURRENT);
							mNotification.contentIntent = contentIntent;
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "文件不存在或已损坏", Toast.LENGTH_SHORT).show();
						}
						mNotification.tickerText = "下载完成";
						mNotification.flags = Notification.FLAG_AUTO_CANCEL;
						mNotification.icon = android.R.drawable.stat_sys_download_done;
						mNotification.contentView.setTextViewText(R.id.app_upgrade_progresstext, "下载完成。");
						mNotificationManager.notify(mNotificationId, mNotification);
					}
					// Besides the tappable notification, the installer is launched at once through
					// mHandler when the file is present.
					if (destFile.exists() && destFile.isFile())
						// 发送下载成功消息
						mHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);

				}
			}
		};
	};

	class FlashScreenDownloadThread extends Thread {

		@Override
		public void run() {

			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

				// Fallback that rebuilds the same path if destDir was not set.
				if (destDir == null) {
					destDir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + "download"
							+ "/");
				}
				// destDir存在或者创建成功
				if (destDir.exists() || destDir.mkdirs()) {
					// 记录文件
					destFile = new File(destDir.getPath() + "/" + URLEncoder.encode(mDownloadUrl));
					// 如果文件存在
					if (destFile.exists() && destFile.isFile()) {
						// 显示安装文件
						install(destFile);
					}
					// 文件不存在，下载
					else {
						// The download runs on this thread and reports progress through
						// progressHandler; any exception turns into a failure notification.
						try {
							DownloadUtils.download(mDownloadUrl, destFile, false, progressHandler);
						} catch (Exception e) {
							// 发送下载失败消息
							mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
							e.printStackTrace();
						}
					}
				}
			} else {
				mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
			}
			// Called from the worker thread once the download returns or fails, so the service
			// lives only as long as one download.
			stopSelf();
		}

	}

	/**
	 * Starts the package installer for file in a new task, which a service needs because it has no
	 * activity stack of its own.
	 */
	public void install(File file) {
		// 安装应用
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}

	private void showNotifyBelowHoneyComb(FlashScreenModel flashScreen) {
		mNotification = new Notification();
		System.out.println("flag " + mNotification.flags);
		// The ongoing flag keeps the progress notification from being swiped away until the
		// failure or completion branch replaces its flags with auto-cancel.
		mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		System.out.println("flag " + mNotification.flags);
		mNotification.contentView = new RemoteViews(getApplication().getPackageName(),
				R.layout.notification_download);

		// Tapping the in-progress notification opens LockerListActivity, reusing it if it is
		// already on top.
		Intent intent = new Intent(FlashScreenDownloadService.this, LockerListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(FlashScreenDownloadService.this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mNotification.icon = android.R.drawable.stat_sys_download;// 动画资源
		mNotification.tickerText = mFlashScreen.appName + "开始下载";
		mNotification.contentIntent = pendingIntent;
		mNotification.contentView.setProgressBar(R.id.app_upgrade_progressbar, 100, 0, false);// 通知栏进度条
		mNotification.contentView.setTextViewText(R.id.app_upgrade_progresstext, "0%");
		mNotification.contentView.setTextViewText(R.id.app_upgrade_name, mFlashScreen.appName);
		// Cancels any older notification with the shared id before posting the fresh 0% one.
		mNotificationManager.cancel(mNotificationId);
		mNotificationManager.notify(mNotificationId, mNotification);
	}

	private void showNotifyOverHoneyComb(FlashScreenModel flashScreen) {
		Intent intent = new Intent(FlashScreenDownloadService.this, LockerListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(FlashScreenDownloadService.this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder = new NotificationCompat.Builder(getApplicationContext());
		mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), android.R.drawable.stat_sys_download))
				.setSmallIcon(android.R.drawable.stat_sys_download).setTicker(flashScreen.appName + "开始下载")
				.setContentInfo("0%").setOngoing(true).setContentTitle(flashScreen.appName)
				.setProgress(100, 0, false).setContentIntent(pendingIntent);

		mNotificationManager.cancel(mNotificationId);
		mNotificationManager.notify(mNotificationId, mBuilder.build());
	}

}
