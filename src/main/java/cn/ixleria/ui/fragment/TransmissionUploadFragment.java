/*
 * Shows two upload lists: running uploads, fed by progress broadcasts, and finished uploads,
 * loaded from UploadTransmissionItemLab in reversed stored order. A long press on a finished item
 * enters a delete mode: the parent activity's title bar is swapped for a delete header, row
 * checkboxes appear and a bottom menu slides in. Delete removes the checked rows, saves through
 * the lab and leaves the mode. The receiver is registered in onResume and unregistered in onPause.
 * It caches each unseen task by id in files, records that task's index in the static uploadItem
 * map, and updates progress and speed through that index.
 */
package cn.ixleria.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.ixleria.R;
import cn.ixleria.bean.FileTransProgress;
import cn.ixleria.bean.TransmissionItem;
import cn.ixleria.control.adapter.TransmissionFileItemAdapter;
import cn.ixleria.control.adapter.TransmissionFileItemFinishedAdapter;
import cn.ixleria.control.adapter.TransmissionFileItemFinishedAdapter.ViewHolder;
import cn.ixleria.util.jsonlab.UploadTransmissionItemLab;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the OnClickListener handed to both adapters, though its own onClick does nothing.
 */
public class TransmissionUploadFragment extends Fragment implements
		OnClickListener {

	/**
	 * Static, so every instance of this fragment shares it; the receiver reads a task's index in
	 * files from here rather than searching the list again.
	 */
	public static Map<Integer, Integer> uploadItem = new HashMap<Integer, Integer>();// 键为任务Id，值为任务位序
	List<FileTransProgress> files = new ArrayList<FileTransProgress>();// 正在运行中的任务
	List<TransmissionItem> filesFinished = new ArrayList<TransmissionItem>();// 已完成的任务
	TransmissionFileItemAdapter adapter;
	TransmissionFileItemFinishedAdapter adapterFinished;
	UploadTransmissionItemLab uploadTransmissionItemLab;

	private ListView mUploadLists;
	private ListView mUploadFinishedLists;
	private List<TransmissionItem> transmissionItems;// 用于存储 已完成传输任务列表 的数据
	private Button btnDelete, btnSelectAll;
	private ProgressReceicer progressReceiver = new ProgressReceicer();// 进度广播接收器

	// 由父Activity传递过来的Layout视图
	RelativeLayout titleOfParentActicity;
	LinearLayout menuTopOfDeleteFile;
	LinearLayout llbacktotranslistActivityOfParentActicity;// 回到已完成传输列表布局
	LinearLayout menuBottomOfDeleteFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uploadTransmissionItemLab = new UploadTransmissionItemLab(getActivity());
		transmissionItems = uploadTransmissionItemLab.getTransmissionItems();
		// Reverses the list in place, so rows appear opposite to the order the lab returns them.
		Collections.reverse(transmissionItems);// 逆序
		if (transmissionItems != null) {
			// Must be set before onCreateView, because init hands filesFinished to the
			// finished-list adapter.
			filesFinished = transmissionItems;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.transmissionfragment_files_upload,
				container, false);

		findView(v);
		init();

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 注册上传进度的广播接收器
		IntentFilter filter = new IntentFilter("cn.ixleria.service.UploadService.ACTION_UPDATEPROGRESS_UPLOAD");
		// Pairing this with the unregister in onPause means progress only arrives while the
		// fragment is resumed; the action string must match the one the sender broadcasts.
		getActivity().registerReceiver(progressReceiver, filter);
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(progressReceiver);
	}

	/**
	 * The first three views are looked up in the activity, so its layout must contain those ids;
	 * the rest come from this fragment's inflated view.
	 */
	private void findView(View v) {
		// 由父Activity传递过来的View
		titleOfParentActicity = (RelativeLayout) getActivity().findViewById(
				R.id.rl_title);
		menuTopOfDeleteFile = (LinearLayout) getActivity().findViewById(
				R.id.activity_transmission_ll_title_deleteList);
		llbacktotranslistActivityOfParentActicity = (LinearLayout) getActivity().findViewById(
				R.id.activity_transmission_ll_backto_translist);

		// 当前Fragment的View
		menuBottomOfDeleteFile = (LinearLayout) v
				.findViewById(R.id.rffu_menu_Bottom);
		mUploadLists = (ListView) v.findViewById(R.id.transmission_upload_list);
		mUploadFinishedLists = (ListView) v
				.findViewById(R.id.transmission_upload_finished_list);
		btnDelete = (Button) v.findViewById(R.id.btnDelete_transmission_upload_finished);
		btnSelectAll = (Button) v.findViewById(R.id.btnSelectAll_transmission_upload_finished);
	}

	/**
	 * Requires findView to have run first, since every view used here is set there.
	 */
	private void init() {
		// 待完成传输列表视图【全局变量】
		adapter = new TransmissionFileItemAdapter(getActivity(), files, this);
		mUploadLists.setAdapter(adapter);

		// 已完成传输列表视图【全局变量】
		adapterFinished = new TransmissionFileItemFinishedAdapter(
				getActivity(), filesFinished, this);
		mUploadFinishedLists.setAdapter(adapterFinished);

		mUploadFinishedLists
				.setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Enters delete mode by hiding the parent title bar and showing the delete
						// header.
						titleOfParentActicity.setVisibility(View.GONE);
						menuTopOfDeleteFile.setVisibility(View.VISIBLE);

						// 初始化checkMap（全部不勾选）
						adapterFinished.configCheckMap(false);
						// 将选中项置为true，其他项默认为false
						adapterFinished.getCheckMap().put(position, true);
						// Only rows currently attached as children are touched. Child i shows
						// adapter position i + first visible position, so with first visible 5 and
						// a press on 7, child 2 keeps its check and the others are cleared.
						for (int i = 0; i < mUploadFinishedLists.getChildCount(); i++) {
							CheckBox cb = (CheckBox) mUploadFinishedLists
									.getChildAt(i).findViewById(
											R.id.cb_file_select_checkbox_tffi);
							cb.setVisibility(View.VISIBLE);
							cb.setEnabled(true);// checked事件可用
							if (i != position - mUploadFinishedLists.getFirstVisiblePosition())
								cb.setChecked(false);// 将未选中的item取消勾选
						}

						Animation aniinit = AnimationUtils
								.loadAnimation(getActivity(),
										R.anim.in_downtoup_bottom);
						LayoutAnimationController controller = new LayoutAnimationController(
								aniinit);
						// The delay is a fraction of the animation's duration, applied between the
						// menu's children in normal order.
						controller.setDelay(0.5f);
						controller
								.setOrder(LayoutAnimationController.ORDER_NORMAL);
						menuBottomOfDeleteFile.setVisibility(View.VISIBLE);
						menuBottomOfDeleteFile.setLayoutAnimation(controller);
						menuBottomOfDeleteFile.startLayoutAnimation();

						menuBottomOfDeleteFile
								.setLayoutAnimationListener(new AnimationListener() {
									@Override
									public void onAnimationStart(
											Animation animation) {
									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {
									}

									@Override
									public void onAnimationEnd(
											Animation animation) {

									}
								});

						// Returning true consumes the long press, so the item click handler does
						// not also toggle the row.
						return true;
					}

				});

		mUploadFinishedLists.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemLayout,
					int position, long id) {
				// A plain click toggles the row's checkbox only when the row's tag is the finished
				// adapter's ViewHolder.
				if (itemLayout.getTag() instanceof TransmissionFileItemFinishedAdapter.ViewHolder) {
					ViewHolder viewHolder = (TransmissionFileItemFinishedAdapter.ViewHolder) itemLayout
							.getTag();
					viewHolder.cbCheck.toggle();
				}
			}

		});

		llbacktotranslistActivityOfParentActicity.setOnClickListener(new OnClickListener() {
			

			public void onClick(View v) {
				// 还原在编辑文件列表文件条目时改变的View
				dismissDeleteListItemMenu();// 隐藏删除列表项视图
			}
		});

		btnDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<Integer, Boolean> map = adapterFinished.getCheckMap();
				int i = 0;
				int newPosition;
				// Fixed before any removal, while getCount shrinks with each remove.
				int count = adapterFinished.getCount();// 当前列表中条目数（在删除后不会减少）
				for (i = 0; i < count; i++) {
					// 每进行一次删除会导致列表物理长度减小，所以减掉已经删除的个数
					newPosition = i
							- (count - adapterFinished.getCount());

					// The check map stays keyed by original positions, so it is read with i, not
					// newPosition.
					if (map.get(i) != null && map.get(i)) {
						// 移除被删除项在CheckMap中的映射
						adapterFinished.getCheckMap().remove(i);
						// 删除该项
						adapterFinished.remove(newPosition);
					}

				}
				// 保存删除后的已完成传输任务列表
				uploadTransmissionItemLab.saveTransmissionItems();

				// 通知数据改变
				adapterFinished.notifyDataSetChanged();

				// 隐藏删除列表项视图
				dismissDeleteListItemMenu();// 隐藏删除列表项视图
			}
		});
		
		btnSelectAll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button label doubles as the state: while it reads the select-all text, all
				// rows get checked and the label flips to the deselect text.
				if(btnSelectAll.getText().toString().trim().equals("全选"))
				{
					adapterFinished.configCheckMap(true);
					adapterFinished.notifyDataSetChanged();
					btnSelectAll.setText("全不选");
				}else
				{					
					adapterFinished.configCheckMap(false);
					adapterFinished.notifyDataSetChanged();
					btnSelectAll.setText("全选");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Reverses what the long press set up: restores the title bar, hides both menus and hides and
	 * disables the checkboxes of attached rows.
	 */
	private void dismissDeleteListItemMenu() {
		// 显示标题栏View，隐藏删除列表项视图
		titleOfParentActicity.setVisibility(View.VISIBLE);
		menuTopOfDeleteFile.setVisibility(View.GONE);

		menuBottomOfDeleteFile.setVisibility(View.GONE);

		for (int i = 0; i < mUploadFinishedLists.getChildCount(); i++) {
			CheckBox cb = (CheckBox) mUploadFinishedLists.getChildAt(i)
					.findViewById(R.id.cb_file_select_checkbox_tffi);
			cb.setVisibility(View.GONE);
			cb.setEnabled(false);
		}
	}

	// 内部类-进度广播接收器
	private class ProgressReceicer extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// mUploadLists is only set in onCreateView, so broadcasts arriving earlier are
			// ignored.
			if (mUploadLists == null) {
				return;// 如果列表还未加载出来，这里不做下面的处理
			}

			FileTransProgress fileTransProgress = (FileTransProgress) intent
					.getExtras().getSerializable("fileTransProgress");
			if(fileTransProgress == null)
			{
				return;
			}
			else if (files.size() == 0 && fileTransProgress != null) {
				// 说明还没有缓存正在上传的任务
				files.add(fileTransProgress);
				int newLocation = files.indexOf(fileTransProgress);
				// Its index in files is stored on the task and mapped by id in uploadItem.
				fileTransProgress.setFileLocation(newLocation);// 进行存储位序
				uploadItem.put(fileTransProgress.getId(),
						fileTransProgress.getFileLocation());
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}

			// 判断是否存在，如果不存在，缓存该上传任务
			boolean exit = false;
			// Tasks are matched by id, not by object identity, since each broadcast carries its
			// own deserialized object.
			for (FileTransProgress tmpfileTransProgress : files) {
				if (tmpfileTransProgress.getId() == fileTransProgress.getId()) {
					exit = true;
					break;
				}
			}
			if (!exit) {
				files.add(fileTransProgress);
				int newLocation = files.indexOf(fileTransProgress);
				fileTransProgress.setFileLocation(newLocation);// 进行存储位序
				uploadItem.put(fileTransProgress.getId(),
						fileTransProgress.getFileLocation());
			}
			// 根据id从缓存中获取上传任务，并更新进度
			int pos = uploadItem.get(fileTransProgress.getId());// 根据id获取位序
			files.get(pos).setTransProgress(fileTransProgress.getTransProgress());
			files.get(pos).setTransSpeed(fileTransProgress.getTransSpeed());
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}

	}

}
