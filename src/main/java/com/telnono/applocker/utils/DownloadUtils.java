/*
 * Streams an HTTP resource into a local file and reports integer percent progress to a Handler as
 * it goes. Any status other than 200 throws before the file is opened; streams and the connection
 * are closed in finally whether or not the copy succeeds.
 */
package com.telnono.applocker.utils;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载
 */
public class DownloadUtils {

	/**
	 * 下载 url 到 dest，进度以 what = 1, obj = 百分比 (Integer) 发给 progress，文件写完后发 100。
	 * append 为 true 时接在 dest 已有内容之后，否则覆盖。返回写入的字节数，下载失败抛出异常。
	 */
	public static long download(String url, File dest, boolean append, Handler progress) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException(url + ": HTTP " + code);
		}
		long total = conn.getContentLength();
		long done = 0;
		InputStream in = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(dest, append);
		try {
			byte[] buffer = new byte[4096];
			int len, percent = -1;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				// 未知长度时只在结束时报 100
				if (total > 0 && done * 100 / total != percent && done < total) {
					percent = (int) (done * 100 / total);
					progress.obtainMessage(1, percent).sendToTarget();
				}
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
		// This runs only when the copy finished without an exception, so a failed download never
		// reports 100.
		progress.obtainMessage(1, 100).sendToTarget();
		return done;
	}
}
