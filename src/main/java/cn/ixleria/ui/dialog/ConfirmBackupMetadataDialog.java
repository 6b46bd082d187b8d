/*
 * Confirmation dialog for backing up the metadata database. Confirm closes the dialog and calls
 * backupMetadata with the location given to the four-argument constructor; cancel only closes it.
 */
package cn.ixleria.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.ixleria.R;
import cn.ixleria.util.BackUpAndRestoreMetadata;

/**
 * 备份数据库
 *
 */
public class ConfirmBackupMetadataDialog extends Dialog implements
		View.OnClickListener {
	Context context;
	int layoutRes;
	/**
	 * Target passed to backupMetadata; it is null unless the four-argument constructor was used.
	 */
	private String location;
	private Button confirmBtn, cancelBtn;

	public ConfirmBackupMetadataDialog(Context context) {
		super(context);
		this.context = context;
	}

	public ConfirmBackupMetadataDialog(Context context, int resLayout) {
		super(context);
		this.context = context;
		this.layoutRes = resLayout;
	}

	public ConfirmBackupMetadataDialog(Context context, int theme, int resLayout) {
		super(context, theme);
		this.context = context;
		this.layoutRes = resLayout;
	}

	public ConfirmBackupMetadataDialog(Context context, int theme,
			int resLayout, String location) {
		super(context, theme);
		this.context = context;
		this.layoutRes = resLayout;
		this.location = location;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Buttons are found by fixed ids, so the layout passed in must contain confirm_btn and
		// cancel_btn.
		this.setContentView(layoutRes);
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		confirmBtn.setTextColor(0xff1e90ff);
		cancelBtn.setTextColor(0xff1e90ff);
		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.confirm_btn:
			// The dialog is dismissed before the backup starts, and the backup then runs
			// synchronously in this click handler on the UI thread.
			this.dismiss();
			BackUpAndRestoreMetadata mdd = new BackUpAndRestoreMetadata(context);
			mdd.backupMetadata(location);

			break;
		case R.id.cancel_btn:
			this.dismiss();

			break;
		}
	}
}
