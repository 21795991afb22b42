/*
 * Drives LockerListActivity over the standard launcher apps with scans run inline. It covers the
 * auto-lock section and the first-use prompt, row switches, the letter index and the search view.
 * It also covers the drawer menu targets, the share sheet and the double-back exit. setUp uses
 * mode 11, and a test that needs another mode saves it before start().
 */
package com.telnono.applocker.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telnono.applocker.R;
import com.telnono.applocker.model.AppInfo;
import com.telnono.applocker.ui.AboutActivity;
import com.telnono.applocker.ui.FeedBackActivity;
import com.telnono.applocker.ui.LockerListActivity;
import com.telnono.applocker.ui.LockerModeActivity;
import com.telnono.applocker.ui.LockerSettingActivity;
import com.telnono.applocker.ui.LockerThemeActivity;
import com.telnono.applocker.ui.LockerUpdateActivity;
import com.telnono.applocker.ui.number.LockerEditActivity;
import com.telnono.applocker.ui.pattern.ChangeGesturePasswordActivity;
import com.telnono.applocker.utils.LockerPreference;
import com.telnono.applocker.view.LetterSearchView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockerListTest {

	@Before
	public void setUp() throws Exception {
		ListApps.reset(11);
		ListApps.standard();
	}

	/**
	 * Idles after setup so results the inline scan posts to the main looper are on screen before
	 * rows are read.
	 */
	private LockerListActivity start() {
		LockerListActivity a = Robolectric.buildActivity(LockerListActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static String label(ListView lv, int pos) {
		return ((AppInfo) lv.getAdapter().getItem(pos)).label;
	}

	@Test
	public void listSectionsFirstUseSwitchLetterIndexAndBack() {
		LockerListActivity a = start();
		ListView lv = a.findViewById(R.id.lv_app_list);
		// Row 0 is the promo row; rows 1 and 2 form the section of apps most users lock and row 3
		// begins the recommended section.
		assertEquals("微信锁", ((TextView) lv.getChildAt(0).findViewById(R.id.ad_title)).getText());
		assertEquals("QQ 微信 百度", label(lv, 1) + " " + label(lv, 2) + " " + label(lv, 3));
		assertEquals("90%的用户都会上锁的应用", ((TextView) lv.getChildAt(1).findViewById(R.id.tv_itemlabel)).getText());
		assertEquals("推荐上锁", ((TextView) lv.getChildAt(3).findViewById(R.id.tv_itemlabel)).getText());
		// 首次使用：自动上锁的应用全部加锁并提示
		assertEquals("com.tencent.mm;com.tencent.mobileqq", ListApps.stored());
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有应用需要上锁", shadowOf(prompt).getTitle());

		// The switch on row 2 unlocks it, leaving one stored package.
		ListApps.toggle(lv, 2);
		assertEquals("com.tencent.mobileqq", ListApps.stored());
		// 划过自动上锁区后字母索引才可用
		lv.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		ListApps.toggle(lv, 5);
		assertEquals("com.tencent.mobileqq;com.android.chrome", ListApps.stored());

		// "C" 跳到第一个未加锁的 C 开头应用 Camera
		LetterSearchView letters = a.findViewById(R.id.letterView);
		// Touches the centre of the fourth of 27 equal bands of the letter view, which the test
		// expects to be C.
		float y = letters.getHeight() * 3.5f / 27;
		long t = SystemClock.uptimeMillis();
		letters.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvletterlabel).getVisibility());
		letters.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, a.findViewById(R.id.tvletterlabel).getVisibility());
		// Position 6 is Camera, the first unlocked C entry, because the C entry before it is now
		// locked.
		assertEquals(6, lv.getFirstVisiblePosition());

		// The first back press only shows a toast; a second press finishes the activity.
		a.onBackPressed();
		assertEquals("再次点击退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void searchFiltersBothSectionsSwitchesAndBackCloses() {
		LockerListActivity a = start();
		a.findViewById(R.id.search).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_search).getVisibility());
		((EditText) a.findViewById(R.id.et_search)).setText("qq");
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = a.findViewById(R.id.lv_search);
		// Both labels containing qq match, the locked one first and then the unlocked one.
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("QQ", label(lv, 0));
		assertEquals("QQ音乐", label(lv, 1));
		ListApps.toggle(lv, 0);
		ListApps.toggle(lv, 1);
		// Switching the first match unlocks it and switching the second locks it, so the stored
		// list keeps the earlier package and adds the new one.
		assertEquals("com.tencent.mm;com.tencent.qqmusic", ListApps.stored());

		// While search is open, back closes it and shows the main content instead of finishing.
		a.onBackPressed();
		assertEquals(View.GONE, a.findViewById(R.id.layout_search).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.wholecontent).getVisibility());
		assertFalse(a.isFinishing());
	}

	/**
	 * Returns the class name for an explicit intent, otherwise the data string; if the click
	 * started nothing, i is null and this throws.
	 */
	private static String next(LockerListActivity a, int menuId) {
		a.findViewById(menuId).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		return i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString();
	}

	@Test
	public void eachMenuEntryOpensItsScreen() {
		// Mode 10 makes the password menu open the number editor; mode 11 later switches it to the
		// gesture editor.
		LockerPreference.getInstance(RuntimeEnvironment.getApplication()).saveMode(10);
		LockerListActivity a = start();
		a.findViewById(R.id.iv_menu).performClick();
		// 抽屉靠绘制推进滑动动画
		View decor = a.getWindow().getDecorView();
		// The drawer's slide only moves when frames are drawn, so 20 rounds of 50 ms idling plus a
		// software draw, one second in all, open it fully.
		for (int k = 0; k < 20; k++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		}
		assertTrue(((DrawerLayout) a.findViewById(R.id.DrawerLayout)).isDrawerOpen(Gravity.LEFT));
		assertEquals(LockerModeActivity.class.getName(), next(a, R.id.menu_lockmode));
		assertEquals(View.GONE, a.findViewById(R.id.iv_jiesuo_update).getVisibility());
		assertEquals(LockerThemeActivity.class.getName(), next(a, R.id.menu_theme));
		assertEquals(LockerEditActivity.class.getName(), next(a, R.id.menu_editpassword));
		assertEquals(LockerSettingActivity.class.getName(), next(a, R.id.menu_setting));
		assertEquals(LockerUpdateActivity.class.getName(), next(a, R.id.menu_update));
		assertEquals(AboutActivity.class.getName(), next(a, R.id.menu_about));
		assertEquals(FeedBackActivity.class.getName(), next(a, R.id.menu_feedback));
		assertEquals("market://details?id=com.telnono.applocker", next(a, R.id.menu_givescore));
		a.findViewById(R.id.menu_sharetofriend).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		LockerPreference.getInstance(a).saveMode(11);
		assertEquals(ChangeGesturePasswordActivity.class.getName(), next(a, R.id.menu_editpassword));

		LockerPreference.getInstance(a).saveMode(13);
		// A freshly started list in mode 13 hides the password menu entry.
		assertEquals(View.GONE, start().findViewById(R.id.menu_editpassword).getVisibility());
	}

	@Test
	public void shareSheetSendsTextToTheChosenApp() {
		LockerListActivity a = start();
		a.findViewById(R.id.share).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		// Picking a target sends ACTION_SEND to that package with the share text and closes the
		// sheet.
		sheet.findViewById(R.id.layout_qq).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, i.getAction());
		assertEquals("com.tencent.mobileqq", i.getPackage());
		assertTrue(i.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://download.example/app"));
		assertFalse(sheet.isShowing());

		a.findViewById(R.id.share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_sina).performClick();
		// A target that is not installed gets a toast and no started activity.
		assertEquals("您还没有安装新浪微博", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
