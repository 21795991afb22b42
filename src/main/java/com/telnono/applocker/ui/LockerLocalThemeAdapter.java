/*
 * Backs a grid of user-made lock screen themes, each a saved bitmap, followed by an add tile while
 * fewer than ten themes exist. Tapping a theme stores its name and theme id 999 in
 * LockerPreference and flags it as the only chosen entry. The delete icon asks for confirmation,
 * then removes the bitmap file and the list entry; if that theme was active, the stored theme
 * falls back to 100 first. The add tile opens an image chooser whose result goes back to the
 * hosting activity. The optional OnDataSetChangedListener hears about each tap and about deletion
 * of the active theme.
 */
package com.telnono.applocker.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnono.applocker.R;
import com.telnono.applocker.model.LockerLocalTheme;
import com.telnono.applocker.utils.FileUtils;
import com.telnono.applocker.utils.LockerPreference;
import com.telnono.applocker.utils.OnDataSetChangedListener;

import java.util.List;

public class LockerLocalThemeAdapter extends BaseAdapter {

	/**
	 * Told after a theme tap or after the active theme is deleted, so other views can refresh; may
	 * stay null, and each call site checks for that.
	 */
	private OnDataSetChangedListener listener;
	
	/**
	 * Held as given, not copied: deletions and isChoosen updates made here change the caller's
	 * list as well.
	 */
	private List<LockerLocalTheme> themes;
	private FragmentActivity activity;
	private static final int TYPE_LOCAL = 0;
	private static final int TYPE_ADD = 1;
	
	private final String IMAGE_TYPE = "image/*";

	public LockerLocalThemeAdapter(FragmentActivity activity,
			List<LockerLocalTheme> themes) {
		super();
		this.activity = activity;
		this.themes = themes;
	}
	
	@Override
	public int getCount() {
		// One extra slot for the add tile only below ten themes, e.g. 3 themes give 4 slots with
		// the add tile at position 3, while 10 themes give exactly 10 slots and no add tile.
		return themes.size()>=10?themes.size():themes.size()+1;
	}
	
	public void setOnDataSetChangedListener(OnDataSetChangedListener listener){
		this.listener = listener;
	}
	
	/**
	 * Swaps in a new backing list; pass notify false when the grid will be redrawn by other means.
	 */
	public void setData(List<LockerLocalTheme> themes,boolean notify){
		this.themes = themes;
		if (notify) {
			notifyDataSetChanged();
		}
	}

	@Override
	public LockerLocalTheme getItem(int position) {
		// The add tile's position has no theme, so an empty placeholder is returned rather than
		// reading past the list end.
		if (position>=themes.size()) {
			return new LockerLocalTheme();
		}
		return themes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Only the slot just after the last theme is the add tile; with ten or more themes
		// getCount never exposes that slot.
		return position == themes.size()?TYPE_ADD:TYPE_LOCAL;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_lock_theme_local, null);
			viewHolder = new ViewHolder();
			viewHolder.tvname = (TextView) convertView.findViewById(R.id.tv_themeitem_name);
			viewHolder.ivprev = (ImageView) convertView.findViewById(R.id.iv_themeitem_prev);
			viewHolder.ivcover = (ImageView) convertView.findViewById(R.id.iv_themeitem_cover);
			viewHolder.ivdelete = (ImageView) convertView.findViewById(R.id.iv_theme_delete);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
			
		switch (getItemViewType(position)) {
		case TYPE_LOCAL:		
			viewHolder.tvname.setText("自定义主题");
			viewHolder.ivprev.setImageBitmap(themes.get(position).bitmap);
			// 999 is the custom (local) theme
			if (LockerPreference.getInstance(activity).getTheme()==999) {
				// Within the active custom theme, the cover marks the entry whose isChoosen flag
				// is set.
				if(themes.get(position).isChoosen){
					viewHolder.ivcover.setVisibility(View.VISIBLE);
				}else{
					viewHolder.ivcover.setVisibility(View.INVISIBLE);
				}
			}else{
				// With a built-in theme active, no custom entry shows the cover, even one whose
				// flag is still set.
				viewHolder.ivcover.setVisibility(View.INVISIBLE);
			}
			viewHolder.ivdelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(activity).setTitle("确认删除").setIcon(R.drawable.ic_launcher).setMessage("确认删除这个主题吗？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Deleting the active theme first clears the stored name and
								// switches to theme 100, so the stored name does not point at the
								// bitmap removed below.
								if (LockerPreference.getInstance(activity).getLocalThemeName().equals(themes.get(position).name)) {
									LockerPreference.getInstance(activity).saveLocalThemeName("");
									LockerPreference.getInstance(activity).saveTheme(100);
									if (listener != null)
										listener.OnDataSetChanged();
								}
								FileUtils.deleteLocalThemeBitmap(themes.get(position).name);
								// Removes by position from the shared list and redraws; later
								// themes shift down by one.
								themes.remove(position);
								notifyDataSetChanged();
							}
						}).setNegativeButton("取消", null).setCancelable(false).create().show();
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					// Outside the custom theme any tap switches to it; inside it, only a tap on a
					// different theme changes the stored name, and a tap on the current one just
					// redraws and notifies.
					if (LockerPreference.getInstance(activity).getTheme()!=999) {
						LockerPreference.getInstance(activity).saveLocalThemeName(themes.get(position).name);
						LockerPreference.getInstance(activity).saveTheme(999);
						// Clearing every flag before setting this one leaves exactly one theme
						// chosen.
						for(LockerLocalTheme theme : themes){
							theme.isChoosen = false;
						}
						themes.get(position).isChoosen = true;
					}else{
						if (!LockerPreference.getInstance(activity).getLocalThemeName().equals(themes.get(position).name)) {
							LockerPreference.getInstance(activity).saveLocalThemeName(themes.get(position).name);
							LockerPreference.getInstance(activity).saveTheme(999);
							for(LockerLocalTheme theme : themes){
								theme.isChoosen = false;
							}
							themes.get(position).isChoosen = true;
						}
					}
					notifyDataSetChanged();
					if (listener!=null) {
						listener.OnDataSetChanged();
					}
				}
			});
			break;
		case TYPE_ADD:
			viewHolder.tvname.setText("添加更多");
			viewHolder.ivprev.setImageResource(R.drawable.img_add_more_theme);
			viewHolder.ivcover.setVisibility(View.INVISIBLE);
			// The add tile has nothing to delete, so its delete icon is taken out of the layout.
			viewHolder.ivdelete.setVisibility(View.GONE);
			convertView.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					// Asks for any image through a system chooser; the picked result is delivered
					// to the activity's onActivityResult under request code 10.
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		            intent.setType(IMAGE_TYPE);
		            Intent wrapperIntent = Intent.createChooser(intent, null);
					activity.startActivityForResult(wrapperIntent,10);
				}
			});
			break;

		default:
			break;
		}

		
		return convertView;
	}

	class ViewHolder {
		TextView tvname;
		ImageView ivprev;
		ImageView ivcover;
		ImageView ivdelete;
	}
}
