/*
 * Logout confirmation dialog. Confirm closes it, deletes both transfer JSON files, removes the
 * stored session and account keys from two SharedPreferences stores, then opens LoginActivity and
 * finishes the calling screen; cancel only closes it. The context must be an Activity, since it is
 * cast to one to finish.
 */
package cn.ixleria.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import cn.ixleria.R;
import cn.ixleria.ui.activity.LoginActivity;
import cn.ixleria.util.jsonlab.DownloadTransmissionItemLab;
import cn.ixleria.util.jsonlab.UploadTransmissionItemLab;

/**
 * 确定登出对话框
 */
public class ConfirmLogoutDialog extends Dialog implements View.OnClickListener{
	Context context;
	int layoutRes;
	private Button confirmBtn,cancelBtn;
	
	
	public ConfirmLogoutDialog(Context context) {
		super(context);
		this.context= context;
	}
	public ConfirmLogoutDialog(Context context,int resLayout) {
		super(context);
		this.context= context;
		this.layoutRes=resLayout;
	}
	public ConfirmLogoutDialog(Context context, int theme, int resLayout) {
		super(context,theme);
		this.context= context;
		this.layoutRes=resLayout;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(layoutRes);
		confirmBtn=(Button)findViewById(R.id.confirm_btn);
		cancelBtn=(Button)findViewById(R.id.cancel_btn);
		confirmBtn.setTextColor(0xff1e90ff);
		cancelBtn.setTextColor(0xff1e90ff);
		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_btn:
			// Dismissed first, so the dialog is gone before the activity that owns it finishes
			// below.
			this.dismiss();
			
			// Deleting both JSON files drops all stored transfer records along with the login.
			UploadTransmissionItemLab uploadTransmissionItemLab = new UploadTransmissionItemLab(context);
			uploadTransmissionItemLab.deleteTransmissionJsonFile();
			DownloadTransmissionItemLab downloadTransmissionItemLab = new DownloadTransmissionItemLab(context);
			downloadTransmissionItemLab.deleteTransmissionJsonFile();
			
			SharedPreferences sp_session = PreferenceManager
					.getDefaultSharedPreferences(context);
			// Each removal is committed synchronously on its own edit before the next one.
			sp_session.edit().remove("SESSIONID").commit();
			sp_session.edit().remove("tag").commit();

			// Account keys live in a separate named private store, apart from the session keys in
			// the default preferences.
			SharedPreferences cu = context.getSharedPreferences(
					"privacycloud.sessiondb", Activity.MODE_PRIVATE);
			cu.edit().remove("username").commit();
			cu.edit().remove("nickname").commit();
			cu.edit().remove("userpwd").commit();
			
			
			// 跳转到登录界面
			context.startActivity(new Intent(context,
					LoginActivity.class));
			((Activity) context).finish();
			break;
		case R.id.cancel_btn:
			this.dismiss();
			break;
		}
	}
	
}
