/*
 * Shows the apps that have launcher entries as a lockable list in two groups: apps matched against
 * Utils.getAutoLockApps() first, then all other apps, each group sorted by Utils.sortApps.
 * initData starts LoadApplicationTask, which builds AutoLockAppInfo and lastAppInfo in the
 * background and gives them to LockerListAdapter in onPostExecute. It then posts to the handler to
 * dismiss the progress dialog and, on first use, to open a chain of dialogs. A search mode filters
 * both lists by label into LockerSearchAdapter. A letter index jumps within the second group,
 * whose list rows are offset by the first group's size plus one; a left drawer built in setMenu
 * opens the settings screens.
 */
package com.telnono.applocker.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.DrawerLayout.LayoutParams;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnono.applocker.R;
import com.telnono.applocker.model.AppInfo;
import com.telnono.applocker.model.AutoLockApp;
import com.telnono.applocker.model.FlashScreenModel;
import com.telnono.applocker.model.MessageType;
import com.telnono.applocker.receiver.ServiceKeepingReceiver;
import com.telnono.applocker.ui.number.LockerEditActivity;
import com.telnono.applocker.ui.pattern.ChangeGesturePasswordActivity;
import com.telnono.applocker.utils.LockerDAO;
import com.telnono.applocker.utils.LockerPreference;
import com.telnono.applocker.utils.OnLockModeChangedListener;
import com.telnono.applocker.utils.TorchTask;
import com.telnono.applocker.utils.Utils;
import com.telnono.applocker.utils.share.Share;
import com.telnono.applocker.view.LetterSearchView;
import com.telnono.applocker.view.LetterSearchView.OnLetterScrollListener;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 列表界面
 * 
 */

