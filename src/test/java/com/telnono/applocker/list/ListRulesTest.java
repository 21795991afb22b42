/*
 * Checks Utils.getFirstLetter and Utils.sortApps on hand-built AppInfo items. It also checks that
 * in mode 11 LockerListActivity merges several launcher entries of one package into one row and
 * locks that package once.
 */
package com.telnono.applocker.list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.telnono.applocker.R;
import com.telnono.applocker.model.AppInfo;
import com.telnono.applocker.ui.LockerListActivity;
import com.telnono.applocker.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {

	private static AppInfo app(String label, boolean locked) {
		AppInfo a = new AppInfo();
		a.label = label;
		a.isLock = locked;
		// Uses the same getFirstLetter the sort relies on, so the items sort as scanned apps
		// would.
		a.firstLetter = Utils.getFirstLetter(label);
		return a;
	}

	private static String labels(List<AppInfo> apps) {
		StringBuilder b = new StringBuilder();
		for (AppInfo a : apps) {
			b.append(a.label).append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void firstLetterByPinyinAndSortLockedFirst() {
		assertEquals('W', Utils.getFirstLetter("微信"));
		assertEquals('Q', Utils.getFirstLetter("qq"));
		assertEquals('9', Utils.getFirstLetter("9gag"));
		// A label that begins with neither a letter nor a digit gets (char) 1.
		assertEquals((char) 1, Utils.getFirstLetter("★星"));

		// 已加锁在前，各自按首字母排，同字母保持原顺序
		assertEquals("阿里 Chrome 百度 天气 淘宝 微信", labels(Utils.sortApps(Arrays.asList(app("微信", false),
				app("天气", false), app("Chrome", true), app("淘宝", false), app("百度", false), app("阿里", true)))));
	}

	@Test
	public void autoLockMergesOnePackagesLauncherEntries() throws Exception {
		ListApps.reset(11);
		ListApps.launcher("com.tencent.mm", "微信", "com.android.contacts", "联系人", "com.android.contacts", "拨号",
				"com.android.contacts", "通话记录", "com.example.notes", "笔记");
		LockerListActivity a = Robolectric.buildActivity(LockerListActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = a.findViewById(R.id.lv_app_list);
		// Four rows: the row at position 0, then the three packages, because the three entries of
		// one package become one row.
		assertEquals(4, lv.getAdapter().getCount());
		assertEquals("联系人/拨号/通话记录", ((AppInfo) lv.getAdapter().getItem(1)).label);
		// Only two packages are stored, in scan order, and the notes package stays unlocked.
		assertEquals("com.tencent.mm;com.android.contacts", ListApps.stored());
	}
}
