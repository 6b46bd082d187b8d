/*
 * Shows the app name with the installed version name, and lets the user ask a server whether a
 * newer release exists. Tapping the check-update row first requires a network connection. It then
 * runs an AsyncTask that downloads and parses the version info off the main thread and stores the
 * newest name and code in fields. onPostExecute picks one of three outcomes, and on a newer
 * version doNewVersionUpdate opens a confirm dialog whose confirm button starts
 * DownloadAPKService.
 */
package cn.ixleria.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixleria.R;
import cn.ixleria.bean.UpdateInfo;
import cn.ixleria.config.ServerURL;
import cn.ixleria.service.DownloadAPKService;
import cn.ixleria.ui.dialog.ConfirmDownloadAPKDialog;
import cn.ixleria.util.CommonUtils;
import cn.ixleria.util.UpdateInfoParser;

import java.io.InputStream;

public class AboutActivity extends Activity {
	
	private TextView mTv_verName;
	private RelativeLayout mRl_check_update;
	private LinearLayout mll_back;
	/**
	 * Newest version code and name reported by the server, written in doInBackground; m_verName is
	 * later shown in the update dialog, which only opens after the task has returned true.
	 */
	private long m_verCode;
	private String m_verName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		init();
	}
	void init(){
		mTv_verName = (TextView)this.findViewById(R.id.tv_versionname);
		// The label is the app name, three spaces, "V", then the version name, so version 1.2
		// gives a label ending in "   V1.2".
		mTv_verName.setText(new StringBuilder(getResources().getString(R.string.app_name)).append("   V").
				append(CommonUtils.getVerName(getApplicationContext())).toString());
		mRl_check_update = (RelativeLayout) findViewById(R.id.rl_about_check_update);
		mRl_check_update.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When offline the tap only shows a toast; no task is started and no request is
				// made.
				if(!CommonUtils.isNetWorkConnected(getApplicationContext())){
					Toast.makeText(AboutActivity.this, "网络不给力，请检查你的网络设置", Toast.LENGTH_SHORT).show();
				}else{
					new checkNewestVersionAsyncTask().execute();//检查最新版本，有新版本则弹出提示
				}
			}
		});
		mll_back = (LinearLayout) findViewById(R.id.ll_about_back);
		mll_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				finish();
			}
		});
	}
	
	//检查更新异步任务，检查新版本
	private class checkNewestVersionAsyncTask extends AsyncTask<Void, Void, Boolean> {
				
			/**
			 * Returns a three-state Boolean: true when the server's version code is greater than
			 * the installed one, false when it is equal or lower, and null when fetching or
			 * parsing throws. For example, installed code 5 with server code 6 gives true, and
			 * server code 5 gives false.
			 */
			@Override
			protected Boolean doInBackground(Void...voids ) {
				int vercode = CommonUtils.getVerCode(getApplicationContext());
				Boolean resultBoolean = false;  //初始化为不需要更新
				UpdateInfo info = null;  //版本更新信息
				try {
					//返回文件输入流
					String url = ServerURL.SERVER_IP_VERSIONXML;
					InputStream verxmlInputStream = CommonUtils.getInputStreamFromServer(url);
					// 获取最新版本信息
					info = UpdateInfoParser.getUpdateInfo(verxmlInputStream);
					verxmlInputStream.close();
					// A null info from the parser would throw here and land in the catch, so the
					// result becomes null rather than false.
					m_verName = info.getVerName();// 保存最新版本名
					m_verCode = info.getVerCode();// 保存最新版本号

					if (info.getVerCode() > vercode) {//需要更新                   
							resultBoolean = true;
					} else {//不需要更新
						resultBoolean = false;
					}
				} catch (Exception e) {
					// Any failure while fetching or parsing ends as null, and the user is told to
					// check the network.
					resultBoolean = null;
					e.printStackTrace();
				}
				return resultBoolean;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Null must be tested first, because unboxing a null Boolean in the next condition
				// would throw.
				if (result == null) {//检查失败
					Toast.makeText(AboutActivity.this, "网络不给力，请检查你的网络设置", Toast.LENGTH_SHORT).show();
				} else if (result) {//需要更新
					doNewVersionUpdate();
				} else {
					//不需要更新
					Toast.makeText(AboutActivity.this, "你的版本已经是最新版本", Toast.LENGTH_SHORT).show();
				}
				super.onPostExecute(result);
			}				
		}
	
	/*
	 * 弹出对话框通知用户更新程序
	 */
	private void doNewVersionUpdate() {
		// The dialog text compares the installed version name with the newest one saved by the
		// task; confirming starts the download service, and cancelling only closes the dialog.
		String currentVerName = CommonUtils.getVerName(getApplicationContext());
		final String targetUrl = ServerURL.UPDATESOFTADDRESS; 
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本是：");
		sb.append(currentVerName);
		sb.append(", 发现新版本:");
		sb.append(m_verName);
		final ConfirmDownloadAPKDialog  confirmDialog = new ConfirmDownloadAPKDialog(this, R.style.ConfirmloginoutDlg, R.layout.dialog_comfirm_downloadapk);
		confirmDialog.show();
		Button confirmBtn = (Button) confirmDialog.findViewById(R.id.bt_dialog_confirm_updateapk_confirm_update);
		Button cancelBtn = (Button) confirmDialog.findViewById(R.id.bt_dialog_confirm_updateapk_cancel_update);
		TextView descriptionTV = (TextView) confirmDialog.findViewById(R.id.tv_dialog_confirm_updateapk_description);
		descriptionTV.setText(sb.toString());
		confirmBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();// 点击确定，关闭对话框
				// 启动service更新程序
				Intent intent_downloadNewApkService = new Intent(AboutActivity.this, DownloadAPKService.class);
				// The APK address travels in the "downloadUrl" extra; it is the fixed
				// ServerURL.UPDATESOFTADDRESS, not a value taken from the parsed version info.
				intent_downloadNewApkService.putExtra("downloadUrl", targetUrl);
				startService(intent_downloadNewApkService);
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();// 点击取消，关闭对话框
			}
		});
		
	}
}
