/*
 * Manages lock-screen themes as two pages in a ViewPager, one from ThemeFragmentBase and one from
 * ThemeFragmentLocal, with a tab row above that follows and selects the page. Both fragments
 * report changes through OnDataSetChanged, which refreshes both pages so they stay in step. A
 * picked image returned under request code 10 is saved as a file and offered to the local page,
 * which may accept or reject it.
 */
package com.telnono.applocker.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnono.applocker.R;
import com.telnono.applocker.utils.FileUtils;
import com.telnono.applocker.utils.OnDataSetChangedListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 主题管理的界面
 */
public class LockerThemeActivity extends BaseActivity implements
		OnDataSetChangedListener {
	private ImageView back;

	private ViewPager mViewPager;// 可以拖动滑动的view
	private LinearLayout llFragmentBase;
	private TextView tvFragmentBase;
	private ImageView ivFragmentBase;
	private LinearLayout llFragmentDiy;
	private TextView tvFragmentDiy;
	private ImageView ivFragmentDiy;

	/**
	 * These are kept as fields so onActivityResult and OnDataSetChanged reach the same instances
	 * the pager shows.
	 */
	private ThemeFragmentBase base;
	private ThemeFragmentLocal local;

	@Override
	protected void clearMemory() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Pages restored by the system would replace base and local in the pager, leaving those two
		// detached, so the pages are always the ones initView makes.
		super.onCreate(null);
		setContentView(R.layout.activity_locker_theme);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		ContentResolver resolver = getContentResolver();

		switch (requestCode) {

			// Request code 10 carries an image chosen by the user, and only RESULT_OK is handled.
			// A null intent, a null Uri or a bitmap that cannot be decoded all end in the catch
			// below, which shows the add-failed toast.
			case 10:
				if(resultCode == RESULT_OK){
					try {
						// 照片的原始资源地址
						Uri mImageCaptureUri = intent.getData();
						if (mImageCaptureUri != null) {
							Bitmap bm = MediaStore.Images.Media.getBitmap(resolver, mImageCaptureUri);
							if (bm != null) {
								// The bitmap is written to a file and then recycled, so only the
								// file is passed to the local page. If the save fails or the page
								// rejects it, no unused file remains.
								File img = FileUtils.saveLocalThemeBitmap(bm);// 保存图片，并返回文件
								bm.recycle();
								// A null file means the save failed, and throwing here reuses the
								// same failure toast.
								if (img == null)
									throw new IOException("保存图片失败");
								// The local page returns false when it does not take the file, and
								// the saved copy is then deleted by its name.
								boolean result = local.notifyDataAdded(img);
								if (!result) {
									FileUtils.deleteLocalThemeBitmap(img.getName());
								}
							} else {
								throw new IOException("无法解码图片");
							}
						} else {
							throw new IOException("没有选中图片");
						}
					} catch (Exception e) {
						Toast.makeText(this, "添加图片失败！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}   catch (OutOfMemoryError error) {
						Toast.makeText(this, "内存不足！请清理内存后重试或选择另一张主题！", Toast.LENGTH_SHORT).show();
					}
				}
						break;
			default:
				break;
		}

	};

	@Override
	protected void initView() {
		mViewPager = (ViewPager) findViewById(R.id.vpTheme);
		llFragmentBase = (LinearLayout) findViewById(R.id.llFragmentBase);
		tvFragmentBase = (TextView) findViewById(R.id.tvFragmentBase);
		ivFragmentBase = (ImageView) findViewById(R.id.ivFragmentBase);
		llFragmentDiy = (LinearLayout) findViewById(R.id.llFragmentDiy);
		tvFragmentDiy = (TextView) findViewById(R.id.tvFragmentDiy);
		ivFragmentDiy = (ImageView) findViewById(R.id.ivFragmentDiy);
		back = (ImageView) findViewById(R.id.iv_back);

		base = new ThemeFragmentBase();
		local = new ThemeFragmentLocal();
		List<Fragment> list = new ArrayList<Fragment>();
		list.add(base);
		list.add(local);
		ThemePagerAdapter adapter = new ThemePagerAdapter(getSupportFragmentManager(), list);
		mViewPager.setAdapter(adapter);
		// The two tabs are recoloured on every page change, whether it comes from a swipe or from
		// a tab click, so the tab for the shown page is highlighted.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
					case 0 :
						tvFragmentBase.setTextColor(getResources().getColor(R.color.mainbg));
						ivFragmentBase.setImageResource(R.drawable.fragment_tag_selected);
						tvFragmentDiy.setTextColor(getResources().getColor(R.color.gray));
						ivFragmentDiy.setImageResource(R.drawable.fragment_tag_unselected);
						break;
					case 1 :
						tvFragmentDiy.setTextColor(getResources().getColor(R.color.mainbg));
						ivFragmentDiy.setImageResource(R.drawable.fragment_tag_selected);
						tvFragmentBase.setTextColor(getResources().getColor(R.color.gray));
						ivFragmentBase.setImageResource(R.drawable.fragment_tag_unselected);
						break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	protected void initListener() {

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The activity listens to both pages, so a change in either one refreshes the other as
		// well.
		base.setDataSetChangedListener(this);
		local.setDataSetChangedListener(this);
		llFragmentBase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(0);
			}
		});
		llFragmentDiy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(1);
			}
		});
	}

	@Override
	protected void initData() {

		// The tabs are set to page 0 by hand, because ViewPager does not call onPageSelected for
		// the first page shown.
		tvFragmentBase.setTextColor(getResources().getColor(R.color.mainbg));
		ivFragmentBase.setImageResource(R.drawable.fragment_tag_selected);
		tvFragmentDiy.setTextColor(getResources().getColor(R.color.gray));
		ivFragmentDiy.setImageResource(R.drawable.fragment_tag_unselected);
	}

	@Override
	public void OnDataSetChanged() {
		// Both pages are refreshed, including the one that reported the change.
		base.notifyDataChanged();
		local.notifyDataChanged();
	}
}
