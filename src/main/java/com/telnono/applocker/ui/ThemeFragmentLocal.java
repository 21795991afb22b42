/*
 * Shows the locally stored themes in a grid and loads them off the main thread. Each onCreateView
 * starts a thread that runs Utils.getLocalThemes and then posts to the handler. The handler's init
 * marks the theme whose name matches the stored local theme name, builds the adapter, and hides
 * rlThemeBase. notifyDataAdded turns an image file into a new theme and appends it, reporting any
 * failure with a toast. The listener must be set before loading finishes to reach the adapter.
 */
package com.telnono.applocker.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telnono.applocker.R;
import com.telnono.applocker.model.LockerLocalTheme;
import com.telnono.applocker.utils.LockerPreference;
import com.telnono.applocker.utils.OnDataSetChangedListener;
import com.telnono.applocker.utils.Utils;

import java.io.File;
import java.util.List;

public class ThemeFragmentLocal extends Fragment {

	private LockerLocalThemeAdapter adapter;
	private List<LockerLocalTheme> list;
	private GridView gv;
	private RelativeLayout rl;
	
	private OnDataSetChangedListener listener;
	
	/**
	 * Counts out-of-memory failures in notifyDataAdded. At 10 a different message is shown and the
	 * count resets to 0.
	 */
	private int ErrorCount;//错误次数
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, where views may be changed, after the loader thread has
			// filled list.
			init();
		}
	};
	
	private Thread thread = new Thread(){
		@Override
		public void run() {
			list = Utils.getLocalThemes();
			handler.sendEmptyMessage(1);
		}
	};
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_theme_base, null);
		gv = (GridView) v.findViewById(R.id.gvThemeBase);
		rl = (RelativeLayout) v.findViewById(R.id.rlThemeBase);
		//开启线程加载数据
		new Thread(thread).start(); // 每次创建视图都在新线程里加载
		return v;
	}

	private void init(){
		// Catches any exception, for example when the fragment is detached and getActivity returns
		// null, so a late load does not crash.
		try {
			for (LockerLocalTheme lt : list) {
				lt.isChoosen = LockerPreference.getInstance(getActivity())
						.getLocalThemeName()
						.equals(lt.name);
			}
			adapter = new LockerLocalThemeAdapter(getActivity(), list);
			adapter.setOnDataSetChangedListener(listener);
			gv.setAdapter(adapter);
			rl.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	public void notifyDataChanged() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * Returns true when the theme was added. list and adapter must already exist, otherwise the
	 * exception path reports a failure.
	 */
	public boolean notifyDataAdded(File img) {
		boolean res = true;
		try {
			LockerLocalTheme t = Utils.makeLocalThemes(img);
			list.add(t);
			adapter.setData(list,true);
		} catch (Exception e) {
			Toast.makeText(getActivity(), "添加图片失败！", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			res = false;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			res = false;
			// For example, the first ten failures show the low-memory hint and raise the count to
			// 10. The eleventh shows the other message and resets the count to 0.
			if(ErrorCount>=10){
				Toast.makeText(getActivity(), "你的手机内存太小了吧！换个内存大的手机吧！", Toast.LENGTH_SHORT).show();
				ErrorCount = 0;
			}else{
				Toast.makeText(getActivity(), "内存不足！请清理内存后重试或选择小一点的图片！", Toast.LENGTH_SHORT).show();
				ErrorCount++;
			}
		}
		return res;
	}
	
	public void setDataSetChangedListener(OnDataSetChangedListener listener) {
		this.listener = listener;
	}
}
