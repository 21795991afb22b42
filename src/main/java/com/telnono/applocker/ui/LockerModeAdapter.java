/*
 * Grid adapter for the lock modes that marks the stored mode and switches modes on tap. Number and
 * pattern switch at once only when a password or pattern is already stored; otherwise, and for
 * time mode whenever it is not already active, a setup screen starts with request code 1, 2 or 3,
 * and LockerModeActivity later calls setNumber, setPattern or setTime to save and mark the mode.
 * After each tap the static LockerModeActivity listener receives the stored mode.
 */
package com.telnono.applocker.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnono.applocker.R;
import com.telnono.applocker.model.LockerMode;
import com.telnono.applocker.ui.number.LockerInitActivity;
import com.telnono.applocker.ui.pattern.CreateGesturePasswordActivity;
import com.telnono.applocker.ui.time.TimeTestActivity;
import com.telnono.applocker.utils.LockerPreference;

import java.util.List;

class LockerModeAdapter extends BaseAdapter {

	private List<LockerMode> modes;
	private BaseActivity activity;

	public LockerModeAdapter(BaseActivity activity,
			List<LockerMode> modes) {
		super();
		this.activity = activity;
		this.modes = modes;
	}
	
	@Override
	public int getCount() {
		return modes.size();
	}

	@Override
	public LockerMode getItem(int position) {
		return modes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The mode id doubles as the row id, e.g. 11 for the pattern entry.
		return modes.get(position).id;
	}
	
	/**
	 * Used once number setup returns; saves mode 10 and marks only the entry whose id is 10.
	 */
	public void setNumber(){
		LockerPreference.getInstance(activity).saveMode(10);
		for(LockerMode mode : modes){
			if(mode.id==10){
				mode.isChoosen = true;
			}else{
				mode.isChoosen = false;
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Same as setNumber for the pattern entry, id 11.
	 */
	public void setPattern(){
		LockerPreference.getInstance(activity).saveMode(11);
		for(LockerMode mode : modes){
			if(mode.id==11){
				mode.isChoosen = true;
			}else{
				mode.isChoosen = false;
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Same for the time entry, id 13.
	 */
	public void setTime(){
		LockerPreference.getInstance(activity).saveMode(13);
		for(LockerMode mode : modes){
			if(mode.id==13){
				mode.isChoosen = true;
			}else{
				mode.isChoosen = false;
			}
		}
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(activity);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_lock_mode, null);
			viewHolder = new ViewHolder();
			viewHolder.tvname = (TextView) convertView.findViewById(R.id.tv_modeitem_name);
			viewHolder.ivprev = (ImageView) convertView.findViewById(R.id.iv_modeitem_prev);
			viewHolder.ivcover = (ImageView) convertView.findViewById(R.id.iv_modeitem_cover);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.tvname.setText(modes.get(position).name);
		viewHolder.ivprev.setImageResource(modes.get(position).previewRes);
		if(modes.get(position).isChoosen){
			viewHolder.ivcover.setVisibility(View.VISIBLE);
		}else{
			viewHolder.ivcover.setVisibility(View.GONE);
		}
		
		// Rebinding on every call keeps a recycled row's click tied to its current position.
		convertView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Tapping the mode already stored changes nothing but still redraws and reports.
				if(LockerPreference.getInstance(activity).getMode()!=modes.get(position).id){
					switch (modes.get(position).id) {
					case 10:
						// An empty stored password means number mode has no password yet, so setup
						// starts instead of switching.
						if (LockerPreference.getInstance(activity).getPassword().equals("")) {
							// 跳转设置
							activity.startActivityForResult(new Intent(activity, LockerInitActivity.class), 1);
						}else{
							LockerPreference.getInstance(activity).saveMode(10);
							for(LockerMode mode : modes){
								mode.isChoosen = false;
							}
							modes.get(position).isChoosen = true;
						}
						break;
					case 11:
						if (LockerPreference.getInstance(activity).getPattern().equals("")) {
							// 跳转设置
							activity.startActivityForResult(new Intent(activity, CreateGesturePasswordActivity.class), 2);
						}else{
							LockerPreference.getInstance(activity).saveMode(11);
							for(LockerMode mode : modes){
								mode.isChoosen = false;
							}
							modes.get(position).isChoosen = true;
						}
						break;
					case 13:
						// Time mode is not switched here directly; it always goes through
						// TimeTestActivity and is applied only if that screen returns result code
						// 1.
						if (LockerPreference.getInstance(activity).getMode()!=13) {
							activity.startActivityForResult(new Intent(activity, TimeTestActivity.class), 3);
						}
						break;
					default:
						break;
					}
				}
				notifyDataSetChanged();
				// Reports right away, so when a setup screen was just started this is still the
				// old mode; the activity reports again once the result comes back.
				LockerModeActivity.listener.onLockModeChanged(LockerPreference.getInstance(activity).getMode());
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tvname;
		ImageView ivprev;
		ImageView ivcover;
	}
}
