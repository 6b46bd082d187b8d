/*
 * Shows the transfer list screen: a two-page ViewPager with the upload fragment at page 0 and the
 * download fragment at page 1, plus two title tabs kept in step with it through setCurrentPage.
 * onCreate runs findView before init, because init uses the views that findView stores. The clear
 * button empties both saved transfer records and the finished-item adapters in both fragments. A
 * back press first closes the upload page's delete-selection menu when that menu is open.
 */
package cn.ixleria.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixleria.R;
import cn.ixleria.control.adapter.TransmissionContentPagerAdapter;
import cn.ixleria.control.adapter.TransmissionFileItemFinishedAdapter;
import cn.ixleria.ui.fragment.TransmissionDownloadFragment;
import cn.ixleria.ui.fragment.TransmissionUploadFragment;
import cn.ixleria.util.jsonlab.DownloadTransmissionItemLab;
import cn.ixleria.util.jsonlab.UploadTransmissionItemLab;

/**
 * 文件传输列表
 */
public class TransmissionActivity extends FragmentActivity {

	private ViewPager vp_transmission_content;
	private TextView tv_transmission_upload, tv_transmission_download;
	private LinearLayout llToleft;
	/**
	 * The top menu comes from this activity's layout. The bottom one is looked up inside the
	 * upload fragment on each back press, so it is set only after onBackPressed has run.
	 */
	LinearLayout menuTopOfDeleteFile, menuBottomOfDeleteFile;
	RelativeLayout titleOfParentActicity;
	LinearLayout llClearTransmissionList;
	/**
	 * Finished-upload list that onBackPressed stores for dismissDeleteListItemMenu to walk.
	 */
	private ListView mUploadFinishedLists;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transmission);
		findView();
		init();
	}

	/**
	 * 初始化布局控件
	 */
	private void findView() {
		vp_transmission_content = (ViewPager) findViewById(R.id.vp_transmission_content);

		tv_transmission_upload = (TextView) findViewById(R.id.tv_transmission_upload);
		tv_transmission_download = (TextView) findViewById(R.id.tv_transmission_download);
		llToleft = (LinearLayout) findViewById(R.id.ll_to_left_translist);

		titleOfParentActicity = (RelativeLayout) findViewById(R.id.rl_title);
		menuTopOfDeleteFile = (LinearLayout) findViewById(R.id.activity_transmission_ll_title_deleteList);

		llClearTransmissionList = (LinearLayout) findViewById(R.id.ll_clear_transmission_list_activity_transmission);
	}

	/**
	 * 初始化程序
	 */
	private void init() {
		vp_transmission_content.setAdapter(new TransmissionContentPagerAdapter(
				getSupportFragmentManager()));
		// Keeps the tab highlight correct when the user swipes instead of tapping a tab.
		vp_transmission_content
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						setCurrentPage(position);
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});

		llToleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		tv_transmission_upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The highlight is set at once, and onPageSelected sets it again when the pager
				// actually changes page.
				setCurrentPage(0);
				vp_transmission_content.setCurrentItem(0, true);
			}
		});
		tv_transmission_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentPage(1);
				vp_transmission_content.setCurrentItem(1, true);

			}
		});

		llClearTransmissionList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 清空两个记录传输的JSON文件中的记录
				UploadTransmissionItemLab uploadTransmissionItemLab = new UploadTransmissionItemLab(
						TransmissionActivity.this);
				// Clearing the list the lab returns and then saving writes the empty list back, so
				// the records stay gone after a restart and not just on screen.
				uploadTransmissionItemLab.getTransmissionItems().clear();
				uploadTransmissionItemLab.saveTransmissionItems();

				DownloadTransmissionItemLab downloadTransmissionItemLab = new DownloadTransmissionItemLab(
						TransmissionActivity.this);
				downloadTransmissionItemLab.getTransmissionItems().clear();
				downloadTransmissionItemLab.saveTransmissionItems();

				TransmissionContentPagerAdapter adapter = (TransmissionContentPagerAdapter) vp_transmission_content
						.getAdapter();
				// 清空上传列表
				TransmissionUploadFragment uploadFragment = (TransmissionUploadFragment) adapter
						.instantiateItem(vp_transmission_content, 0);
				ListView mUploadLists = (ListView) uploadFragment.getView()
						.findViewById(R.id.transmission_upload_finished_list);
				TransmissionFileItemFinishedAdapter adapterUploadFinished = (TransmissionFileItemFinishedAdapter) mUploadLists
						.getAdapter();
				// The saved records are already empty; clearing the adapter's own list and
				// notifying redraws the screen to match.
				adapterUploadFinished.clearList();
				adapterUploadFinished.notifyDataSetChanged();

				// 清空下载列表
				TransmissionDownloadFragment downloadFragment = (TransmissionDownloadFragment) adapter
						.instantiateItem(vp_transmission_content, 1);
				ListView mDownloadLists = (ListView) downloadFragment.getView()
						.findViewById(R.id.transmission_download_finished_list);
				TransmissionFileItemFinishedAdapter adapterDownloadFinished = (TransmissionFileItemFinishedAdapter) mDownloadLists
						.getAdapter();
				adapterDownloadFinished.clearList();
				adapterDownloadFinished.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onBackPressed() {
		TransmissionContentPagerAdapter adapter = (TransmissionContentPagerAdapter) vp_transmission_content
				.getAdapter();
		TransmissionUploadFragment uploadFragment = (TransmissionUploadFragment) adapter
				.instantiateItem(vp_transmission_content, 0);
		// Both views are looked up fresh from the upload fragment and kept in fields that
		// dismissDeleteListItemMenu reads.
		mUploadFinishedLists = (ListView) uploadFragment.getView()
				.findViewById(R.id.transmission_upload_finished_list);
		menuBottomOfDeleteFile = (LinearLayout) uploadFragment.getView()
				.findViewById(R.id.rffu_menu_Bottom);

		// The default back behavior runs when the list or either menu is absent. Only a visible
		// top delete menu makes back close the menu instead, so with the menu shown the first
		// press hides it and a second press leaves.
		if (mUploadFinishedLists == null) {
			super.onBackPressed();
		} else if (menuTopOfDeleteFile == null
				|| menuBottomOfDeleteFile == null) {
			super.onBackPressed();
		} else if (menuTopOfDeleteFile.getVisibility() == View.VISIBLE) {
			dismissDeleteListItemMenu();
		} else {
			super.onBackPressed();
		}

	}

	/**
	 * 销毁列表Item的菜单
	 */
	private void dismissDeleteListItemMenu() {
		titleOfParentActicity.setVisibility(View.VISIBLE);
		menuTopOfDeleteFile.setVisibility(View.GONE);
		menuBottomOfDeleteFile.setVisibility(View.GONE);

		// Only rows that are currently laid out are children of the ListView, so this hides and
		// disables the checkboxes of the visible rows.
		for (int i = 0; i < mUploadFinishedLists.getChildCount(); i++) {
			CheckBox cb = (CheckBox) mUploadFinishedLists.getChildAt(i)
					.findViewById(R.id.cb_file_select_checkbox_tffi);
			cb.setVisibility(View.GONE);
			cb.setEnabled(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Adds no handling of its own; back behavior is decided in onBackPressed.
		return super.onKeyDown(keyCode, event);
	}

	// 根据当前页切换标题栏TextView的选中状态
	private void setCurrentPage(int current) {
		// A value of 0 highlights the upload tab and greys download, and 1 does the reverse; any
		// other value leaves both tabs unchanged.
		if (current == 0) {
			tv_transmission_upload
					.setBackgroundResource(R.drawable.title_menu_current);
			tv_transmission_upload.setTextColor(getResources().getColor(
					R.color.blue));
			tv_transmission_download
					.setBackgroundResource(R.drawable.title_menu_bg);
			tv_transmission_download.setTextColor(getResources().getColor(
					R.color.grey));
		} else if (current == 1) {
			tv_transmission_download
					.setBackgroundResource(R.drawable.title_menu_current);
			tv_transmission_download.setTextColor(getResources().getColor(
					R.color.blue));
			tv_transmission_upload
					.setBackgroundResource(R.drawable.title_menu_bg);
			tv_transmission_upload.setTextColor(getResources().getColor(
					R.color.grey));
		}
	}
}
