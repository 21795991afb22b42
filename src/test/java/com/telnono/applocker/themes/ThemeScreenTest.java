/*
 * Tests for the theme screen's two pages (built-in themes and custom images from a folder) and for
 * how the block screens paint the chosen theme. Each test empties the themes folder and clears the
 * preference singleton, writes any PNGs it needs, then opens the screen and waits until the custom
 * page's grid has an adapter. Cells are read through the fragments' grids after idling the main
 * looper. Picking images goes through a stubbed content resolver and results sent back to the
 * activity.
 */
package com.telnono.applocker.themes;

import static com.telnono.applocker.themes.SettingsTest.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnono.applocker.R;
import com.telnono.applocker.ui.LockerThemeActivity;
import com.telnono.applocker.ui.number.LockerBlockActivity;
import com.telnono.applocker.ui.pattern.BlockGesturePasswordActivity;
import com.telnono.applocker.ui.time.TimeBlockActivity;
import com.telnono.applocker.utils.FileUtils;
import com.telnono.applocker.utils.LockerPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

/** The theme screen. */
@RunWith(RobolectricTestRunner.class)
public class ThemeScreenTest {
	/**
	 * The folder the custom page lists and copies picked images into.
	 */
	private final File dir = new File(FileUtils.BASE_URI + "/themes/");
	private LockerThemeActivity activity;

	@Before
	public void setUp() {
		ReflectionHelpers.setStaticField(LockerPreference.class, "instance", null);
		// Files on disk outlive a test, so the folder is created if missing and emptied before
		// each one.
		dir.mkdirs();
		for (File f : dir.listFiles()) {
			f.delete();
		}
	}

