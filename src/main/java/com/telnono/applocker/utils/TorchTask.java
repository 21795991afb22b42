/*
 * Handles traffic with the backend at SERVER. request does a GET or a form POST and returns the
 * UTF-8 body. fetchFlashScreen runs it on a new thread, parses the list and posts the result, or
 * an error code, to the caller's Handler. YiJian posts feedback and returns the server's code.
 * errorCode turns every failure into a MessageType constant, so callers never see an exception.
 */
package com.telnono.applocker.utils;

import android.os.Handler;
import android.os.Message;

import com.telnono.applocker.model.FlashScreenModel;
import com.telnono.applocker.model.MessageType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 与后台通信：闪屏列表、意见反馈。
 */
public class TorchTask {

	/** 后台地址（唯一的设置，指向本机的替身服务器 stubs/server），可用系统属性 applocker.server 改写 */
	public static String SERVER = System.getProperty("applocker.server", "http://127.0.0.1:8086");

	/**
	 * 后台线程获取闪屏列表，成功发送 what = MESSAGE_TYPE_FETCH_FLASH_SCREEN, obj = List<FlashScreenModel>，
	 * 失败发送对应的错误码 (MessageType)
	 */
	public void fetchFlashScreen(final Handler handler, final String version, final String androidVersion,
			final String model, final String deviceId, final String imsi, final String wifiOrMobile) {
		// A new thread is started on each call, and the Handler delivers the result on its own
		// thread.
		new Thread() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				try {
					msg.obj = parseFlashScreen(request("/flashscreen?version=" + encode(version)
							+ "&androidVersion=" + encode(androidVersion) + "&model=" + encode(model)
							+ "&deviceId=" + encode(deviceId) + "&imsi=" + encode(imsi)
							+ "&wifiOrMobile=" + encode(wifiOrMobile), null));
					msg.what = MessageType.MESSAGE_TYPE_FETCH_FLASH_SCREEN;
				} catch (Throwable e) {
					// Every Throwable, including OutOfMemoryError, is caught, so a message is
					// always sent to the handler.
					msg.what = errorCode(e);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** 意见反馈，服务器收下返回 0，否则返回服务器的码或错误码 (MessageType) */
	public static Integer YiJian(String version, String content, String contact, String osVersion, String model) {
		try {
			// The body must be a JSON object with an integer "code"; if it is missing,
			// JSONException is mapped to MESSAGE_TYPE_JSON_EXCEPTION.
			return new JSONObject(request("/feedback", "version=" + encode(version) + "&content=" + encode(content)
					+ "&contact=" + encode(contact) + "&osVersion=" + encode(osVersion) + "&model=" + encode(model)))
					.getInt("code");
		} catch (Throwable e) {
			return errorCode(e);
		}
	}

	/** 服务器返回 {"code":0,"data":[闪屏...]}，code 不为 0 时为资源不存在 */
	static List<FlashScreenModel> parseFlashScreen(String json) throws JSONException, FileNotFoundException {
		JSONObject object = new JSONObject(json);
		// A non-zero code is thrown as FileNotFoundException so errorCode reports it as
		// RESOURCE_NOTEXISTING, the same as an HTTP error.
		if (object.getInt("code") != 0) {
			throw new FileNotFoundException("code " + object.getInt("code"));
		}
		JSONArray array = object.getJSONArray("data");
		List<FlashScreenModel> list = new ArrayList<FlashScreenModel>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			FlashScreenModel m = new FlashScreenModel();
			// id, appDownload and pic are required and throw JSONException if absent; the opt
			// fields fall back to 0 or "".
			m.id = o.getInt("id");
			m.pid = o.optInt("pid");
			m.name = o.optString("name");
			m.appName = o.optString("appName");
			m.appDownload = o.getString("appDownload");
			m.pic = o.getString("pic");
			m.platform = o.optInt("platform");
			m.createTime = o.optString("createTime");
			m.showCount = o.optInt("showCount");
			m.prio = o.optInt("prio");
			list.add(m);
		}
		return list;
	}

	/** 错误对应的 MessageType 码 */
	static int errorCode(Throwable e) {
		// The checks run in order, and any Throwable that fits none of them, runtime exceptions
		// included, falls through to MESSAGE_TYPE_IO_EXCEPTION.
		if (e instanceof JSONException) {
			return MessageType.MESSAGE_TYPE_JSON_EXCEPTION;
		} else if (e instanceof OutOfMemoryError) {
			return MessageType.MESSAGE_TYPE_OUTOFMEMORY;
		} else if (e instanceof FileNotFoundException) {
			return MessageType.MESSAGE_TYPE_RESOURCE_NOTEXISTING;
		} else if (e instanceof java.net.ConnectException || e instanceof java.net.UnknownHostException
				|| e instanceof java.net.SocketTimeoutException) {
			return MessageType.MESSAGE_TYPE_NETWORK_DISABLED;
		}
		return MessageType.MESSAGE_TYPE_IO_EXCEPTION;
	}

	/** GET（form 为 null）或 POST 表单，返回响应正文；HTTP 错误为资源不存在 */
	public static String request(String path, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(SERVER + path).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		// A non-null form switches the request to POST: the body is sent as UTF-8 urlencoded data
		// before the response is read.
		if (form != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		try {
			// Any status other than 200 becomes FileNotFoundException, which errorCode reports as
			// a missing resource.
			if (conn.getResponseCode() != 200) {
				throw new FileNotFoundException(path + ": HTTP " + conn.getResponseCode());
			}
			return new String(FileUtils.readInputStream(conn.getInputStream()), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static String encode(String s) throws Exception {
		// null becomes an empty value rather than failing, so a missing device field is sent as
		// "key=".
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}
}
