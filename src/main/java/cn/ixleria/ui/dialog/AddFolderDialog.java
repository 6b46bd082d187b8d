/*
 * Dialog that asks for a folder name. On confirm it stores a new folder row for the current user
 * in the local database, then broadcasts so the file list reloads. The parent id and root flag
 * come from the five-argument constructor; the other constructors leave both at 0.
 */
package cn.ixleria.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.ixleria.R;
import cn.ixleria.bean.Folder;
import cn.ixleria.control.database.DBManager;
import cn.ixleria.util.CommonUtils;

/**
 * 添加文件夹对话框
 */
public class AddFolderDialog extends Dialog implements View.OnClickListener {
	Context context;
	int layoutRes;
	private Button confirmBtn, cancelBtn;
	private EditText editTextOfFolderName;
	String folderName;

	int isRoot;
	int fatherId;

	public AddFolderDialog(Context context) {
		super(context);
		this.context = context;
	}

	public AddFolderDialog(Context context, int resLayout) {
		super(context);
		this.context = context;
		this.layoutRes = resLayout;
	}

	public AddFolderDialog(Context context, int theme, int resLayout, int isRoot, int fatherId) {
		super(context, theme);
		this.context = context;
		this.layoutRes = resLayout;
		this.isRoot = isRoot;
		this.fatherId = fatherId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflates layoutRes, so the dialog must be built with a constructor that sets it.
		this.setContentView(layoutRes);
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		editTextOfFolderName = (EditText) findViewById(R.id.et_foldername);
		confirmBtn.setTextColor(0xff1e90ff);
		cancelBtn.setTextColor(0xff1e90ff);
		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_btn:
			folderName = editTextOfFolderName.getText().toString();
			if (folderName != null) {
				if (folderName.equals("")) {
					// An empty entry is given the default folder name instead of being rejected.
					folderName = "新建文件夹";
				}
				// The insert and the broadcast run on a background thread, and the dialog is
				// dismissed right away without waiting for them.
				new Thread() {
					public void run() {
						Folder f = new Folder();
						f.setFolderName(folderName);
						f.setCreatedTime(CommonUtils.getCurrentTime());
						f.setIsRoot(isRoot);
						f.setFatherId(fatherId);
						String userId = CommonUtils.getUserUniqueId(context);
						DBManager dbManager = new DBManager(context, userId);
						dbManager.insertFolder(f);

						// 发送一个广播更新文件列表界面
						Intent it = new Intent();
						// The broadcast is sent only after insertFolder returns, on the same
						// thread.
						it.setAction("com.cloud.ui.FilesFragment.ACTION_RESTART_ORIGINALFILELOADER");
						context.sendBroadcast(it);
					}
				}.start();
				this.dismiss();
			}
			break;
		case R.id.cancel_btn:
			this.dismiss();
			break;
		}
	}
}
