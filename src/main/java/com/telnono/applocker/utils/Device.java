/*
 * Device-admin receiver with no overrides, so every callback keeps DeviceAdminReceiver's default
 * behaviour.
 */
package com.telnono.applocker.utils;

import android.app.admin.DeviceAdminReceiver;

public class Device extends DeviceAdminReceiver {
}
