package com.telnono.applocker.utils;

import android.os.Handler;

public class TorchTask {
	public void fetchFlashScreen(Handler handler, String version, String androidVersion, String model, String deviceId, String imsi, String wifiOrMobile) {}
	public static Integer YiJian(String version, String content, String contact, String osVersion, String model) { return 1; }
}
