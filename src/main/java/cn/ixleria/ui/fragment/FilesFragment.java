/*
 * Shows one folder level of the user's cloud storage as a list, folders first and then files, read
 * from local SQLite metadata through a chain of loaders that append into the list the adapter
 * displays. Tapping a folder descends into it by changing the static current-folder id and
 * reloading. Tapping an image previews it, while each row's operate button opens a popup for
 * download or delete. Downloads and previews look up the file's stored blocks and hand them to
 * download services, while deletes send block names to a server and then remove local metadata. A
 * long press enters batch-delete mode, camera photos are queued for upload into the open folder,
 * and broadcasts either rebuild the list or close the preview dialog.
 */
package cn.ixleria.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixleria.R;
import cn.ixleria.bean.FileSystemItem;
import cn.ixleria.bean.FileTransProgress;
import cn.ixleria.bean.Folder;
import cn.ixleria.bean.OriginalFile;
import cn.ixleria.bean.SplitFileInfo;
import cn.ixleria.config.AppConfigAddress;
import cn.ixleria.config.ServerURL;
import cn.ixleria.control.SQLiteLoader.DeleteOriginalFileTask;
import cn.ixleria.control.SQLiteLoader.FolderLoader;
import cn.ixleria.control.SQLiteLoader.OriginalFileLoaderNew;
import cn.ixleria.control.SQLiteLoader.SplitFileLoader;
import cn.ixleria.control.adapter.FileSystemItemAdapter;
import cn.ixleria.control.database.DBManager;
import cn.ixleria.service.comprehensive.DownloadService;
import cn.ixleria.service.comprehensive.DownloadServiceWithoutProgress;
import cn.ixleria.service.comprehensive.UploadService;
import cn.ixleria.ui.activity.ChooseFileActivity;
import cn.ixleria.ui.activity.PreviewImageShowActivity;
import cn.ixleria.ui.dialog.AddFolderDialog;
import cn.ixleria.ui.dialog.ConfirmDeleteFileDialog;
import cn.ixleria.util.BatchDelFileSystemItem;
import cn.ixleria.util.CommonUtils;
import cn.ixleria.util.HttpsHelper;
import cn.ixleria.util.ProduceSHA1;
import cn.ixleria.util.Thumbnail;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 文件管理的fragment
 *
 * 
 */
@SuppressLint({ "HandlerLeak", "InflateParams", "ClickableViewAccessibility",
		"SimpleDateFormat" })
