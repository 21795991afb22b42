/*
 * Backs a list of lock-screen themes, showing each name and preview plus a cover overlay on the
 * chosen one. Tapping a row saves its id as the stored theme via LockerPreference and moves the
 * isChoosen flag to that row in the in-memory list. It then refreshes the list and notifies the
 * optional listener. setData swaps the list and refreshes only when asked.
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
import com.telnono.applocker.model.LockerTheme;
import com.telnono.applocker.utils.LockerPreference;
import com.telnono.applocker.utils.OnDataSetChangedListener;

import java.util.List;

public class LockerBaseThemeAdapter extends BaseAdapter {
	private List<LockerTheme> themes;
	private Context activity;
	private OnDataSetChangedListener listener;

	public LockerBaseThemeAdapter(Context activity, List<LockerTheme> list) {
		this.activity = activity;
		// The list is kept by reference, so isChoosen changes made on click are visible to whoever
		// passed it in.
		this.themes = list;
	}

	public void setOnDataSetChangedListener(OnDataSetChangedListener listener) {
		this.listener = listener;
	}

	public void setData(List<LockerTheme> list, boolean isNotify) {
		this.themes = list;
		if (isNotify)
			notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return themes.size();
	}

	@Override
	public LockerTheme getItem(int position) {
		return themes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the theme ids rather than positions.
		return themes.get(position).id;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(activity);
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_lock_theme, null);
			holder = new ViewHolder();
			holder.tvname = (TextView) convertView
					.findViewById(R.id.tv_themeitem_name);
			holder.ivprev = (ImageView) convertView
					.findViewById(R.id.iv_themeitem_prev);
			holder.ivcover = (ImageView) convertView
					.findViewById(R.id.iv_themeitem_cover);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvname.setText(themes.get(position).name);
		holder.ivprev.setImageResource(themes.get(position).previewRes);
		// While the stored theme is 999, no row shows the cover, whatever its isChoosen flag.
		if (LockerPreference.getInstance(activity).getTheme() == 999) {
			holder.ivcover.setVisibility(View.INVISIBLE);
		} else {
			if (themes.get(position).isChoosen) {
				holder.ivcover.setVisibility(View.VISIBLE);
			} else {
				holder.ivcover.setVisibility(View.INVISIBLE);
			}
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a different theme is saved and reselected. Tapping the current one skips
				// both steps but still refreshes and calls the listener.
				if (LockerPreference.getInstance(activity).getTheme() != themes
						.get(position).id) {
					LockerPreference.getInstance(activity).saveTheme(
							themes.get(position).id);
					
					// Clearing every flag first keeps exactly one theme marked as chosen.
					for (LockerTheme theme : themes) {
						theme.isChoosen = false;
					}
					themes.get(position).isChoosen = true;
				}
				
				notifyDataSetChanged();
				if (listener != null) {
					listener.OnDataSetChanged();
				}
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
