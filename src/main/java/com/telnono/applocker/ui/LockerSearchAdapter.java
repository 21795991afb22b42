/*
 * List adapter for app search results: each row shows an app's icon, label and description plus a
 * switch showing whether it is locked. Tapping the switch adds or removes the package in
 * LockerPreference's locked list, flips the AppInfo's isLock flag and swaps the switch image in
 * place without redrawing the list. Locking also logs an App_Lock analytics event carrying the app
 * label.
 */
package com.telnono.applocker.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnono.applocker.R;
import com.telnono.applocker.model.AppInfo;
import com.telnono.applocker.utils.LockerPreference;
import com.telnono.applocker.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class LockerSearchAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;

	/**
	 * Null until setData runs, and getCount reads it directly, so setData must come before the
	 * list is shown.
	 */
	private List<AppInfo> mAppInfo;
	
	private Context mContext;

	public LockerSearchAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
	}
	
	public void setData(List<AppInfo> mAppInfo,boolean notify){
		// Keeps the list returned by Utils.sortApps, so row positions follow that order rather
		// than the caller's.
		this.mAppInfo = Utils.sortApps(mAppInfo);
		if (notify) {
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mAppInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mAppInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final AppInfo appInfo = (AppInfo) getItem(position);

		ViewHolder viewHolder;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mLayoutInflater.inflate(R.layout.item_locker_list, null);
			viewHolder = new ViewHolder();
			viewHolder.appIcon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
			viewHolder.ivToggle = (ImageView) convertView.findViewById(R.id.iv_toggle);
			viewHolder.appTitle = (TextView) convertView.findViewById(R.id.tv_app_title);
			viewHolder.appDeclare = (TextView) convertView.findViewById(R.id.tv_app_declare);
			convertView.setTag(viewHolder);
		}

		viewHolder.appIcon.setImageDrawable(appInfo.icon);
		viewHolder.appTitle.setText(appInfo.label);
		viewHolder.appDeclare.setText(appInfo.declare);
		
		if (appInfo.isLock) {
			viewHolder.ivToggle.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_switch_on));
		}else{
			viewHolder.ivToggle.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_switch_off));
		}
		
		// Rebinding on every call keeps a recycled row's switch tied to the app it now shows.
		setToggleListener(viewHolder.ivToggle,appInfo);

		return convertView;
	}
	
	public void setToggleListener(final ImageView v, final AppInfo appInfo) {
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isLock and the switch image change only after the preference call returns; if it
				// throws, the stack trace is printed and the row keeps its old state.
				if (appInfo.isLock) {
					try {
						LockerPreference.getInstance(mContext).removeApplicationFromList(appInfo.packageName);
						appInfo.isLock = false;
						((ImageView) v).setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_switch_off));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						// The event is sent before the lock is stored, so it is logged even when
						// storing fails.
						MobclickAgent.onEvent(mContext, "App_Lock",appInfo.label);
						LockerPreference.getInstance(mContext).addApplicationToList(appInfo.packageName);
						appInfo.isLock = true;
						((ImageView) v).setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_switch_on));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public class ViewHolder {
		public ImageView appIcon,ivToggle;
		public TextView appTitle,appDeclare;
	}


}