	private static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank 40×60 bitmap encoded as PNG, so that each custom theme holds a real image file.
		Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private void image(String name) throws Exception {
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			out.write(png());
		}
	}

	/**
	 * Kept so a test can recreate the activity and load it again.
	 */
	private ActivityController<LockerThemeActivity> controller;

	private void open() throws Exception {
		controller = Robolectric.buildActivity(LockerThemeActivity.class).setup();
		loaded();
	}

	/**
	 * Re-reads the activity because recreate replaces it.
	 */
	private void loaded() throws Exception {
		activity = controller.get();
		// the custom page loads its images on a thread, then builds its grid on the main thread
		for (int i = 0; i < 500 && grid(1).getAdapter() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private GridView grid(int page) {
		List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
		// Fragment 0 is the built-in page and fragment 1 the custom page.
		return (GridView) fragments.get(page).getView().findViewById(R.id.gvThemeBase);
	}

	private View cell(int page, int position) {
		// Idles first so pending adapter changes and layout are applied before the child is read.
		shadowOf(Looper.getMainLooper()).idle();
		return grid(page).getChildAt(position);
	}

	private boolean marked(int page, int position) {
		// A cell counts as chosen when its cover image is visible.
		return cell(page, position).findViewById(R.id.iv_themeitem_cover).getVisibility() == View.VISIBLE;
	}

	@Test
	public void builtInPageMarksSavedThemeAndTapSavesAnother() throws Exception {
		open();
		assertEquals(0, ((ViewPager) activity.findViewById(R.id.vpTheme)).getCurrentItem());
		assertEquals(13, grid(0).getAdapter().getCount());
		assertTrue(marked(0, 0));
		assertFalse(marked(0, 2));
		cell(0, 2).performClick();
		// Tapping position 2 saves 102, and the default 100 marks position 0.
		assertEquals(102, pref().getTheme());
		assertTrue(marked(0, 2));
		assertFalse(marked(0, 0));
	}

	@Test
	public void customPageListsFolderAddsPickedImageAndTapSaves999() throws Exception {
		image("a.png");
		open();
		GridView local = grid(1);
		// One image plus the trailing add cell.
		assertEquals(2, local.getAdapter().getCount());
		assertEquals("添加更多", ((TextView) cell(1, 1).findViewById(R.id.tv_themeitem_name)).getText().toString());
		cell(1, 1).performClick();
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("image/*", ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

		Uri uri = Uri.parse("content://media/external/images/media/7");
		// Lets the activity read the picked image from this URI.
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png()));
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
		// The pick is copied into the folder under a new name; it takes position 1 and moves the
		// add cell to the end.
		assertEquals(2, dir.listFiles().length);
		assertEquals(3, local.getAdapter().getCount());
		assertFalse(marked(1, 1));

		cell(1, 1).performClick();
		assertEquals(999, pref().getTheme());
		String name = pref().getLocalThemeName();
		assertTrue(name.endsWith(".png") && !name.equals("a.png") && new File(dir, name).exists());
		assertTrue(marked(1, 1));
		// Choosing a custom theme removes the mark from every other cell on both pages.
		assertFalse(marked(1, 0));
		assertFalse(marked(0, 0));
	}

	@Test
	public void deletingChosenCustomThemeFallsBackTo100() throws Exception {
		chosenCustom("a.png");
		open();
		assertTrue(marked(1, 0));
		deleteFirstCustom();
		// Deleting the chosen custom theme falls back to 100, clears the stored name and removes
		// the file.
		assertEquals(100, pref().getTheme());
		assertEquals("", pref().getLocalThemeName());
		assertEquals(0, dir.listFiles().length);
		assertEquals(1, grid(1).getAdapter().getCount());
		assertTrue(marked(0, 0));

		// the same after a rotation, and both pages follow
		chosenCustom("b.png");
		// Recreation rebuilds the activity and its fragments, so loaded() waits again for the
		// custom grid.
		controller.recreate();
		loaded();
		deleteFirstCustom();
		assertEquals(100, pref().getTheme());
		assertEquals(0, dir.listFiles().length);
		assertTrue(marked(0, 0));
	}

	private void chosenCustom(String name) throws Exception {
		image(name);
		pref().saveTheme(999);
		pref().saveLocalThemeName(name);
	}

	private void deleteFirstCustom() {
		cell(1, 0).findViewById(R.id.iv_theme_delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Rules: a cancelled pick saves nothing; the add cell goes away at 10 custom themes. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding: a cut-off file gives no bitmap
	public void customPageRules() throws Exception {
		for (int i = 0; i < 8; i++) {
			image(i + ".png");
		}
		// Eight good images plus this cut-off one make nine files.
		Files.write(new File(dir, "8.png").toPath(), new byte[] { 1, 2, 3 }); // cut-off file: no image
		open();
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png()));
		Intent picked = new Intent().setData(uri);
		// A cancelled result saves nothing, even though it carries data.
		shadowOf(activity).receiveResult(pick(), Activity.RESULT_CANCELED, picked);
		assertEquals(9, dir.listFiles().length);
		// The cut-off file is still listed: nine files plus the add cell make 10 entries.
		assertEquals(10, grid(1).getAdapter().getCount());
		shadowOf(activity).receiveResult(pick(), Activity.RESULT_OK, picked);
		assertEquals(10, dir.listFiles().length);
		// Ten files fill the grid, the add cell is gone, and the last entry is an image.
		assertEquals(10, grid(1).getAdapter().getCount());
		assertTrue(grid(1).getAdapter().getItem(9).toString().endsWith(".png"));
	}

	private Intent pick() {
		// Builds the last adapter view (the add cell) directly and taps it, then returns the
		// picker request it started.
		grid(1).getAdapter().getView(grid(1).getAdapter().getCount() - 1, null, grid(1)).performClick();
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	@Test
	public void tabsAndPagerFollowEachOther() throws Exception {
		open();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vpTheme);
		activity.findViewById(R.id.llFragmentDiy).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTab(R.id.ivFragmentDiy, R.id.tvFragmentDiy, R.id.ivFragmentBase, R.id.tvFragmentBase);
		pager.setCurrentItem(0);
		assertTab(R.id.ivFragmentBase, R.id.tvFragmentBase, R.id.ivFragmentDiy, R.id.tvFragmentDiy);
		activity.findViewById(R.id.llFragmentDiy).performClick();
		activity.findViewById(R.id.llFragmentBase).performClick();
		assertEquals(0, pager.getCurrentItem());
	}

	private void assertTab(int onImage, int onText, int offImage, int offText) {
		// i = 0 checks the selected tab's image and text colour, and i = 1 the unselected tab.
		for (int i = 0; i < 2; i++) {
			assertEquals(i == 0 ? R.drawable.fragment_tag_selected : R.drawable.fragment_tag_unselected,
					shadowOf(((ImageView) activity.findViewById(i == 0 ? onImage : offImage)).getDrawable()).getCreatedFromResId());
			assertEquals(activity.getResources().getColor(i == 0 ? R.color.mainbg : R.color.gray),
					((TextView) activity.findViewById(i == 0 ? onText : offText)).getCurrentTextColor());
		}
	}

	/** The block screens paint the chosen theme: a colour for 100, its res drawable, a custom image for 999. */
	@Test
	public void blockScreensPaintTheChosenTheme() throws Exception {
		// The block screens read the locked package from this extra.
		Intent locked = new Intent().putExtra("locked package name", "com.telnono.applocker");
		Drawable time = Robolectric.buildActivity(TimeBlockActivity.class, locked).setup().get()
				.findViewById(R.id.flTime).getBackground();
		// With the default theme, the time block screen is painted in the mainbg colour.
		assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.mainbg), ((ColorDrawable) time).getColor());
		pref().saveTheme(105);
		Drawable number = Robolectric.buildActivity(LockerBlockActivity.class, locked).setup().get()
				.findViewById(R.id.flNumber).getBackground();
		// Theme 105 gives the number block screen the res6 drawable.
		assertEquals(R.drawable.res6, shadowOf(number).getCreatedFromResId());
		image("mine.png");
		pref().saveTheme(999);
		pref().saveLocalThemeName("mine.png");
		Drawable pattern = Robolectric.buildActivity(BlockGesturePasswordActivity.class, locked).setup().get()
				.findViewById(R.id.flPattern).getBackground();
		// Theme 999 with an existing file paints the pattern block screen with a bitmap.
		assertTrue(pattern instanceof BitmapDrawable);
	}
}