public class FilesFragment extends Fragment {
	FileTransProgress fileTP;
	private ListView lv_files;
	private LinearLayout linear_menu_upload;
	private LinearLayout linear_menu_photo;
	private LinearLayout linear_menu_addfolder;
	private LinearLayout linear_menu_search;
	private LinearLayout linear_menu_bottom_fordelete;
	private Button btnDeleteOfMenuBottomForDeleteFile;
	private Button btnSelectAllOfMenuBottomForDeleteFile;
	private LinearLayout ll_backto_translistview_cancel;
	private LinearLayout ll_title_deleteList_of_activity_main;
	private RelativeLayout rl_title_normal_of_activity_main;
	private ImageView mImageViewBg;
	public static final String EXTRA_DOWNLOADING_SPLITEDFILES = "com.cloud.ui.FilesFragment.downloading_splitedfiles";
	// Broadcast action that rofr listens for; receiving it empties the list and reloads the
	// current folder from the database.
	public static final String ACTION_RESTART_ORIGINALFILELOADER = "com.cloud.ui.FilesFragment.ACTION_RESTART_ORIGINALFILELOADER";
	// Built in onCreateView around fileSystemItemsWithinCurrentfolder. The loader callbacks and
	// the batch-delete handler all change that list and then notify this adapter, and the check
	// map it holds drives batch selection.
	FileSystemItemAdapter adapter;
	private PopupWindow operateMenu;
	// Item the popup menu and the preview act on. It is set by the row's operate button from its
	// view tag and by a list tap, and read later by the split-file loader callbacks when they
	// build OriginalFile copies, so it must still refer to the same item when those callbacks run.
	private FileSystemItem chosenFileSystemItem;
	int progress=0;
	// Created anew for each preview that needs a download; PreviewProgressReceicer dismisses it
	// when the preview service broadcasts.
	Dialog progressDialogOfPreview;
	PreviewProgressReceicer ppr= new PreviewProgressReceicer();
	ReloadOriginalFileReceicer rofr  = new ReloadOriginalFileReceicer();
	private HttpsHelper httpsHelper;
	// Target file handed to the camera app. It is kept in the saved instance state so
	// onActivityResult can still find it if the fragment is recreated while the camera is open.
	private File cameraFile;
	protected static final int REQUEST_CODE_CAMERA = 2;
	private TextView tvTitleDescriptionOfMainActivity;
	private LinearLayout ll_backbtnMainActivityNotInRoot;
	private ImageView iv_logo;
	// Id of the folder being shown; -111 marks the root, and every loader bundle turns that value
	// into isRoot=1. Being static, it is shared by all instances and outlives this fragment, so a
	// recreated fragment opens the folder last shown.
	public static int currentfolderId=-111;
	// The same list object is handed to the adapter, so clearing or appending here changes what
	// the list view shows after notifyDataSetChanged.
	List<FileSystemItem> fileSystemItemsWithinCurrentfolder=new ArrayList<FileSystemItem>();
	// Each loader callback destroys its own loader once it has read the cursor, so a later
	// initLoader with the same id builds a new loader from the new bundle instead of handing back
	// the old result.
	private static final int LOADER_ORIGINALFILES_WITHINCURRENTFOLDER=5;
	private static final String ORG_ORIGINALFILE_ID = "originalfile_id";
	protected static final int LOADER_SPLITFILE = 1;
	protected static final int LOADER_SPLITFILE_PREVIEW = 2;
	protected static final int LOADER_SPLITFILE_FORDEL = 3;
	protected static final int MESSAGE_BATCHDELETE_SUCCESS = 0;
	protected static final int MESSAGE_BATCHDELETE_FAILD = 1;
	protected static final int LOADER_SPLITFILE_THUMBNAIL = 4;
	protected static final int LOADER_FOLDER = 6;
	protected static final int LOADER_ORIGINALFILES = 7;
	// Starts the folder loader for currentfolderId; its callback chains into the file loader,
	// which is how the list fills with folders and then files.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化文件浏览器
		int isRoot=0;
		if (FilesFragment.currentfolderId==-111) {
			isRoot=1;
		}
		Bundle bundle_FileSystemItemLoader = new Bundle();
 		bundle_FileSystemItemLoader.putInt("isRoot",isRoot);
 		bundle_FileSystemItemLoader.putInt("fatherId",currentfolderId);
		getLoaderManager().initLoader(LOADER_FOLDER, bundle_FileSystemItemLoader, new FileSystemItemOfFolderLoaderCallBacks());
		// 拍照期间界面被系统回收重建时，取回照片文件
		if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null)
			cameraFile = new File(savedInstanceState.getString("cameraFile"));
	}

	// Saves only the camera target path; onCreate rebuilds cameraFile from it.
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (cameraFile != null)
			outState.putString("cameraFile", cameraFile.getPath());
	}
	
	// Inflates the layout, wires the listeners, starts the download, upload and preview-download
	// services and binds the adapter to the shared list. The folder and file loader callbacks
	// notify the adapter created here.
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_files, container, false);
		// findView must run before init, because init attaches listeners to the views it looks up.
		findView(view);
		init();

		Intent intent_download = new Intent(getActivity(),
				DownloadService.class);
		getActivity().startService(intent_download);

		Intent intent_upload = new Intent(getActivity(), UploadService.class);
		getActivity().startService(intent_upload);

		Intent intent_preview = new Intent(getActivity(),
				DownloadServiceWithoutProgress.class);
		getActivity().startService(intent_preview);
		adapter = new FileSystemItemAdapter(getActivity(),
				fileSystemItemsWithinCurrentfolder,operateBtnOnItemRightClickListener,lv_files);
		lv_files.setAdapter(adapter);
		return view;
	}

	// Some views come from the fragment layout and others from the host activity (title bar, back
	// button, logo, batch-delete header), so the activity's layout must already hold those ids
	// when this runs.
	private void findView(View v) {
		lv_files = (ListView) v.findViewById(R.id.lv_files);
		linear_menu_upload = (LinearLayout) v
				.findViewById(R.id.linear_menu_upload);
		linear_menu_photo = (LinearLayout) v
				.findViewById(R.id.linear_menu_photo);
		linear_menu_addfolder = (LinearLayout) v
				.findViewById(R.id.linear_menu_addfolder);
		linear_menu_bottom_fordelete = (LinearLayout) v
				.findViewById(R.id.fragment_files_menu_Bottom_for_deleteitem);
		ll_title_deleteList_of_activity_main = (LinearLayout) getActivity()
				.findViewById(R.id.activity_main_ll_title_deleteList);
		ll_backto_translistview_cancel = (LinearLayout) getActivity()
				.findViewById(R.id.activity_main_ll_backto_listview);
		rl_title_normal_of_activity_main = (RelativeLayout) getActivity()
				.findViewById(R.id.rl_title);
		mImageViewBg = (ImageView) v.findViewById(R.id.bg_fragment_files);
		btnDeleteOfMenuBottomForDeleteFile = (Button) v
				.findViewById(R.id.btnDelete_fragment_files_on_menu_button);
		btnSelectAllOfMenuBottomForDeleteFile = (Button) v
				.findViewById(R.id.btnSelectAll_fragment_files_on_menu_button);
		tvTitleDescriptionOfMainActivity = (TextView) getActivity().findViewById(R.id.activity_main_tv_title_description);
		ll_backbtnMainActivityNotInRoot = (LinearLayout) getActivity().findViewById(R.id.ll_activitymain_goback_underfolder);
		iv_logo = (ImageView) getActivity().findViewById(R.id.iv_logo_on_mainactivity_title);
	}

	/**
	 * 初始化事件
	 * 
	 */
	private void init() {
		// 文件操作的弹出菜单
		View menuView = LayoutInflater.from(getActivity()).inflate(
				R.layout.pop_menu, null);
		// One popup is created here and reused for every row; the row's operate button shows it
		// and sets chosenFileSystemItem.
		operateMenu = new PopupWindow(menuView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		operateMenu.setTouchable(true);
		operateMenu.setFocusable(true);
		operateMenu.setOutsideTouchable(true);
		// A non-null background is what lets a PopupWindow react to outside touches and the back
		// key on older platform versions.
		operateMenu.setBackgroundDrawable(new BitmapDrawable());
		operateMenu.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isSlidOutsideSopupWindow = false;
				// ACTION_OUTSIDE closes the menu and consumes the event; any other touch returns
				// false so the menu's own views still receive it.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					operateMenu.dismiss();
					isSlidOutsideSopupWindow = true;
				}
				return isSlidOutsideSopupWindow;
			}
		});
		TextView popmenu_file_download = (TextView) menuView
				.findViewById(R.id.popmenu_file_download);
		popmenu_file_download.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//判断网络是否连接
				boolean isNetWorkConnected=CommonUtils
						.isNetWorkConnected(getActivity());
				// Download is skipped when a file of the same name already exists in the download
				// folder, since only the name is compared.
				if (isNetWorkConnected) {
					String chosenFileUrl=AppConfigAddress.destinationOfLocalAddressForStoreDownloadFile
							+chosenFileSystemItem.getItemName();
					File file = new File(chosenFileUrl);
					if (file.exists()) {
						Toast.makeText(getActivity(), "该文件已经下载过了，请到相应文件夹下查看",
								Toast.LENGTH_SHORT).show();
						if (operateMenu!=null) {
							operateMenu.dismiss();
						}
						} else {
							//判断流量是否用完，类似这种情况：刚看完一张图片，就立即下一个大文件，结果流量用完了，下载失败
							SharedPreferences sp= PreferenceManager
									.getDefaultSharedPreferences(getActivity());
							float thisTimeFileSizeFloat=(float)chosenFileSystemItem.getFileSize();
							// The stored remaining quota is compared directly with the item's
							// size; with nothing stored it defaults to 1073741824 (1 GiB).
							// Example: an item of size 2000000000 against the default fails the
							// check and only a toast is shown.
							float originalRemainingFlow=sp.getFloat("remainingFlow",1073741824f);//默认1G
							if (originalRemainingFlow
									<thisTimeFileSizeFloat) {
								CommonUtils.Toast(getActivity(), "你下载流量已用完，请购买");
							} else {
								Toast.makeText(
										getActivity(),
										FilesFragment.this.getActivity().getResources().getString(R.string.tv_downloading),
										Toast.LENGTH_LONG).show();
								if (operateMenu!=null) {
									operateMenu.dismiss();
									}
								//在这里检查该文件是不是某个文件块下载文件
								Bundle bundle_split = new Bundle();
								// The split-file loader reads the block records stored for this
								// file id; SplitFileLoaderCallBacks then queues them for
								// DownloadService.
								bundle_split.putInt(ORG_ORIGINALFILE_ID, chosenFileSystemItem.getId());
								//开启一个加载器对象
								getLoaderManager().initLoader(LOADER_SPLITFILE,
										bundle_split, new SplitFileLoaderCallBacks());
							}
						}
				} else {
					Toast.makeText(getActivity(), "网络不可用" , Toast.LENGTH_SHORT)
							.show();
					if (operateMenu != null) {
						operateMenu.dismiss();
					}
				}
			}
		});
		TextView popmenu_file_delete = (TextView) menuView
				.findViewById(R.id.popmenu_file_delete);
		popmenu_file_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isNetWorkConnected = CommonUtils
						.isNetWorkConnected(getActivity());
				if (isNetWorkConnected) {
					// The popup is closed before the confirmation dialog opens; only the confirm
					// button starts the block lookup that leads to deleteFileTask.
					if (operateMenu != null) {
						operateMenu.dismiss();
					}
					final ConfirmDeleteFileDialog confirm = new ConfirmDeleteFileDialog(
							getActivity(), R.style.ConfirmloginoutDlg,
							R.layout.dialog_comfirmdel);
					confirm.show();
					Button confirmBtn = (Button) confirm
							.findViewById(R.id.confirm_btn);
					Button cancelBtn = (Button) confirm
							.findViewById(R.id.cancel_btn);
					confirmBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							confirm.dismiss();
							// Blocks for this file id are loaded first because the server delete
							// request names blocks, not the file.
							Bundle bundle_split = new Bundle();
							bundle_split.putInt(ORG_ORIGINALFILE_ID, chosenFileSystemItem.getId());
							//加载文件块，之后请求服务器删除
							getLoaderManager().initLoader(LOADER_SPLITFILE_FORDEL,
									bundle_split, new SplitFileLoaderCallBacksForDel());
						}
					});
					cancelBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							confirm.dismiss();
						}
					});
				} else {
					Toast.makeText(getActivity(), "网络不可用" , Toast.LENGTH_SHORT)
							.show();
					if (operateMenu != null) {
						operateMenu.dismiss();
					}
				}
			}
		});
		TextView popmenu_file_share = (TextView) menuView
				.findViewById(R.id.popmenu_file_share);
		popmenu_file_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), R.string.tips_developing,
						Toast.LENGTH_LONG).show();
				if (operateMenu != null) {
					operateMenu.dismiss();
				}
			}
		});
		TextView popmenu_file_more = (TextView) menuView
				.findViewById(R.id.popmenu_file_more);
		popmenu_file_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), R.string.tips_developing,
						Toast.LENGTH_LONG).show();
				if (operateMenu != null) {
					operateMenu.dismiss();
				}
			}
		});
		linear_menu_upload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转
				Intent intent = new Intent(getActivity(),
						ChooseFileActivity.class);
				startActivity(intent);
			}
		});
		linear_menu_photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Photos are written to external storage, so without an SD card the camera is not
				// started.
				if (!CommonUtils.isExitsSdcard()) {
					Toast.makeText(getActivity(), "SD卡不存在，不能拍照",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// 用于保存调用相机拍照后所生成的文件
				Random random = new Random();
				// nextDouble lies in [0,1), so times 90000 it gives 0 to 89999, and adding 10000
				// yields a five-digit number from 10000 to 99999. Appended to the current
				// milliseconds, it makes a clash between two photos named in the same millisecond
				// unlikely.
				int rannum = (int) (random.nextDouble() * (99999 - 10000 + 1)) + 10000;// 获取随机数

				cameraFile = new File(Environment
						.getExternalStorageDirectory().getAbsoluteFile()
						+ File.separator + "PrivacyCloud" + File.separator
						+ "photo", System.currentTimeMillis()
						+ Integer.toString(rannum) + ".jpg");
				// 创建文件所在的目录
				cameraFile.getParentFile().mkdirs();

				// The camera app writes the full-size image to cameraFile through EXTRA_OUTPUT;
				// onActivityResult then picks it up under REQUEST_CODE_CAMERA.
				startActivityForResult(
						new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(cameraFile)), REQUEST_CODE_CAMERA);
			}
		});
		linear_menu_addfolder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog receives the open folder as parent; with -111 it is told the new
				// folder goes at the root.
				int isRoot=0;
				int fatherId = currentfolderId;
				if (FilesFragment.currentfolderId==-111) {
					isRoot=1;
				}
				final AddFolderDialog confirm = new AddFolderDialog(
						getActivity(), R.style.ConfirmloginoutDlg,
						R.layout.dialog_addfolder,isRoot,fatherId);
				confirm.setCanceledOnTouchOutside(false);
				confirm.show();
			}
		});
		lv_files.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				boolean isNetWorkConnected = CommonUtils
						.isNetWorkConnected(getActivity());
				// 如果有网络，则item的内容可以按下，实现跳转
				if (isNetWorkConnected) {
					// chosenFileSystemItem is set on every tap, so a later popup action or preview
					// callback uses this item until another tap or row button replaces it.
					chosenFileSystemItem = (FileSystemItem) arg0
							.getAdapter().getItem(position);
					// Entering a folder updates the activity title, switches the static folder id,
					// empties the shared list and restarts the folder loader; restartLoader
					// discards any loader already under LOADER_FOLDER so the new bundle is used.
					if (chosenFileSystemItem.getItemType().equals("folder")) {
						ll_backbtnMainActivityNotInRoot.setVisibility(View.VISIBLE);
						iv_logo.setVisibility(View.GONE);
						tvTitleDescriptionOfMainActivity.setText("当前文件夹："+chosenFileSystemItem.getItemName());
						
						currentfolderId=chosenFileSystemItem.getId();
						fileSystemItemsWithinCurrentfolder.clear();
						//初始化文件浏览器
						int isRoot=0;
						if (FilesFragment.currentfolderId==-111) {
							isRoot=1;
						}
						Bundle bundle_FileSystemItemLoader = new Bundle();
				 		bundle_FileSystemItemLoader.putInt("isRoot",isRoot);
				 		bundle_FileSystemItemLoader.putInt("fatherId",currentfolderId);
						getLoaderManager().restartLoader(LOADER_FOLDER, bundle_FileSystemItemLoader, new FileSystemItemOfFolderLoaderCallBacks());
					} else {
						String fileTypeOfChosenFileSystemItem=chosenFileSystemItem.getItemType();
						// Only these six exact spellings of jpg, png and jpeg open the previewer;
						// a mixed-case type such as Jpg falls through to the non-image toast.
						if (fileTypeOfChosenFileSystemItem.equals("jpg")||
								fileTypeOfChosenFileSystemItem.equals("JPG")||
								fileTypeOfChosenFileSystemItem.equals("png")||
								fileTypeOfChosenFileSystemItem.equals("PNG")||
								fileTypeOfChosenFileSystemItem.equals("jpeg")||
								fileTypeOfChosenFileSystemItem.equals("JPEG")) {
							String fileUrl=AppConfigAddress.previewLocalAddress
									+chosenFileSystemItem.getItemName();
							File previewfile = new File(fileUrl);
							//判断该文件是否之前已经预览过
							String downloadedUrl=AppConfigAddress.destinationOfLocalAddressForStoreDownloadFile
									+File.separator+chosenFileSystemItem.getItemName();
							File downloadedFile = new File(downloadedUrl);
							// A copy left by an earlier preview is used first, then a copy in the
							// download folder; only when neither exists is a preview download
							// started.
							if (previewfile.exists()) {
								Intent i = new Intent(getActivity(), PreviewImageShowActivity.class);
				 		 		i.putExtra(PreviewImageShowActivity.ORIGINALFILE_PATH,
				 		 				fileUrl);
				 				startActivity(i);
							} else {
								if (downloadedFile.exists()) {
									Intent i = new Intent(getActivity(), PreviewImageShowActivity.class);
					 		 		i.putExtra(PreviewImageShowActivity.ORIGINALFILE_PATH,
					 		 				downloadedUrl);
					 				startActivity(i);
								} else {
									//初始化并显示dialog
									progressDialogOfPreview = new Dialog(
											getActivity(),
											R.style.progressDialogStyleWithoutPercent);
									progressDialogOfPreview.setContentView(R.layout.preview_progress_dialog);
									//取消dialog时停止预览下载
									progressDialogOfPreview.setOnCancelListener(new OnCancelListener() {

										@Override
										public void onCancel(DialogInterface dialog) {
											DownloadServiceWithoutProgress.stopDownload();
										}
									});
									// The dialog stays up until PreviewProgressReceicer gets the
									// preview service's broadcast, or the user cancels it, which
									// stops the preview download.
									progressDialogOfPreview.show();
									//显示dialog之后开始预览
									//在这里检查该文件是不是某个文件块下载文件
									Bundle bundle_split = new Bundle();
									// LOADER_SPLITFILE_PREVIEW feeds the blocks to
									// DownloadServiceWithoutProgress rather than to the queued
									// DownloadService used by the download menu.
									bundle_split.putInt(ORG_ORIGINALFILE_ID, chosenFileSystemItem.getId());
									//开启一个加载器对象
									getLoaderManager().initLoader(LOADER_SPLITFILE_PREVIEW,
											bundle_split, new PreviewSplitFileLoaderCallBacks());
								}
							}
						} else {
							CommonUtils.Toast(getActivity(), "非图片类文件，请下载后才能查看");
						}
					}
				} else {
					Toast.makeText(getActivity(), "网络不可用",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Long press enters batch-delete mode: the title bar is swapped for the delete header,
		// every check in the adapter's map is cleared, the pressed position is marked, and the
		// bottom delete menu slides in.
		lv_files.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View arg1,
					int position, long id) {
				// 此处将标题改为批量删除：
				rl_title_normal_of_activity_main.setVisibility(View.GONE);
				ll_title_deleteList_of_activity_main
						.setVisibility(View.VISIBLE);
				// 将所有项置为未选中
				adapter.configCheckMap(false);
				// 将长安的那个对象变为选中状态
				adapter.getCheckMap().put(position, true);
				// Only the row views currently on screen are touched. getChildAt takes an index
				// among visible children, so adding getFirstVisiblePosition turns it into an
				// adapter position. Example: first visible row 10 and long-pressed position 12
				// means the box at child index 2 is checked.
				for (int i = 0; i < lv_files.getChildCount(); i++) {
					CheckBox cb = (CheckBox) lv_files.getChildAt(i)
							.findViewById(R.id.cb_file_select_checkbox_fffi);
					cb.setVisibility(View.VISIBLE);
					// 将长按的复选框初始化为选中状态
					if (i + lv_files.getFirstVisiblePosition() == position) {
						cb.setChecked(true);
					}
				}
				// 获得滑动动画
				Animation animation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.in_downtoup_bottom);
				// 创建动画序列
				LayoutAnimationController controller = new LayoutAnimationController(
						animation);
				// 设置动画延迟的时间
				controller.setDelay(0.5f);
				// 控制动画的顺序
				controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
				// 显示按钮
				linear_menu_bottom_fordelete.setVisibility(View.VISIBLE);
				// 为按钮的显示，设置上述的动画
				linear_menu_bottom_fordelete.setLayoutAnimation(controller);
				// 开启动画
				linear_menu_bottom_fordelete.startLayoutAnimation();
				// Returning true consumes the long press so the item-click listener does not also
				// fire.
				return true;
			}
		});
		// 标题那里的取消按钮的监听器
		ll_backto_translistview_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDeleteListItemMenuWhenOnCancel();
			}
		});
		btnDeleteOfMenuBottomForDeleteFile
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						final ConfirmDeleteFileDialog confirmOfBatchDel = new ConfirmDeleteFileDialog(
								getActivity(), R.style.ConfirmloginoutDlg,
								R.layout.dialog_comfirmdel);
						confirmOfBatchDel.show();
						Button confirmBtn = (Button) confirmOfBatchDel
								.findViewById(R.id.confirm_btn);
						Button cancelBtn = (Button) confirmOfBatchDel
								.findViewById(R.id.cancel_btn);
						// 设置对话框上两个按钮的监听器
						confirmBtn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								confirmOfBatchDel.dismiss();
								// 将需要删除的对象集合从adapter里面取出来
								final List<FileSystemItem> fileSystemItemsWithChecked=new ArrayList<FileSystemItem>();
								// Checked items are gathered by adapter position from the check
								// map, and a position with no entry counts as unchecked. Example:
								// map {0:true, 2:false, 3:true} over five rows selects rows 0 and
								// 3.
								Map<Integer, Boolean> map = adapter.getCheckMap();
								int count = adapter.getCount();
								for (int i = 0; i < count; i++) {
									if (map.get(i) != null) {
										if (map.get(i)) {
											FileSystemItem fileSystemItem = adapter
													.getItem(i);
											fileSystemItemsWithChecked.add(fileSystemItem);
										}
									}
								}
								//将主界面显示列表的界面恢复原样
								dismissDeleteListItemMenuWhenOnDelSuccess();
								// Selection mode is closed before the request is sent, but the
								// check map is left as it is because the success handler reads it
								// to remove the deleted rows. The server call and the database
								// work run on this plain thread and report back only through
								// myHandler.
								new Thread() {
									public void run() {
										//创建工具类对象
										String dbName = CommonUtils
												.getUserUniqueId(getActivity());
										BatchDelFileSystemItem batchDelFileSystemItem = new BatchDelFileSystemItem(
												getActivity(), dbName);
										//先得到这些对象中的文件和文件夹
										List<FileSystemItem> fileSystemFilesToDel=batchDelFileSystemItem.getFilesFromFileSystemItems(fileSystemItemsWithChecked);
										List<FileSystemItem> fileSystemFoldersToDel=batchDelFileSystemItem.getFoldersFromFileSystemItems(fileSystemItemsWithChecked);
										// When the selection contains files, their block names go
										// to the server first, and local metadata is removed only
										// if the reply is exactly "delete success". A selection of
										// folders only skips the server and deletes metadata
										// directly.
										if (fileSystemFilesToDel.size()>0) {
											//得到所有需要删除的文件的块名
											String blockNames = batchDelFileSystemItem.getSplitNamesFromOriginalFiles(fileSystemFilesToDel);
											//调用webservice
											String delMSG;
											// A different reply, a false metadata result or any of
											// the three caught exceptions each send
											// MESSAGE_BATCHDELETE_FAILD, so the handler shows the
											// failure toast.
											try {
												delMSG = batchDelFileSystemItem.sendSplitFileNamesToLogicalServerForDel(blockNames);
												if (delMSG.equals("delete success")) {
													boolean deleteMDResponse = batchDelFileSystemItem.deleteMetadataIncludingFoldersAndOriginalFilesAndSplitFiles
															(fileSystemFoldersToDel,fileSystemFilesToDel);
													if (deleteMDResponse) {
														//发送成功消息
														android.os.Message msgOfDelFileSuccess = myHandler
																.obtainMessage(MESSAGE_BATCHDELETE_SUCCESS);
														msgOfDelFileSuccess.sendToTarget();
													} else {
														//发送错误消息
														android.os.Message msgOfDelFileFail = myHandler
																.obtainMessage(MESSAGE_BATCHDELETE_FAILD);
														msgOfDelFileFail.sendToTarget();
													}
												} else {
													//发送错误消息
													android.os.Message msgOfDelFileFail = myHandler
															.obtainMessage(MESSAGE_BATCHDELETE_FAILD);
													msgOfDelFileFail.sendToTarget();
												}
											} catch (KeyManagementException e) {
												//发送错误消息
												android.os.Message msgOfDelFileFail = myHandler
														.obtainMessage(MESSAGE_BATCHDELETE_FAILD);
												msgOfDelFileFail.sendToTarget();
											} catch (NoSuchAlgorithmException e) {
												//发送错误消息
												android.os.Message msgOfDelFileFail = myHandler
														.obtainMessage(MESSAGE_BATCHDELETE_FAILD);
												msgOfDelFileFail.sendToTarget();
											} catch (IOException e) {
												//发送错误消息
												android.os.Message msgOfDelFileFail = myHandler
														.obtainMessage(MESSAGE_BATCHDELETE_FAILD);
												msgOfDelFileFail.sendToTarget();
											}
										} else {
											boolean deleteMDResponse = batchDelFileSystemItem.deleteMetadataIncludingFoldersAndOriginalFilesAndSplitFiles
													(fileSystemFoldersToDel,fileSystemFilesToDel);
											if (deleteMDResponse) {
												//发送成功消息
												android.os.Message msgOfDelFileSuccess = myHandler
														.obtainMessage(MESSAGE_BATCHDELETE_SUCCESS);
												msgOfDelFileSuccess.sendToTarget();
											} else {
												//发送错误消息
												android.os.Message msgOfDelFileFail = myHandler
														.obtainMessage(MESSAGE_BATCHDELETE_FAILD);
												msgOfDelFileFail.sendToTarget();
											}
										}
									};
								}.start();
							}
						});
						cancelBtn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								confirmOfBatchDel.dismiss();
							}
						});
					}
				});
		btnSelectAllOfMenuBottomForDeleteFile
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The button's own text holds the toggle state: "全选" selects every row,
						// any other text clears them, and the text flips on each press.
						if (btnSelectAllOfMenuBottomForDeleteFile.getText()
								.toString().trim().equals("全选")) {
							// 给adapter的map里面全部填入true
							adapter.configCheckMap(true);
							adapter.notifyDataSetChanged();
							btnSelectAllOfMenuBottomForDeleteFile.setText("全不选");
						} else {
							adapter.configCheckMap(false);// 全部置为未选中
							adapter.notifyDataSetChanged();
							btnSelectAllOfMenuBottomForDeleteFile.setText("全选");
						}
					}
				});

	}

	// 处理批量删除结果的消息
	Handler myHandler = new Handler() {
		// Bound to the looper of the thread that constructed this fragment, so the adapter and
		// views can be changed here; the messages come from the batch-delete thread.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == MESSAGE_BATCHDELETE_SUCCESS) {
				//更新列表
				Map<Integer, Boolean> adapterList = adapter.getCheckMap();
				
				// count is fixed before the loop, so count - adapter.getCount() is how far the
				// adapter has shrunk since the loop began, and subtracting it maps an original
				// index to the row's current position. Example: five rows with 1 and 3 checked;
				// once removing 1 leaves four, original index 3 is removed at position 2.
				// Check-map keys are removed by the original index i.
				int count = adapter.getCount();
				for (int i = 0; i < count; i++) {
					int position = i-(count-adapter.getCount());
					if (adapterList.get(i)!=null) {
						if (adapterList.get(i)) {
							adapter.getCheckMap().remove(i);
							adapter.remove(position);
						}
					}
				}
				
				adapter.notifyDataSetChanged();
				CommonUtils.Toast(getActivity(), "文件删除成功");
			} else if (msg.what == MESSAGE_BATCHDELETE_FAILD) {
				CommonUtils.Toast(getActivity(), "文件删除失败，请稍后重试");
			}
		}
	};

	/**
	 * 让界面回到简洁的只有listview的状态
	 * 
	 * 
	 */
	private void dismissDeleteListItemMenuWhenOnCancel() {
		// 改变标题
		rl_title_normal_of_activity_main.setVisibility(View.VISIBLE);
		// Restores the normal title bar, hides the bottom menu and resets the select-all text;
		// unlike the success variant it also unchecks the visible boxes.
		ll_title_deleteList_of_activity_main.setVisibility(View.GONE);
		// 消失菜单
		linear_menu_bottom_fordelete.setVisibility(View.GONE);
		// 恢复全选字样
		btnSelectAllOfMenuBottomForDeleteFile.setText("全选");
		// 使listview中的checkbox消失
		for (int i = 0; i < lv_files.getChildCount(); i++) {
			CheckBox cb = (CheckBox) lv_files.getChildAt(i).findViewById(
					R.id.cb_file_select_checkbox_fffi);
			cb.setVisibility(View.GONE);
			// 设置为非选中状态
			cb.setChecked(false);
		}
	}

	/**
	 * 让界面回到简洁的只有listview的状态，原理就是将编辑状态不显示
	 */
	private void dismissDeleteListItemMenuWhenOnDelSuccess() {
		// 改变标题
		rl_title_normal_of_activity_main.setVisibility(View.VISIBLE);
		// Same reset as on cancel, except the visible boxes keep their checked state and only
		// become hidden.
		ll_title_deleteList_of_activity_main.setVisibility(View.GONE);
		// 消失菜单
		linear_menu_bottom_fordelete.setVisibility(View.GONE);
		// 恢复全选字样
		btnSelectAllOfMenuBottomForDeleteFile.setText("全选");
		// 使listview中的checkbox消失
		for (int i = 0; i < lv_files.getChildCount(); i++) {
			CheckBox cb = (CheckBox) lv_files.getChildAt(i).findViewById(
					R.id.cb_file_select_checkbox_fffi);
			cb.setVisibility(View.GONE);
		}
	}

	/**
	 * 处理系统相机拍照返回的结果，将照片加入上传队列
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the camera request is handled; a cancelled capture or a missing file queues
		// nothing.
		switch (requestCode) {
		case REQUEST_CODE_CAMERA:
			if (resultCode == getActivity().RESULT_OK) {
				if (cameraFile != null && cameraFile.exists()) {
					List<OriginalFile> oFilesList = new ArrayList<OriginalFile>();
					OriginalFile oFile = null;
					String path = cameraFile.getAbsolutePath();
					oFile = new OriginalFile();
					oFile.setLocalUrl(path);
					String filename = path.substring(path
							.lastIndexOf("/") + 1);
					oFile.setFileName(filename);
					File file = new File(path);
					oFile.setFileSize(file.length());
					try {
						// If hashing runs out of memory or fails to read the file, the error is
						// only printed and the photo is still queued without a hash.
						oFile.setFileHash(ProduceSHA1.getFileSha1(path));
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The type is everything after the first dot: "a.jpg" gives "jpg", while
					// "a.b.jpg" would give "b.jpg". Photo names built by this fragment contain a
					// single dot.
					String fileType = filename.substring(filename.indexOf(".") + 1);// 获取文件的类型
					oFile.setFileType(fileType);
					Thumbnail.saveThumbnail(path);
					// The record stores the thumbnail name as "thum_" followed by the photo's file
					// name.
					oFile.setFileThumbnailName("thum_" + file.getName());
					Date now = new Date();
					SimpleDateFormat sdt = new SimpleDateFormat("yyyy-MM-dd");
					// The upload date is stored as yyyy-MM-dd text in the device's default time
					// zone.
					oFile.setUploadedTime(sdt.format(now).toString());
					
					// The photo goes into whichever folder is open when the camera returns, with
					// -111 meaning the root.
					if (currentfolderId==-111) {
						oFile.setIsRoot(1);
					}else {
						oFile.setIsRoot(0);
					}
					oFile.setFatherId(currentfolderId);
					oFilesList.add(oFile);
					// 判断队列是否为空，如果为空则加入后执行上传任务
					boolean isEmptyOfUploadQueueBeforeAdd = UploadService
							.isEmptyOfUploadQueue();
					// Emptiness is read before the add, so uploadTask starts only when this add is
					// what fills an empty queue; otherwise the photo just joins the existing
					// queue.
					if (oFilesList.size() > 0) {
						UploadService.addFileToUploadQueue(oFilesList);
						if (isEmptyOfUploadQueueBeforeAdd) {
							UploadService.uploadTask();// 如果队列为空，开始执行这个任务
						}
					}
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//注册取消预览进度的广播接收器
		IntentFilter filter= new IntentFilter("cn.ixleria.service.DownloadServiceWithoutProgress.ACTION_CANCEL_PREVIEWPROGRESS");
		// ppr listens for the preview service's cancel-progress action and rofr for
		// ACTION_RESTART_ORIGINALFILELOADER; both are registered on the activity and unregistered
		// in onDestroy.
		getActivity().registerReceiver(ppr, filter);
		//注册重新刷新OriginalFileloader广播接收器
		IntentFilter reloadOFLoaderfilter= new IntentFilter(FilesFragment.ACTION_RESTART_ORIGINALFILELOADER);
		getActivity().registerReceiver(rofr, reloadOFLoaderfilter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(ppr);
		getActivity().unregisterReceiver(rofr);
	}
	
	// Handed to the adapter for each row's operate button; the row's FileSystemItem is expected as
	// the button's tag.
	OnClickListener operateBtnOnItemRightClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			operateMenu.showAtLocation(v, Gravity.CENTER, 0, 0);
			chosenFileSystemItem = (FileSystemItem) v.getTag();
		}
	};
	
	/**
	 * 判断文件是否已经上传过的loader的回调类
	 * 
	 * 
	 */
	private class FileSystemItemOfFileForIsOrUploadedLoaderCallBacks
			implements LoaderCallbacks<Cursor> {

		/**
		 * Path of the file about to be uploaded, taken from the loader bundle; only its last path
		 * segment is compared with the names already in the folder.
		 */
		private String filePathOfwillUpload="";//用于上传线程中判断上传文件是否可以上传
		/**
		 * The bundle must carry filePathOfwillUpload, isRoot and fatherId.
		 */
		@Override
		public Loader<Cursor> onCreateLoader(int arg0, Bundle data) {
			//初始化这个变量
			filePathOfwillUpload=data.getString("filePathOfwillUpload");
 			return new OriginalFileLoaderNew(getActivity(), data.getInt("isRoot"),data.getInt("fatherId"));
		}

		@Override
		public void onLoadFinished(Loader<Cursor> arg0, final Cursor cursor) {
			List<OriginalFile> originalFileLists =new ArrayList<OriginalFile>();
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor
						.getColumnIndex("_id"));
				String fileName = cursor.getString(cursor
						.getColumnIndex("filename"));
				OriginalFile oFile = new OriginalFile();
				oFile.setId(id);
				oFile.setFileName(fileName);
				originalFileLists.add(oFile);
			}
			// Example: "/sdcard/a/photo.jpg" yields "photo.jpg", which is compared by exact,
			// case-sensitive name with each file in the folder; a match only shows a toast.
			String fileNameOfwillUpload =filePathOfwillUpload.
					substring(filePathOfwillUpload.lastIndexOf("/") + 1);
			boolean isInclude =false;
			for (OriginalFile oFile:originalFileLists) {
				if(oFile.getFileName().equals(fileNameOfwillUpload)){
					isInclude =true;
					break;
				}
			}
			if (isInclude) {
				Toast.makeText(getActivity(),"该文件已经上传过了",
					    Toast.LENGTH_LONG).show();
			} 
			// The loader is destroyed under LOADER_ORIGINALFILES_WITHINCURRENTFOLDER, so this
			// callback is meant to be registered under that id.
			getLoaderManager().destroyLoader(LOADER_ORIGINALFILES_WITHINCURRENTFOLDER);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> arg0) {

		}
	}
	
	/**
	 * 读取文件的loader的回调类
	 * 
	 * 
	 */
	private class FileSystemItemOfFileLoaderCallBacks
			implements LoaderCallbacks<Cursor> {

		@Override
		public Loader<Cursor> onCreateLoader(int arg0, Bundle data) {
			// The bundle's isRoot and fatherId select which folder's files are read.
			return new OriginalFileLoaderNew(getActivity(), data.getInt("isRoot"),data.getInt("fatherId"));
		}

		@Override
		public void onLoadFinished(Loader<Cursor> arg0, final Cursor cursor) {
			// Rows are built into a local list and appended after the folders the folder callback
			// has already added, which keeps files after folders.
			List<FileSystemItem> fileSystemItems=new ArrayList<FileSystemItem>();
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor
						.getColumnIndex("_id"));
				String fileName = cursor.getString(cursor
						.getColumnIndex("filename"));
				double fileSize = cursor.getDouble(cursor
						.getColumnIndex("filesize"));
				String fileType = cursor.getString(cursor
						.getColumnIndex("filetype"));
				String fileThumbnailName = cursor
						.getString(cursor
								.getColumnIndex("filethumbnailname"));
				String fileUploadTime = cursor.getString(cursor
						.getColumnIndex("uploadedtime"));
				int isRoot = cursor.getInt(cursor
						.getColumnIndex("isroot"));
				int fatherId = cursor.getInt(cursor
						.getColumnIndex("father_id"));
				
				FileSystemItem fileSystemItem = new FileSystemItem();
				fileSystemItem.setId(id);
				fileSystemItem.setItemName(fileName);
				fileSystemItem.setFileSize(fileSize);
				fileSystemItem.setItemType(fileType);
				fileSystemItem.setItemThumbnailName(fileThumbnailName);
				fileSystemItem.setUploadedTime(fileUploadTime);
				fileSystemItem.setIsRoot(isRoot);
				fileSystemItem.setFatherId(fatherId);
				
				fileSystemItems.add(fileSystemItem);
			}
			fileSystemItemsWithinCurrentfolder.addAll(fileSystemItems);
			adapter.notifyDataSetChanged();
			// The size check covers the combined list, so the background image appears only when
			// neither folders nor files were found.
			if (fileSystemItemsWithinCurrentfolder.size() < 1) {
					mImageViewBg.setVisibility(View.VISIBLE);
			} else {
				mImageViewBg.setVisibility(View.GONE);
			}
			// Destroying the loader lets the next initLoader with this id run a fresh query.
			getLoaderManager().destroyLoader(LOADER_ORIGINALFILES);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> arg0) {

		}
	}
	
	/**
	 * 读取文件夹的loader的回调类
	 * 
	 * 
	 */
	private class FileSystemItemOfFolderLoaderCallBacks
			implements LoaderCallbacks<Cursor> {

		@Override
		public Loader<Cursor> onCreateLoader(int arg0, Bundle data) {
			int isRoot=data.getInt("isRoot");
			int fatherId=data.getInt("fatherId");
			return new FolderLoader(getActivity(),isRoot,fatherId);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> arg0, final Cursor cursor) {
			List<FileSystemItem> fileSystemItems=new ArrayList<FileSystemItem>();
			while (cursor.moveToNext()) {
			int id = cursor.getInt(cursor
						.getColumnIndex("_id"));
				String folderName = cursor.getString(cursor
						.getColumnIndex("foldername"));
				String createdTime = cursor.getString(cursor
						.getColumnIndex("createdtime"));
				int isRoot = cursor.getInt(cursor
						.getColumnIndex("isroot"));
				int fatherId = cursor.getInt(cursor
						.getColumnIndex("father_id"));
				
				FileSystemItem fileSystemItem = new FileSystemItem();
				
				fileSystemItem.setId(id);
				fileSystemItem.setItemName(folderName);
				fileSystemItem.setUploadedTime(createdTime);
				// Folders get the fixed type "folder", which is what the item-click listener tests
				// to decide on navigation; their size is not set.
				fileSystemItem.setItemType("folder");
				fileSystemItem.setIsRoot(isRoot);
				fileSystemItem.setFatherId(fatherId);
				
				fileSystemItems.add(fileSystemItem);
			}
			fileSystemItemsWithinCurrentfolder.addAll(fileSystemItems);
			adapter.notifyDataSetChanged();
			// This loader is destroyed before the file loader starts, so the next initLoader or
			// restartLoader with LOADER_FOLDER creates a fresh one.
			getLoaderManager().destroyLoader(LOADER_FOLDER);
/**
 * 遍历完成文件夹之后再遍历文件
 */
			int isRoot=0;
			if (FilesFragment.currentfolderId==-111) {
				isRoot=1;
			}
			Bundle bundle_FileSystemItemLoader = new Bundle();
	 		bundle_FileSystemItemLoader.putInt("isRoot",isRoot);
	 		bundle_FileSystemItemLoader.putInt("fatherId",currentfolderId);
			// The file loader is started only after the folders are appended, which gives the
			// folders-then-files order.
			getLoaderManager().initLoader(LOADER_ORIGINALFILES, bundle_FileSystemItemLoader, new FileSystemItemOfFileLoaderCallBacks());
		}
		
		@Override
		public void onLoaderReset(Loader<Cursor> arg0) {

		}
	}

	/**
	 * 预览加载器的回调类
	 */
	private class PreviewSplitFileLoaderCallBacks implements
			LoaderCallbacks<Cursor> {

		@Override
		public Loader<Cursor> onCreateLoader(int arg0, Bundle args) {
			// Reads the block records stored for the file id in the bundle.
			return new SplitFileLoader(getActivity(), args
					.getInt(ORG_ORIGINALFILE_ID));
		}

		@Override
		public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
			ArrayList<SplitFileInfo> splitfileItems = new ArrayList<SplitFileInfo>();
			while (cursor.moveToNext()) {
				cursor.getInt(cursor.getColumnIndex("_id"));
				int blockNum = cursor.getInt(cursor
						.getColumnIndex("blocknum"));
				float blockSize = cursor.getFloat(cursor
						.getColumnIndex("blocksize"));
				String blockName = cursor.getString(cursor
						.getColumnIndex("blockname"));
				String uploadedTime = cursor.getString(cursor
						.getColumnIndex("uploadedtime"));
				String whichCloud = cursor.getString(cursor
						.getColumnIndex("whichcloud"));
				cursor.getString(cursor
						.getColumnIndex("originalfile_id"));
				SplitFileInfo sfInfo = new SplitFileInfo();
				sfInfo.setBlockNum(blockNum);
				sfInfo.setBlockSize(blockSize);
				sfInfo.setBlockName(blockName);
				sfInfo.setUploadedTime(uploadedTime);
				sfInfo.setWhichCloud(whichCloud);
				// Each block gets its own OriginalFile copy of chosenFileSystemItem, so the
				// service sees the file's name, size and parent with every block.
				OriginalFile chosenOriginalFile = new OriginalFile();
				chosenOriginalFile.setId(chosenFileSystemItem.getId());
				chosenOriginalFile.setFileName(chosenFileSystemItem
						.getItemName());
				chosenOriginalFile.setFileSize(chosenFileSystemItem
						.getFileSize());
				chosenOriginalFile.setFileType(chosenFileSystemItem
						.getItemType());
				chosenOriginalFile
						.setFileThumbnailName(chosenFileSystemItem
								.getItemThumbnailName());
				chosenOriginalFile.setUploadedTime(chosenFileSystemItem
						.getUploadedTime());
				chosenOriginalFile.setIsRoot(chosenFileSystemItem.getIsRoot());
				chosenOriginalFile.setFatherId(chosenFileSystemItem.getFatherId());
				sfInfo.setOriginalFile(chosenOriginalFile);
				splitfileItems.add(sfInfo);
			}
			// With no block records nothing is handed to the preview service.
			if (splitfileItems.size() > 0) {
				DownloadServiceWithoutProgress.downloadNewFile(
						splitfileItems, splitfileItems.get(0).getOriginalFile().getId());
			}
			getLoaderManager().destroyLoader(LOADER_SPLITFILE_PREVIEW);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> arg0) {

		}
	}

	/**
	 * 刷新listview的广播接收器
	 * 
	 * 
	 */
	private class ReloadOriginalFileReceicer extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Clears the shared list, sets the title to the root text or to the open folder's
			// name, then restarts the folder loader, which chains into the file loader.
			fileSystemItemsWithinCurrentfolder.clear();
			int isRoot=0;
			if (FilesFragment.currentfolderId==-111) {
				isRoot=1;
				FilesFragment.this.tvTitleDescriptionOfMainActivity.setText("我的"+
			FilesFragment.this.getResources().getString(R.string.app_name));
				FilesFragment.this.ll_backbtnMainActivityNotInRoot.setVisibility(View.GONE);
				FilesFragment.this.iv_logo.setVisibility(View.VISIBLE);
			} else {
				String userId=CommonUtils.getUserUniqueId(getActivity());
				// The database is opened under the user's unique id, the same name the batch
				// delete uses.
				DBManager dbManager= new DBManager(getActivity(), userId);
				Folder currentFolder=dbManager.getFolderById(currentfolderId);
				FilesFragment.this.tvTitleDescriptionOfMainActivity.setText("当前文件夹："+currentFolder.
						getFolderName());
			}
	 		Bundle bundle_FileSystemItemLoader = new Bundle();
			bundle_FileSystemItemLoader.putInt("isRoot",isRoot);
	 		bundle_FileSystemItemLoader.putInt("fatherId",currentfolderId);
			// restartLoader replaces any loader still registered under LOADER_FOLDER.
			getLoaderManager().restartLoader(LOADER_FOLDER, bundle_FileSystemItemLoader, new FileSystemItemOfFolderLoaderCallBacks());
		}
	}

	/**
	 * 删除文件时，从文件块管理器里面获取需要删除的文件块的回调类
	 * 
	 * 
	 */
	private class SplitFileLoaderCallBacksForDel implements
			LoaderCallbacks<Cursor> {

		@Override
		public Loader<Cursor> onCreateLoader(int arg0, Bundle args) {
			return new SplitFileLoader(getActivity(), args
					.getInt(ORG_ORIGINALFILE_ID));
		}

		@Override
		public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
			boolean flag = false;// 标志是否找到文件块
			// Each block name is appended to the delete URL followed by ";". Example: blocks b1
			// and b2 give deleteFileURL + "b1;b2;". The originalfile_id kept is the one from the
			// last row read.
			String delUrl = ServerURL.deleteFileURL;
			String originalFileId = "";
			while (cursor.moveToNext()) {
				String blockName = cursor.getString(cursor
						.getColumnIndex("blockname"));
				originalFileId = cursor.getString(cursor
						.getColumnIndex("originalfile_id"));// 保存id，供删除成功之后删除本地数据库要用
				delUrl = delUrl + blockName + ";";
				flag = true;
			}
			// With no blocks no request is sent and the file's local record is kept.
			if (flag) {
				new deleteFileTask().execute(delUrl, originalFileId);
			}
			getLoaderManager().destroyLoader(LOADER_SPLITFILE_FORDEL);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> arg0) {
		}
	}

	/**
	 * 删除文件的异步任务
	 * 
	 */
	private class deleteFileTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the delete URL built from the block names and params[1] is the original
			// file id.
			String delUrl = params[0];
			String response = "";
			httpsHelper = new HttpsHelper(
					new HttpsHelper.ProgressListener() {
						public void transferred(double num) {

						}
					});
			try {
				httpsHelper.prepareHttpsConnection(delUrl);
				// Session values come from default preferences and the username from the
				// "privacycloud.sessiondb" preference file; they are joined into one cookie string
				// of the form SESSIONID=...;USERNAME=...;JSESSIONID=...;LOCATION=...
				String strSESSIONID = PreferenceManager.getDefaultSharedPreferences(
						getActivity()).getString("SESSIONID", "");
				String strJSESSIONID = PreferenceManager
						.getDefaultSharedPreferences(getActivity()).getString(
								"JSESSIONID", "");
				String location = PreferenceManager
						.getDefaultSharedPreferences(getActivity()).getString(
								"address", "");
				String username = getActivity().getSharedPreferences(
						"privacycloud.sessiondb", Context.MODE_PRIVATE)
						.getString("username", "");
				httpsHelper.setCookies("SESSIONID=" + strSESSIONID + ";USERNAME="
						+ username + ";JSESSIONID=" + strJSESSIONID
						+ ";LOCATION=" + location);
				response = httpsHelper.connect();
			} catch (KeyManagementException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The id is appended after "&" so onPostExecute receives both. Example: reply "delete
			// success" and id "42" give "delete success&42"; after an exception the reply stays
			// empty, giving "&42".
			return response + "&" + params[1];
		}

		@Override
		protected void onPostExecute(String result) {
			// Splitting on "&" restores the reply and the id; an empty reply, as after an
			// exception, matches neither string and shows the failure toast.
			String[] results = result.split("&");
			if ("delete success".equals(results[0])||"file not found".equals(results[0])) {//文件不存在的话，也是删除
				// The parsed id names the local original-file record that DeleteOriginalFileTask
				// removes.
				new DeleteOriginalFileTask(getActivity())
						.execute(Integer.parseInt(results[1]));
			} else {
				Toast.makeText(getActivity(), "删除失败，请稍后重试",
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 从本地获取分块文件信息并加入下载队列的回调类
	 * 
	 * 
	 */
	private class SplitFileLoaderCallBacks implements
			LoaderCallbacks<Cursor> {

		@Override
		public Loader<Cursor> onCreateLoader(int arg0, Bundle args) {
			return new SplitFileLoader(getActivity(), args
					.getInt(ORG_ORIGINALFILE_ID));
		}

		@Override
		public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
			ArrayList<SplitFileInfo> splitfileItems = new ArrayList<SplitFileInfo>();
			while (cursor.moveToNext()) {
				int blockNum = cursor.getInt(cursor
						.getColumnIndex("blocknum"));
				float blockSize = cursor.getFloat(cursor
						.getColumnIndex("blocksize"));
				String blockName = cursor.getString(cursor
						.getColumnIndex("blockname"));
				String uploadedTime = cursor.getString(cursor
						.getColumnIndex("uploadedtime"));
				String whichCloud = cursor.getString(cursor
						.getColumnIndex("whichcloud"));
				SplitFileInfo sfInfo = new SplitFileInfo();
				sfInfo.setBlockNum(blockNum);
				sfInfo.setBlockSize(blockSize);
				sfInfo.setBlockName(blockName);
				sfInfo.setUploadedTime(uploadedTime);
				sfInfo.setWhichCloud(whichCloud);
				OriginalFile chosenOriginalFile = new OriginalFile();
				chosenOriginalFile.setId(chosenFileSystemItem.getId());
				chosenOriginalFile.setFileName(chosenFileSystemItem
						.getItemName());
				chosenOriginalFile.setFileSize(chosenFileSystemItem
						.getFileSize());
				chosenOriginalFile.setFileType(chosenFileSystemItem
						.getItemType());
				chosenOriginalFile
						.setFileThumbnailName(chosenFileSystemItem
								.getItemThumbnailName());
				chosenOriginalFile.setUploadedTime(chosenFileSystemItem
						.getUploadedTime());
				chosenOriginalFile.setIsRoot(chosenFileSystemItem.getIsRoot());
				chosenOriginalFile.setFatherId(chosenFileSystemItem.getFatherId());
				// Each block carries a copy of the chosen file's metadata, taken from
				// chosenFileSystemItem rather than from the cursor.
				sfInfo.setOriginalFile(chosenOriginalFile);//把此文件设置到组件文件中
				splitfileItems.add(sfInfo);
			}
			// Emptiness is read before the add, so downloadTask starts only when these blocks fill
			// an empty queue; with no block records nothing is queued.
			if (splitfileItems.size()>0) {
				//判断队列是否为空，如果为空则加入后执行下载任务
				boolean isEmptyOfDownloadQueueBeforeAdd=DownloadService.isEmptyOfDownloadQueue();
				DownloadService.addFileToDownloadQueue(splitfileItems);
				if (isEmptyOfDownloadQueueBeforeAdd) {
					DownloadService.downloadTask();
				}
			}
			getLoaderManager().destroyLoader(LOADER_SPLITFILE);
		}
		@Override
		public void onLoaderReset(Loader<Cursor> arg0) {
		}
	}

	/**
	 * 接收预览进度
	 * 
	 * 
	 */
	private class PreviewProgressReceicer extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Dismisses only if a preview dialog was created and is still showing, so a broadcast
			// with no preview open does nothing.
			if (progressDialogOfPreview!=null) {
				if (progressDialogOfPreview.isShowing()) {
					progressDialogOfPreview.dismiss();
				}
			}
		}
		
	}
}
