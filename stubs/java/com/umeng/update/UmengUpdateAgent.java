package com.umeng.update;

import android.content.Context;
import java.io.File;

public class UmengUpdateAgent {
	public static void forceUpdate(Context context) {}
	public static void setUpdateOnlyWifi(boolean onlyWifi) {}
	public static void setUpdateAutoPopup(boolean autoPopup) {}
	public static void setUpdateListener(UmengUpdateListener listener) {}
	public static void setDownloadListener(UmengDownloadListener listener) {}
	public static void startDownload(Context context, UpdateResponse response) {}
	public static void startInstall(Context context, File file) {}
}
