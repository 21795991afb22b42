/*
 * Static helpers for theme images and a share icon kept under BASE_URI on external storage, plus a
 * stream-to-bytes reader. Theme images live in the themes subfolder: saving writes a new file
 * named by the current time in milliseconds, listing and lookup return null when the folder or
 * file is missing, and deleting by name ignores files that are absent. The share icon is
 * re-encoded from the launcher drawable into icon.png each time its path is requested.
 */
package com.telnono.applocker.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.telnono.applocker.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

	/**
	 * Computed once, when the class is loaded.
	 */
	public final static String BASE_URI = Environment
			.getExternalStorageDirectory().getPath() + "/sskj/applocker";

	public static List<File> getLocalThemeFiles() {
		File dir = new File(BASE_URI + "/themes/");
		if (!dir.exists()) {
			// A missing folder gives null, while an existing empty folder gives an empty list.
			return null;
		}
		File[] files = dir.listFiles();
		if (files == null) { // 无法列出
			return null;
		}
		List<File> fileList = new ArrayList<File>();
		for (File file : files) {
			fileList.add(file);
		}
		return fileList;
	}

	public static File getLocalThemeFile(String name) {
		File dir = new File(BASE_URI + "/themes/");
		if (!dir.exists()) {
			return null;
		}
		File img = new File(BASE_URI + "/themes/" + name);
		if (!img.exists()) {
			return null;
		}
		return img;
	}

	public static File saveLocalThemeBitmap(Bitmap bm) {
		File dir = new File(BASE_URI + "/themes/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File img = new File(BASE_URI + "/themes/" + System.currentTimeMillis()
				+ ".png");
		// When a file of that name already exists, it is returned unchanged and nothing is
		// written.
		if (!img.exists()) {
			try {
				img.createNewFile();
				FileOutputStream out = new FileOutputStream(img);
				// Written as JPEG at quality 30 out of 100.
				boolean saved = bm.compress(Bitmap.CompressFormat.JPEG, 30, out);
				out.close();
				// A false result from compress is turned into an IOException so the partly written
				// file is deleted and null is returned.
				if (!saved)
					throw new IOException("compress failed");
			} catch (IOException e) {
				// 保存失败：删除不完整的文件，返回null
				e.printStackTrace();
				img.delete();
				return null;
			}
		}
		return img;

	}

	public static void deleteLocalThemeBitmap(String name) {
		File file = new File(BASE_URI + "/themes/" + name);
		if (file.exists()) {
			file.delete();
		}
	}

	@SuppressLint("SimpleDateFormat")
	public static String getShareIcon(Context context) {
		File dir = new File(BASE_URI);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File img = new File(BASE_URI + "/icon.png");
		try {
			// If icon.png already exists, the output stream overwrites it; write errors are only
			// printed, and the path is returned either way.
			img.createNewFile();
			FileOutputStream out = new FileOutputStream(img);
			// 获取资源图片,转为位图
			Bitmap b = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_launcher);
			// 将位图压缩为PNG并写入文件输出流
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return BASE_URI + "/icon.png";
	}

	public static Bitmap getShareIconBitmap(Context context) {
		return BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_launcher);
	}
	
	public static byte[] readInputStream(InputStream inStream) throws Exception{  
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
        byte[] buffer = new byte[1024];  
        int len = 0;  
        // Copies in 1024-byte chunks until read returns -1, then closes the input stream for the
        // caller.
        while( (len=inStream.read(buffer)) !=-1 ){  
            outStream.write(buffer, 0, len);  
        }  
        inStream.close();  
        return outStream.toByteArray();  
    }  

}