public class LockerListActivity extends BaseActivity {
	private LockerListAdapter adapterAppInfo;
	private LockerSearchAdapter adapterSearchInfo;
	private EditText mEtSearch;
	private String[] listPrefApplication;
	private LockerDAO lockerDAO;
	private ProgressDialog loading;
	private ImageView mShare, mSearch, mSearchback, mIvDelete, mMenu;
	private Share share;
	private LinearLayout mLayoutSearch;
	private InputMethodManager imm;
	private ListView mSearchListView;
	private boolean isPressedBack = false;
	private List<ResolveInfo> allApplication = null;
	private List<AppInfo> AutoLockAppInfo = new ArrayList<AppInfo>();
	private List<AppInfo> lastAppInfo = new ArrayList<AppInfo>();
	private List<AppInfo> tempAppInfo = new ArrayList<AppInfo>();
	private EditTextWatcher watcher = new EditTextWatcher();
	private ListView mListView;
	private DrawerLayout mLayout;
	private LinearLayout menu;
	private LetterSearchView letterView;
	private TextView tvletterlabel;
	private LoadApplicationTask loadApplicationTask = null;
	private TextView mTvTitle;
	private LinearLayout mWholeContent;
	private ServiceKeepingReceiver receiver;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The chain stops after this first dialog unless isWXLocker() is true.
			// LoadApplicationTask sets that flag only when it finds the package
			// com.telnono.wxlocker. The third dialog then appears only on SDK 21 and above.
			if (msg.what == 1) {
				new AlertDialog.Builder(LockerListActivity.this)
						.setTitle("有应用需要上锁")
						.setIcon(R.drawable.ic_dialog)
						.setMessage("您的手机中有很多应用会泄露您的隐私，赶快给它们上把锁吧！")
						.setNegativeButton("知道了", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (LockerPreference.getInstance(LockerListActivity.this).isWXLocker()) {
									new AlertDialog.Builder(LockerListActivity.this)
									.setTitle("已安装微信锁")
									.setIcon(R.drawable.ic_dialog)
									.setMessage("检测到您已安装微信锁，您可以使用微信锁对微信进行单独加密。")
									.setNegativeButton("知道了", new DialogInterface.OnClickListener() {

										@SuppressLint("InlinedApi")
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if(Build.VERSION.SDK_INT>=21){
												// 5.0及以上需要引导用户授予查看使用情况的权限
												new AlertDialog.Builder(
														LockerListActivity.this)
														.setTitle("需要权限")
														.setIcon(R.drawable.ic_dialog)
														.setMessage("主人！您的手机是5.0的系统，我需要权限才能为您服务！")
														.setNegativeButton("去授权",
																new DialogInterface.OnClickListener() {

																	@SuppressLint("InlinedApi")
																	@Override
																	public void onClick(DialogInterface dialog, int which) {
																		// Opens the system usage-access settings page. The
																		// dialog is not cancelable, so this button is the
																		// only way to close it.
																		Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
																		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																		startActivity(intent);
																	}
																}).setCancelable(false).create().show();
											}
										}
									}).setCancelable(false).create().show();
								}
							}
						}).setCancelable(false).create().show();
			} else if (msg.what == 2) {
				// loading is created in LoadApplicationTask.onPreExecute, which runs before the
				// task can post this message.
				if (loading.isShowing()) {
					loading.dismiss();
				}
			} else if (msg.what == MessageType.MESSAGE_TYPE_FETCH_FLASH_SCREEN) {
				// The insert time is stored as epoch milliseconds in string form, which
				// loadFlashScreen parses back with Long.parseLong.
				lockerDAO.updateFlashScreenInsertTime(String.valueOf(System
						.currentTimeMillis()));
				// Unchecked cast: obj must be a List posted by the fetch. Any other object type
				// throws ClassCastException here.
				List<FlashScreenModel> list = (List<FlashScreenModel>) msg.obj;
				if (!list.isEmpty()) {
					lockerDAO.saveFlashScreen(list);
					// RGB_565 stores 2 bytes per pixel instead of the 4 bytes of ARGB_8888, which
					// halves the memory each cached bitmap uses.
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.cacheInMemory(true).cacheOnDisc(true)
							.bitmapConfig(Bitmap.Config.RGB_565).build();
					for (FlashScreenModel model : list) {
						// A null listener means each picture is only fetched into the memory and
						// disk caches, not shown here, so it is ready for later display.
						ImageLoader.getInstance().loadImage(model.pic, options,
								null);
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locker_list);
		
		// Must run before any ImageLoader call, including the preloads in the handler.
		Utils.initImageLoader(this);

		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();

		checkUpdate();

		// 动态注册每分钟一次的时间广播
		receiver = new ServiceKeepingReceiver();
		IntentFilter filter = new IntentFilter();
		// ACTION_TIME_TICK is delivered once a minute and only to receivers registered in code,
		// not in the manifest. onDestroy unregisters this receiver.
		filter.addAction(Intent.ACTION_TIME_TICK);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void initView() {

		mLayout = (DrawerLayout) findViewById(R.id.DrawerLayout);

		mWholeContent = (LinearLayout) findViewById(R.id.wholecontent);

		mTvTitle = (TextView) findViewById(R.id.title_name);

		mLayoutSearch = (LinearLayout) findViewById(R.id.layout_search);

		mSearchListView = (ListView) findViewById(R.id.lv_search);

		mEtSearch = (EditText) findViewById(R.id.et_search);
		mShare = (ImageView) findViewById(R.id.share);
		mSearch = (ImageView) findViewById(R.id.search);
		mSearchback = (ImageView) findViewById(R.id.iv_search_back);

		mListView = (ListView) findViewById(R.id.lv_app_list);

		mIvDelete = (ImageView) findViewById(R.id.iv_delete);
		mMenu = (ImageView) findViewById(R.id.iv_menu);

		letterView = (LetterSearchView) findViewById(R.id.letterView);
		tvletterlabel = (TextView) findViewById(R.id.tvletterlabel);

	}

	@SuppressLint("InflateParams")
	@Override
	protected void initData() {

		lockerDAO = new LockerDAO(this);

		// The drawer is as wide as the screen minus a fifth: on a 1080 px screen menusize is 216,
		// so the menu is 864 px wide.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int menusize = width / 5;

		menu = (LinearLayout) getLayoutInflater().inflate(R.layout.view_menu,
				null);

		// setMenu must run before the menu is added, because it wires up the listeners on the
		// views inside this inflated layout.
		setMenu();

		LayoutParams lp = new LayoutParams(width - menusize,
				LayoutParams.MATCH_PARENT);
		// Giving the child LEFT gravity in DrawerLayout.LayoutParams makes it the left drawer,
		// which mMenu's click handler opens with openDrawer(Gravity.LEFT).
		lp.gravity = Gravity.LEFT;
		menu.setLayoutParams(lp);
		mLayout.addView(menu);

		// The letter index starts disabled; onScroll below enables it once the list has scrolled
		// past the first group.
		letterView.setEnable(false);

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		share = new Share(
				LockerListActivity.this,
				"防火防盗防师兄！防拿防借防偷窥！最安全的隐私保护神器！【立即查看】http://download.example/app",
				"http://download.example/app");
		adapterAppInfo = new LockerListAdapter(getApplicationContext(), share);
		adapterSearchInfo = new LockerSearchAdapter(getApplicationContext());

		// Started only after both adapters exist, because onPostExecute passes the loaded lists to
		// adapterAppInfo.
		loadApplicationTask = new LoadApplicationTask();
		loadApplicationTask.execute();

		mListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 滚动过自动上锁应用区域后才启用字母索引
				if (firstVisibleItem < AutoLockAppInfo.size() + 1) {
					letterView.setEnable(false);
				} else {
					letterView.setEnable(true);
				}
			}
		});

		// Depends on lockerDAO, which is created at the top of initData.
		loadFlashScreen();
	}

	private void loadFlashScreen() {
		// Reads the cached flash-screen rows. Only the first row's insertTime is checked when
		// deciding whether to refetch.
		List<FlashScreenModel> list = lockerDAO.queryAllFlashScreen();

		boolean isReset = false;
		if (list.isEmpty()) {
			isReset = true;
		} else {
			// The cache is refetched when it is empty or when its first row is at least 5 days
			// old. insertTime is parsed as epoch milliseconds, the form written by the
			// MESSAGE_TYPE_FETCH_FLASH_SCREEN branch.
			isReset = Utils.getDateDays(
					System.currentTimeMillis(),
					Long.parseLong(list.get(0).insertTime)) >= 5;
		}

		if (isReset) {
			// The handler's MESSAGE_TYPE_FETCH_FLASH_SCREEN branch stores the fetched list and
			// updates the insert time.
			new TorchTask().fetchFlashScreen(handler, Utils.getVersion(this),
					Utils.getAndroidVersion(this), Utils.getModel(this),
					Utils.getDeviceId(this), Utils.getImsi(this), Utils.getWifiOrMobile(this));
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		int screenWidth = Utils.getScreenWidth(getResources());
		// This runs on every focus change, so the index is reinitialised with the current screen
		// width each time the window regains focus.
		letterView.initData(screenWidth);
	}

	private void setMenu() {
		TextView tv_share = (TextView) menu.findViewById(R.id.menu_sharetofriend);
		LinearLayout ll_lockmode = (LinearLayout) menu.findViewById(R.id.menu_lockmode);
		LinearLayout ll_theme = (LinearLayout) menu.findViewById(R.id.menu_theme);
		LinearLayout ll_editpassword = (LinearLayout) menu.findViewById(R.id.menu_editpassword);
		LinearLayout ll_setting = (LinearLayout) menu.findViewById(R.id.menu_setting);
		TextView tv_update = (TextView) menu.findViewById(R.id.menu_update);
		TextView tv_about = (TextView) menu.findViewById(R.id.menu_about);
		TextView tv_advice = (TextView) menu.findViewById(R.id.menu_feedback);
		TextView tv_tuijian = (TextView) menu.findViewById(R.id.menu_givescore);
		final ImageView iv_jiesuo = (ImageView)menu.findViewById(R.id.iv_jiesuo_update);
		final ImageView iv_zhuti = (ImageView)menu.findViewById(R.id.iv_zhuti_update);
		
		// Both badge dots follow preference flags. The click handler clears each flag when its
		// screen is opened.
		if(LockerPreference.getInstance(this).isUpdateTheme()){
			iv_zhuti.setVisibility(View.VISIBLE);
		}else{
			iv_zhuti.setVisibility(View.GONE);
		}
		
		if(LockerPreference.getInstance(this).isUpdateMode()){
			iv_jiesuo.setVisibility(View.VISIBLE);
		}else{
			iv_jiesuo.setVisibility(View.GONE);
		}
		
		// The listener is set through a static method on LockerModeActivity. Mode 13 hides the
		// edit-password entry, the same rule applied when the menu is first built.
		LockerModeActivity.setOnLockModeChangedListener(new OnLockModeChangedListener() {

			@Override
			public void onLockModeChanged(int mode) {
				if (mode == 13) {
					ll_editpassword.setVisibility(View.GONE);
				} else {
					ll_editpassword.setVisibility(View.VISIBLE);
				}
			}
		});

		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.menu_sharetofriend:
					share.showDialog();
					break;
				case R.id.menu_lockmode:
					startActivity(new Intent(LockerListActivity.this,
							LockerModeActivity.class));
					// The flag is cleared and then read back, so the badge is hidden as soon as
					// the lock-mode screen is opened.
					LockerPreference.getInstance(LockerListActivity.this).saveUpdateMode(false);
					if(LockerPreference.getInstance(LockerListActivity.this).isUpdateMode()){
						iv_jiesuo.setVisibility(View.VISIBLE);
					}else{
						iv_jiesuo.setVisibility(View.GONE);
					}
					break;
				case R.id.menu_theme:
					startActivity(new Intent(LockerListActivity.this,
							LockerThemeActivity.class));
					LockerPreference.getInstance(LockerListActivity.this).saveUpdateTheme(false);
					if(LockerPreference.getInstance(LockerListActivity.this).isUpdateTheme()){
						iv_zhuti.setVisibility(View.VISIBLE);
					}else{
						iv_zhuti.setVisibility(View.GONE);
					}
					break;
				case R.id.menu_editpassword:
					// Only modes 10 and 11 open an editor. Any other mode does nothing, and for
					// mode 13 this entry is hidden anyway.
					switch (LockerPreference.getInstance(LockerListActivity.this).getMode()) {
					case 10:
						startActivity(new Intent(
								LockerListActivity.this,
								LockerEditActivity.class));
						break;
					case 11:
						startActivity(new Intent(
								LockerListActivity.this,
								ChangeGesturePasswordActivity.class));
						break;
					}
					break;
				case R.id.menu_setting:
					startActivity(new Intent(LockerListActivity.this,
							LockerSettingActivity.class));
					break;
				case R.id.menu_update:
					startActivity(new Intent(LockerListActivity.this,
							LockerUpdateActivity.class));
					break;
				case R.id.menu_about:
					startActivity(new Intent(LockerListActivity.this,
							AboutActivity.class));
					break;
				case R.id.menu_feedback:
					startActivity(new Intent(LockerListActivity.this,
							FeedBackActivity.class));
					break;
				case R.id.menu_givescore:
					// startActivity throws when no app can handle the market URI. The catch shows
					// a toast instead, and saveGood(true) runs only when the launch succeeded.
					try {
						Uri uri = Uri.parse("market://details?id="
								+ getPackageName());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						LockerPreference.getInstance(LockerListActivity.this).saveGood(
								true);
					} catch (Exception e) {
						Toast.makeText(LockerListActivity.this, "无评分的市场应用", Toast.LENGTH_SHORT)
								.show();
					}
					break;
				}
			}

		};

		tv_share.setOnClickListener(listener);
		ll_lockmode.setOnClickListener(listener);
		ll_theme.setOnClickListener(listener);
		// Initial visibility uses the same mode-13 rule as the listener registered above.
		if (LockerPreference.getInstance(this).getMode() == 13) {
			ll_editpassword.setVisibility(View.GONE);
		} else {
			ll_editpassword.setVisibility(View.VISIBLE);
		}
		ll_editpassword.setOnClickListener(listener);
		ll_setting.setOnClickListener(listener);
		tv_update.setOnClickListener(listener);
		tv_about.setOnClickListener(listener);
		tv_advice.setOnClickListener(listener);
		tv_tuijian.setOnClickListener(listener);
	}

	@Override
	protected void initListener() {

		mShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				share.showDialog();
			}
		});

		mSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSearchView();
			}
		});

		mIvDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting null text fires the watcher while search is open, which empties the
				// result list.
				mEtSearch.setText(null);
			}
		});

		mSearchback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is cleared before hideSearchView detaches the watcher, so the results
				// are emptied first.
				mEtSearch.setText(null);
				hideSearchView();
			}
		});

		mMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mLayout.openDrawer(Gravity.LEFT);
			}
		});

		letterView.setOnLetterScrollListener(new OnLetterScrollListener() {

			@Override
			public void onLetterScrolling(String letter) {

			}

			@Override
			public void onLetterChanged(String letter) {

				tvletterlabel.setText(letter);
				// Scans the sorted second group for the first unlocked app with a matching first
				// letter, and offsets its index by the first group's size plus one. Example: with
				// 4 auto-lock apps and a match at i = 2, row 7 is selected. If every app under a
				// letter is locked, the list does not move. "#" jumps to the row after the first
				// group, but only when the first app does not itself match.
				for (int i = 0; i < lastAppInfo.size(); i++) {
					// 指向相对应首字母的软件
					if (letter.equals(lastAppInfo.get(i).firstLetter + "")
							&& lastAppInfo.get(i).isLock != true) {
						mListView.setSelection(AutoLockAppInfo.size() + i + 1);
						break;
					} else if (letter.equals("#")) {
						mListView.setSelection(AutoLockAppInfo.size() + 1);
						break;
					}
				}
			}

			@Override
			public void onTouching() {
				tvletterlabel.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLeaving() {
				tvletterlabel.setVisibility(View.GONE);
			}
		});

	}

	private void checkUpdate() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based (January is 0), and that value is passed to checkAskUpdate
		// as is.
		int month = calendar.get(Calendar.MONTH);
		int day_of_month = calendar.get(Calendar.DAY_OF_MONTH);

		if (LockerPreference.getInstance(this).checkAskUpdate(year, month,
				day_of_month))
			UmengUpdateAgent.forceUpdate(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The share helper's SSO handler gets the activity result only when one exists.
		if (share.getSsoHandler() != null) {
			share.getSsoHandler().authorizeCallBack(requestCode, resultCode,
					data);
		}
	}

	@Override
	protected void clearMemory() {
		
	}

	@Override
	protected void onDestroy() {
		// The first-use flag is cleared only here. Until the activity has been destroyed once,
		// each load auto-locks the first group again and posts the first-use dialog again.
		if (LockerPreference.getInstance(this).isFirstUse()) {
			LockerPreference.getInstance(this).saveFirstUse(false);
		}
		if (loading != null) {
			if (loading.isShowing()) {
				loading.dismiss();
			}
		}
		// Clearing the handler makes the null checks in onPostExecute skip their messages if the
		// task finishes after destruction.
		handler = null;
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void showSearchView() {
		// The watcher is added only while search is shown and removed in hideSearchView, so each
		// show pairs with one removal.
		mEtSearch.addTextChangedListener(watcher);
		mLayoutSearch.setVisibility(View.VISIBLE);
		// The search list starts empty and fills only as text is typed.
		adapterSearchInfo.setData(new ArrayList<AppInfo>(), true);
		mSearchListView.setAdapter(adapterSearchInfo);
		mSearchListView.setVisibility(View.VISIBLE);
		mSearch.setVisibility(View.GONE);
		mShare.setVisibility(View.GONE);
		mTvTitle.setVisibility(View.GONE);
		mMenu.setVisibility(View.GONE);
		mWholeContent.setVisibility(View.GONE);
		mEtSearch.setFocusable(true);
		mEtSearch.setFocusableInTouchMode(true);
		mEtSearch.requestFocus();
		letterView.setEnable(false);
		imm.showSoftInput(mEtSearch, 0);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	private void hideSearchView() {
		mEtSearch.removeTextChangedListener(watcher);
		mSearchListView.setVisibility(View.GONE);
		mLayoutSearch.setVisibility(View.GONE);
		// tempAppInfo holds the same AppInfo objects as the main lists, so changes made through
		// the search rows are redrawn in the main list here.
		adapterAppInfo.notifyDataSetChanged();
		mSearch.setVisibility(View.VISIBLE);
		mShare.setVisibility(View.VISIBLE);
		mTvTitle.setVisibility(View.VISIBLE);
		mMenu.setVisibility(View.VISIBLE);
		mWholeContent.setVisibility(View.VISIBLE);
		imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
	}

	/**
	 * Returns the package of the default home activity, or "" when none resolves. A package of
	 * "android" is what resolveActivity returns when no default home is chosen and a chooser would
	 * appear; that case also gives "".
	 */
	public String getLauncherPackageName() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo res = getPackageManager().resolveActivity(intent, 0);
		if (res.activityInfo == null) {
			return "";
		}
		if (res.activityInfo.packageName.equals("android")) {
			return "";
		} else {
			return res.activityInfo.packageName;
		}
	}

	public class LoadApplicationTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created here on the UI thread before the background work starts;
			// handler message 2 dismisses it.
			loading = new ProgressDialog(LockerListActivity.this);
			loading.setMessage("应用程序刷新中...");
			loading.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			ArrayList<AutoLockApp> autoapps = Utils.getAutoLockApps();
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Lists every launcher activity. An app with several launcher entries appears once per
			// entry, and only the first group merges such duplicates below.
			allApplication = getPackageManager().queryIntentActivities(
					mainIntent, 0);
			for (int i = 0; i < allApplication.size(); i++) {
				ResolveInfo resolveInfo = allApplication.get(i);

				AppInfo mAppInfo = new AppInfo();
				mAppInfo.icon = resolveInfo.loadIcon(getPackageManager());
				mAppInfo.label = resolveInfo.loadLabel(getPackageManager())
						.toString();
				mAppInfo.firstLetter = Utils.getFirstLetter(mAppInfo.label);
				mAppInfo.packageName = resolveInfo.activityInfo.packageName;

				// The home app and this app are left out. The package com.telnono.wxlocker is also
				// left out and only sets a preference flag that gates the handler's second dialog.
				// getLauncherPackageName is re-resolved for every entry.
				if (mAppInfo.packageName.equals(getLauncherPackageName())) {
					continue;
				}

				if (mAppInfo.packageName.equals("com.telnono.applocker")) {
					continue;
				}

				if (mAppInfo.packageName.equals("com.telnono.wxlocker")) {
					LockerPreference.getInstance(LockerListActivity.this).saveWXLocker(true);
					continue;
				}

				try {
					PackageInfo pack = getPackageManager().getPackageInfo(mAppInfo.packageName, 0);
					// Tests the FLAG_SYSTEM bit. When getPackageInfo fails, declare is left as it
					// was and the app is still listed.
					if ((pack.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
						mAppInfo.declare = "第三方应用";
					} else {
						mAppInfo.declare = "系统应用";
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				mAppInfo.isLock = false;

				// An app counts as locked when its package appears in the saved package list.
				listPrefApplication = LockerPreference.getInstance(LockerListActivity.this).getApplicationList();

				for (int j = 0; j < listPrefApplication.length; j++) {
					if (resolveInfo.activityInfo.packageName
							.equals(listPrefApplication[j])) {
						mAppInfo.isLock = true;
						break;
					}
				}

				boolean isAuto = false;
				// An app joins the first group if its package matches an entry's package, or if
				// the entry's label contains the app's label. The first matching entry wins, and
				// its declare text replaces the one set above.
				for (AutoLockApp app : autoapps) {
					if (mAppInfo.packageName.equals(app.packageName)
							|| app.label.contains(mAppInfo.label)) {
						mAppInfo.declare = app.declare;
						AutoLockAppInfo.add(mAppInfo);
						isAuto = true;
						break;
					}
				}
				
				if(!isAuto){
					lastAppInfo.add(mAppInfo);
				}
			}

			// Merges entries in the first group that share a package. Example: launcher entries
			// "A" and "B" of one package become a single entry "A/B". The j-- offsets the removal
			// so the element shifted into slot j is still compared.
			for(int i=0;i<AutoLockAppInfo.size();i++){
				for(int j=i+1;j<AutoLockAppInfo.size();j++){
					if(AutoLockAppInfo.get(i).packageName.equals(AutoLockAppInfo.get(j).packageName)){
						StringBuilder builder = new StringBuilder(AutoLockAppInfo.get(i).label);
						builder.append("/").append(AutoLockAppInfo.get(j).label);
						
						AutoLockAppInfo.get(i).label = builder.toString();
						AutoLockAppInfo.remove(j--);
					}
				}
			}
			
			// On first use, every app in the first group is marked locked, and the saved list is
			// replaced by exactly those packages. Apps in the second group that were locked
			// earlier lose their saved entry.
			if (LockerPreference.getInstance(LockerListActivity.this).isFirstUse()) {
				// 首次启动自动上锁
				String[] packages = new String[AutoLockAppInfo.size()];
				for (int i = 0; i < packages.length; i++) {
					AutoLockAppInfo.get(i).isLock = true;
					packages[i] = AutoLockAppInfo.get(i).packageName;
				}
				LockerPreference.getInstance(LockerListActivity.this).saveApplicationList(packages);
			}
			
			// Sorting happens after the merge, so each merged entry is placed once.
			AutoLockAppInfo = Utils.sortApps(AutoLockAppInfo);
			lastAppInfo = Utils.sortApps(lastAppInfo);

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// The adapter is set and the loading dialog dismissed only when the second group
				// is non-empty.
				if (lastAppInfo != null && lastAppInfo.size() > 0) {
					adapterAppInfo.setData(AutoLockAppInfo, lastAppInfo, false);
					mListView.setAdapter(adapterAppInfo);
					if (handler != null){
						handler.sendEmptyMessage(2);
					}
				}
				// The first-use dialog chain starts only after the list has been handed to the
				// adapter.
				if (LockerPreference.getInstance(LockerListActivity.this).isFirstUse()) {
					if (handler != null) {
						handler.sendEmptyMessage(1);
					}
				}
			}
		}
	}

	public class EditTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Results are rebuilt from scratch on each change into the same reused list: matches
			// from the first group come first, then the rest. Matching is a case-insensitive
			// substring test, so "ch" matches both "Chrome" and "Search".
			tempAppInfo.clear();

			if (!TextUtils.isEmpty(mEtSearch.getText())) {

				String input_key = mEtSearch.getText().toString();
				for (int i = 0; i < AutoLockAppInfo.size(); i++) {
					if (AutoLockAppInfo.get(i).label.toLowerCase().contains(
							input_key.toLowerCase())) {
						tempAppInfo.add(AutoLockAppInfo.get(i));
					}
				}
				for (int j = 0; j < lastAppInfo.size(); j++) {
					if (lastAppInfo.get(j).label.toLowerCase().contains(
							input_key.toLowerCase())) {
						tempAppInfo.add(lastAppInfo.get(j));
					}
				}
				adapterSearchInfo.setData(tempAppInfo, true);

			} else {

				// Empty input shows an empty list rather than every app.
				adapterSearchInfo.setData(new ArrayList<AppInfo>(), true);

			}

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	@Override
	public void onBackPressed() {
		// The keyboard is hidden first. If the search panel is open, Back only closes it.
		// Otherwise a second press within 3000 ms calls finish(), and the first press only arms
		// that window and shows a toast.
		imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
		if (mLayoutSearch.getVisibility() == View.VISIBLE) {
			mEtSearch.setText(null);
			hideSearchView();
		} else {
			final Timer timer = new Timer();
			if (!isPressedBack) {
				Toast.makeText(LockerListActivity.this, "再次点击退出应用",
						Toast.LENGTH_SHORT).show();
				isPressedBack = true;
				// The task runs on the Timer's own thread after 3000 ms. It resets the flag so a
				// later press starts over, then cancels its timer.
				timer.schedule(new TimerTask() {
					public void run() {
						isPressedBack = false;
						timer.cancel();
					}
				}, 3000);
			} else {
				timer.cancel();
				finish();
			}
		}
	}
	
	
}
