/*
 * Main screen: a two-page ViewPager, a toggleable menu panel and a header whose clicks all go
 * through one onClick switch. The menu panel hosts MenuFragment and also catches the back button,
 * closing before the activity does. Moving up a folder changes the static
 * FilesFragment.currentfolderId and then broadcasts so the file list reloads for that id.
 */
package cn.ixleria.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.ixleria.R;
import cn.ixleria.control.database.DBManager;
import cn.ixleria.ui.fragment.FilesFragment;
import cn.ixleria.ui.fragment.FindFragment;
import cn.ixleria.ui.fragment.MenuFragment;
import cn.ixleria.util.CommonUtils;

/**
 * 主界面：第0页我的云盘(FilesFragment)，第1页发现(FindFragment)，右上角菜单(MenuFragment)
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	private ViewPager vp_content;
	private View menuFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FilesFragment looks up the title views in this layout, so it is set before any page is made.
		setContentView(R.layout.activity_main);
		vp_content = (ViewPager) findViewById(R.id.vp_content);
		menuFrame = findViewById(R.id.menu_frame);
		// Both pages are built once here and handed out by position. Indexes 0 and 1 must match
		// the setCurrentItem calls in onClick.
		final Fragment[] fragments = { new FilesFragment(), new FindFragment() };
		vp_content.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}
		});
		getSupportFragmentManager().beginTransaction().add(R.id.menu_frame, new MenuFragment()).commit();
		// Each listed view sends its clicks to onClick below, which tells them apart by id.
		for (int id : new int[] { R.id.tv_my_file, R.id.tv_find, R.id.ibtn_right_menu,
				R.id.framelayout_transmissionlist, R.id.ll_activitymain_goback_underfolder })
			findViewById(id).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_my_file:
			vp_content.setCurrentItem(0, true);
			break;
		case R.id.tv_find:
			vp_content.setCurrentItem(1, true);
			break;
		case R.id.ibtn_right_menu:
			// Toggles the panel: VISIBLE becomes GONE, and both GONE and INVISIBLE become VISIBLE.
			menuFrame.setVisibility(menuFrame.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.framelayout_transmissionlist:
			startActivity(new Intent(this, TransmissionActivity.class));
			break;
		case R.id.ll_activitymain_goback_underfolder:
			// 返回上一级：父文件夹为-111时即回到根目录，接收器会复原标题
			DBManager dbManager = new DBManager(this, CommonUtils.getUserUniqueId(this));
			// Reads the current folder's row and replaces the shared id with its parent's. This
			// happens before the broadcast, so the reload sees the new id.
			FilesFragment.currentfolderId = dbManager.getFolderById(FilesFragment.currentfolderId).getFatherId();
			sendBroadcast(new Intent(FilesFragment.ACTION_RESTART_ORIGINALFILELOADER));
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (menuFrame.getVisibility() == View.VISIBLE)
			menuFrame.setVisibility(View.GONE);
		else
			super.onBackPressed();
	}
}
