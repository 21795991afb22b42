package com.telnono.applocker.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telnono.applocker.R;
import com.telnono.applocker.model.AppInfo;
import com.telnono.applocker.ui.LockerListActivity;
import com.telnono.applocker.view.LetterSearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockerListTest {

	@Before
	public void setUp() throws Exception {
		ListApps.reset(11);
		ListApps.standard();
	}

	private LockerListActivity start() {
		LockerListActivity a = Robolectric.buildActivity(LockerListActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static String label(ListView lv, int pos) {
		return ((AppInfo) lv.getAdapter().getItem(pos)).label;
	}

	@Test
	public void j3_listSectionsFirstUseSwitchLetterIndexAndBack() {
		LockerListActivity a = start();
		ListView lv = a.findViewById(R.id.lv_app_list);
		assertEquals(0, lv.getAdapter().getItemViewType(0));
		assertEquals("QQ", label(lv, 1));
		assertEquals("微信", label(lv, 2));
		assertEquals("百度", label(lv, 3));
		assertEquals("90%的用户都会上锁的应用", ((TextView) lv.getChildAt(1).findViewById(R.id.tv_itemlabel)).getText());
		assertEquals("推荐上锁", ((TextView) lv.getChildAt(3).findViewById(R.id.tv_itemlabel)).getText());
		// 首次使用：自动上锁的应用全部加锁并提示
		assertEquals("com.tencent.mm;com.tencent.mobileqq", ListApps.stored());
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有应用需要上锁", shadowOf(prompt).getTitle());

		ListApps.toggle(lv, 2);
		assertEquals("com.tencent.mobileqq", ListApps.stored());
		// 划过自动上锁区后字母索引才可用
		lv.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		ListApps.toggle(lv, 5);
		assertEquals("com.tencent.mobileqq;com.android.chrome", ListApps.stored());

		// "C" 跳到第一个未加锁的 C 开头应用 Camera
		LetterSearchView letters = a.findViewById(R.id.letterView);
		float y = letters.getHeight() * 3.5f / 27;
		long t = SystemClock.uptimeMillis();
		letters.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvletterlabel).getVisibility());
		letters.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, a.findViewById(R.id.tvletterlabel).getVisibility());
		assertEquals(6, lv.getFirstVisiblePosition());

		a.onBackPressed();
		assertEquals("再次点击退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}
}
