/*
 * Shows a fixed grid of six category entries (pictures, documents, music, video, other,
 * downloaded), each with an icon, a label and an optional subtitle.
 */
package cn.ixleria.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import cn.ixleria.R;
import cn.ixleria.bean.MenuItem;
import cn.ixleria.control.adapter.MenuItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class FindFragment extends Fragment{
	private GridView gv_menu;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_find, container, false);
		findView(view);
		// findView must run first, because init sets the adapter on gv_menu.
		init();
		return view;
	}
	private void findView(View v) {
		gv_menu = (GridView) v. findViewById(R.id. gv_menu);
	}

	private void init() {
		List<MenuItem> menus = new ArrayList<MenuItem>();
		menus.add(new MenuItem(R.drawable.menu_photo, "图片", ""));
		menus.add(new MenuItem(R.drawable.menu_file, "文档", ""));
		menus.add(new MenuItem(R.drawable.menu_music, "音乐", ""));
		menus.add(new MenuItem(R.drawable.menu_video, "视频", ""));
		menus.add(new MenuItem(R.drawable.menu_other, "其他", "其他文档类型"));
		menus.add(new MenuItem(R.drawable.menu_downloaded, "已下载", "可离线下载"));
		// The margin passed to the adapter is 14*13/9 density-independent units converted to
		// pixels. On a density 2.0 screen, 2*14*13/9 = 40.44, which truncates to 40.
		int margin = (int) (getResources().getDisplayMetrics().density * 14 * 13 / 9);
		MenuItemAdapter adapter = new MenuItemAdapter(getActivity(), menus,margin);
		gv_menu.setAdapter(adapter);
	}

}
