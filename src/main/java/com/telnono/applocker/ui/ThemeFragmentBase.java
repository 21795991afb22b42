/*
 * Shows the built-in themes from Utils.getThemes in a grid and marks as chosen the one whose id
 * equals the theme stored in LockerPreference. The listener from setDataSetChangedListener is
 * handed to the adapter only when the view is created, so it must be set before onCreateView.
 * notifyDataChanged recomputes the marks and refreshes the grid.
 */
package com.telnono.applocker.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.telnono.applocker.R;
import com.telnono.applocker.model.LockerTheme;
import com.telnono.applocker.utils.LockerPreference;
import com.telnono.applocker.utils.OnDataSetChangedListener;
import com.telnono.applocker.utils.Utils;

import java.util.List;

/**
 * 主题Fragment
 * 
 */
public class ThemeFragmentBase extends Fragment {
	private LockerBaseThemeAdapter adapter;
	private List<LockerTheme> list;

	private OnDataSetChangedListener listener;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_theme_base, null);
		GridView gv = (GridView) v.findViewById(R.id.gvThemeBase);
		RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.rlThemeBase);

		list = Utils.getThemes();
		// 找到当前被选中的主题
		
		for (LockerTheme lt : list) {
			// Each entry is compared with the stored id, and none is marked when no id matches.
			lt.isChoosen = LockerPreference.getInstance(getActivity().getApplicationContext()).getTheme() == lt.id;
		}

		adapter = new LockerBaseThemeAdapter(getActivity().getApplicationContext(), list);
		adapter.setOnDataSetChangedListener(listener);
		gv.setAdapter(adapter);
		// The list is ready without waiting, so the rlThemeBase view from the shared layout is
		// hidden at once.
		rl.setVisibility(View.GONE);
		return v;
	}

	/**
	 * Call only after onCreateView. Before that the adapter is null. The marks follow the stored
	 * theme again, which deleting the chosen custom theme resets to 100.
	 */
	public void notifyDataChanged() {
		for (LockerTheme lt : list)
			lt.isChoosen = LockerPreference.getInstance(getActivity().getApplicationContext()).getTheme() == lt.id;
		adapter.notifyDataSetChanged();
	}

	public void setDataSetChangedListener(OnDataSetChangedListener listener) {
		this.listener = listener;
	}
	
}
