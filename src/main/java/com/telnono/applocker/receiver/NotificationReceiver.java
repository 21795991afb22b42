/*
 * Toggles a global lock state from notification actions. The lock action stores locking as true
 * and swaps in a notification that carries the unlock action. The unlock action opens the unlock
 * screen that matches the saved mode. A blocksuccess broadcast stores locking as false and swaps
 * in a notification that carries the lock action again.
 */
package com.telnono.applocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.telnono.applocker.R;
import com.telnono.applocker.ui.number.LockerBlockActivity;
import com.telnono.applocker.ui.pattern.BlockGesturePasswordActivity;
import com.telnono.applocker.ui.time.TimeBlockActivity;
import com.telnono.applocker.utils.LockerPreference;
import com.telnono.applocker.utils.Utils;

public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String str = intent.getAction();
		if (str.equals("com.telnono.action.notificationlock")) {
			LockerPreference.getInstance(context).saveLocking(true);
			Toast.makeText(context, "原先应用已上锁！", Toast.LENGTH_SHORT).show();
			Utils.notification(context, R.drawable.ic_launcher,
					"com.telnono.action.notificationunlock", "神指应用锁(已全部加锁)",
					"点击一键全部解锁");
		} else if (str.equals("com.telnono.action.notificationunlock")) {
			Intent intent_temp = new Intent();
			// The saved mode picks which unlock screen opens: only 10, 11 or 13 lead to a screen,
			// and, for example, mode 11 launches the gesture screen.
			switch (LockerPreference.getInstance(context).getMode()) {
			case 10:
				intent_temp.setClass(context, LockerBlockActivity.class);
				break;
			case 11:
				intent_temp.setClass(context,
						BlockGesturePasswordActivity.class);
				break;
			case 13:
				intent_temp.setClass(context, TimeBlockActivity.class);
				break;
			default: // 未设置密码，没有解锁界面
				return;
			}
			// A receiver has no activity task of its own, so NEW_TASK is required to start an
			// activity from this context.
			intent_temp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// 通知的按钮进入解锁引导界面
			intent_temp.putExtra("NotificationAsk", true);
			context.startActivity(intent_temp);
		} else if (str.equals("com.telnono.action.blocksuccess")) {
			LockerPreference.getInstance(context).saveLocking(false);
			Toast.makeText(context, "全部应用已解锁！", Toast.LENGTH_SHORT).show();
			Utils.notification(context, R.drawable.ic_notification_disable,
					"com.telnono.action.notificationlock", "神指应用锁(已全部解锁)",
					"点击一键全部加锁");
		}
	}

}
