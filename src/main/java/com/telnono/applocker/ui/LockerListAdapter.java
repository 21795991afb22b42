/*
 * Feeds a list whose first row is a single promotion card and whose remaining rows are apps from
 * two groups, mAutoApps then mLastApps, each with a lock switch. The card cycles through three
 * offers chosen from LockerPreference flags: opening another app's page, rating this app in a
 * market, then sharing through the Share object. Tapping an app's switch adds or removes its
 * package in the LockerPreference lock list and updates isLock on matching entries in both groups.
 * setData must run before the list queries the adapter, because both groups are null until then.
 */
package com.telnono.applocker.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnono.applocker.R;
import com.telnono.applocker.model.AppInfo;
import com.telnono.applocker.utils.LockerPreference;
import com.telnono.applocker.utils.Utils;
import com.telnono.applocker.utils.share.Share;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class LockerListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<AppInfo> mAutoApps;
	private List<AppInfo> mLastApps;
	/**
	 * Position 0 is the card and every other position is an app row. getViewTypeCount reports both
	 * types, so the list keeps the two kinds apart when recycling.
	 */
	private final static int TYPE_AD = 0;
	private final static int TYPE_OTHER = 1;

	private final static int AD_WXLOCKER = 100;
	private final static int AD_GOOD = 101;
	private final static int AD_SHARE = 102;
	/**
	 * Which offer the card currently shows; it is set by checkAds and advanced by the card's
	 * decline button.
	 */
	private int adType;

	private TextView tvAdTitle;
	private TextView tvAdContent;
	private TextView tvAdyes;
	private TextView tvAdno;
	private Share share;
	private View adView;

	@SuppressLint("InflateParams")
	public LockerListAdapter(Context mContext, Share share) {
		this.mContext = mContext;
		this.share = share;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The card view is inflated once and returned for position 0 each time, so setAds can
		// change its text directly without a refresh.
		adView = mLayoutInflater.inflate(R.layout.item_ad, null);
		tvAdTitle = (TextView) adView.findViewById(R.id.ad_title);
		tvAdContent = (TextView) adView.findViewById(R.id.ad_content);
		tvAdyes = (TextView) adView.findViewById(R.id.tv_ad_yes);
		tvAdno = (TextView) adView.findViewById(R.id.tv_ad_no);
		checkAds();
		setAds();
		setAdListener();
	}

	public void setData(List<AppInfo> auto, List<AppInfo> last,
			boolean isNotify) {
		// Each group is replaced by what Utils.sortApps returns. The card is re-evaluated
		// afterwards, which also undoes any declines made since the last check.
		this.mAutoApps = Utils.sortApps(auto);
		this.mLastApps = Utils.sortApps(last);
		if (isNotify) {
			notifyDataSetChanged();
		}
		checkAds();
		setAds();
	}

	@Override
	public int getCount() {
		// One extra row is added for the card; for example, 3 apps in the first group and 2 in the
		// second give 6 rows.
		return mAutoApps.size() + mLastApps.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 yields the TYPE_AD constant instead of an app. Otherwise, with 3 first-group
		// apps, positions 1 to 3 map to indexes 0 to 2 there, and position 4 maps to index 0 of
		// the second group.
		return position == 0 ? TYPE_AD
				: (position > 0) && (position <= mAutoApps.size()) ? mAutoApps
						.get(position - 1) : mLastApps.get(position
						- mAutoApps.size() - 1);
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_AD : TYPE_OTHER;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private void checkAds() {
		// Offers are tried in order and the first whose flag is still false wins; once both flags
		// are set, the share offer stays.
		if (!LockerPreference.getInstance(mContext).isWXLocker()) {
			adType = AD_WXLOCKER;
		} else if (!LockerPreference.getInstance(mContext).isGood()) {
			adType = AD_GOOD;
		} else {
			adType = AD_SHARE;
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void setAds() {
		switch (adType) {
		case AD_WXLOCKER:
			tvAdTitle.setText(mContext.getResources().getString(
					R.string.wxlocker_title));
			tvAdContent.setText(mContext.getResources().getString(
					R.string.wxlocker_content));
			tvAdyes.setText(mContext.getResources().getString(
					R.string.wxlocker_try));
			tvAdno.setText(mContext.getResources().getString(
					R.string.ad_nothankyou));
			tvAdno.setVisibility(View.VISIBLE);
			break;
		case AD_GOOD:
			tvAdTitle.setText(mContext.getResources().getString(
					R.string.good_title));
			tvAdContent.setText(mContext.getResources().getString(
					R.string.good_content));
			tvAdyes.setText(mContext.getResources()
					.getString(R.string.good_try));
			tvAdno.setText(mContext.getResources()
					.getString(R.string.ad_nothankyou));
			tvAdno.setVisibility(View.VISIBLE);
			break;
		case AD_SHARE:
			tvAdTitle.setText(mContext.getResources()
					.getString(R.string.locker));
			tvAdContent.setText(mContext.getResources().getString(
					R.string.applocker_content));
			tvAdyes.setText(mContext.getResources().getString(
					R.string.applocker_share));
			// Sharing has no decline option, so its "no" button is hidden.
			tvAdno.setVisibility(View.GONE);
			break;
		}
	}

	private void setAdListener() {
		tvAdyes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (adType) {
				case AD_WXLOCKER:
					Uri uri = Uri.parse("http://fir.im/wxlocker");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					break;
				case AD_GOOD:
					try {
						Uri uri2 = Uri.parse("market://details?id="
								+ mContext.getPackageName());
						Intent intent2 = new Intent(Intent.ACTION_VIEW, uri2);
						intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent2);
						// The rating flag is saved only after the market intent starts. If
						// starting it throws, the save is skipped and a toast is shown instead.
						LockerPreference.getInstance(mContext).saveGood(true);
						checkAds();
						setAds();
					} catch (Exception e) {
						Toast.makeText(mContext, "无评分的市场应用",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case AD_SHARE:
					share.showDialog();
					break;
				}
			}
		});
		tvAdno.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Declining moves to the next offer only until the next checkAds, since nothing is
				// saved. The share offer has no next step.
				switch (adType) {
				case AD_WXLOCKER:
					adType = AD_GOOD;
					break;
				case AD_GOOD:
					adType = AD_SHARE;
					break;
				}
				setAds();
			}
		});
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View mView;
		ViewHolder mHolder = null;
		switch (getItemViewType(position)) {
		case TYPE_AD:
			mView = adView;
			break;
		case TYPE_OTHER:
			if (convertView == null) {
				mView = mLayoutInflater.inflate(R.layout.item_locker_list, null);
				mHolder = new ViewHolder();
				mHolder.tvitemlabel = (TextView) mView
						.findViewById(R.id.tv_itemlabel);
				mHolder.appIcon = (ImageView) mView
						.findViewById(R.id.iv_app_icon);
				mHolder.ivToggle = (ImageView) mView
						.findViewById(R.id.iv_toggle);
				mHolder.appTitle = (TextView) mView
						.findViewById(R.id.tv_app_title);
				mHolder.appDeclare = (TextView) mView
						.findViewById(R.id.tv_app_declare);
				mView.setTag(mHolder);
			} else {
				mView = convertView;
				mHolder = (ViewHolder) mView.getTag();
			}
			AppInfo info = (AppInfo) getItem(position);
			// Position 1 heads the first group and position mAutoApps.size()+1 heads the second.
			// If the first group is empty, both are position 1 and the first label wins.
			if (position == 1) {
				mHolder.tvitemlabel.setVisibility(View.VISIBLE);
				mHolder.tvitemlabel.setText("90%的用户都会上锁的应用");
			} else if (position == mAutoApps.size() + 1) {
				mHolder.tvitemlabel.setVisibility(View.VISIBLE);
				mHolder.tvitemlabel.setText("推荐上锁");
			} else {
				mHolder.tvitemlabel.setVisibility(View.GONE);
			}
			mHolder.appIcon.setImageDrawable(info.icon);
			mHolder.appTitle.setText(info.label);
			mHolder.appDeclare.setText(info.declare);
			if (info.isLock) {
				mHolder.ivToggle.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.ic_switch_on));
			} else {
				mHolder.ivToggle.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.ic_switch_off));
			}

			// A fresh listener is attached on every bind because a recycled row may now show a
			// different app.
			setToggleListener(mHolder.ivToggle, info);
			break;
		default:
			mView = convertView;
			break;
		}
		return mView;
	}

	public void setToggleListener(ImageView v, final AppInfo info) {
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same package can appear in both groups, so every matching entry is updated
				// to keep their switches in step.
				if (info.isLock) { // 要开锁
					// If the preference call throws, the flags and switch image stay unchanged;
					// the list is refreshed either way.
					try {
						LockerPreference.getInstance(mContext)
								.removeApplicationFromList(info.packageName);
						for (AppInfo a : mAutoApps) {
							if (a.packageName.equals(info.packageName)) {
								a.isLock = false;
							}
						}
						for (AppInfo b : mLastApps) {
							if (b.packageName.equals(info.packageName)) {
								b.isLock = false;
							}
						}

						((ImageView) v).setImageDrawable(mContext
								.getResources().getDrawable(
										R.drawable.ic_switch_off));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else { // 加锁
					try {
						// An analytics event carrying the app label is recorded before the package
						// is added.
						MobclickAgent.onEvent(mContext, "App_Lock", info.label);
						LockerPreference.getInstance(mContext)
								.addApplicationToList(info.packageName);
						for (AppInfo a : mAutoApps) {
							if (a.packageName.equals(info.packageName)) {
								a.isLock = true;
							}
						}
						for (AppInfo b : mLastApps) {
							if (b.packageName.equals(info.packageName)) {
								b.isLock = true;
							}
						}
						((ImageView) v).setImageDrawable(mContext
								.getResources().getDrawable(
										R.drawable.ic_switch_on));

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				notifyDataSetChanged();

			}
		});
	}

	public class ViewHolder {
		public ImageView appIcon;
		public ImageView ivToggle;
		public TextView appTitle;
		public TextView appDeclare;
		public TextView tvitemlabel;
	}

}
