package com.telnono.applocker.utils;

import android.os.Handler;
import java.io.File;

public class DownloadUtils {
	public static long download(String url, File dest, boolean append, Handler progress) throws Exception { return 0; }
}
