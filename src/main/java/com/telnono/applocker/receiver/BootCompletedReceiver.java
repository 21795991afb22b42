/*
 * On a boot broadcast, records the service as enabled in LockerPreference and then starts
 * LockerService, so the flag is saved before the service starts.
 */
package com.telnono.applocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telnono.applocker.service.LockerService;
import com.telnono.applocker.utils.LockerPreference;

public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LockerPreference.getInstance(context).saveServiceEnabled(true);
		context.startService(new Intent(context, LockerService.class));

	}
}
