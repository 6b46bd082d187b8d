/*
 * Dialog offering to download a newer app version; it inflates the given layout and colors the
 * confirm and cancel update buttons.
 */
package cn.ixleria.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

import cn.ixleria.R;

/**
 * 下载新版本
 */
public class ConfirmDownloadAPKDialog extends Dialog{
	Context context;
	int layoutRes;
	private Button confirmBtn,cancelBtn;
	
	
	public ConfirmDownloadAPKDialog(Context context) {
		super(context);
		this.context= context;
	}
	public ConfirmDownloadAPKDialog(Context context,int resLayout) {
		super(context);
		this.context= context;
		this.layoutRes=resLayout;
	}
	public ConfirmDownloadAPKDialog(Context context, int theme, int resLayout) {
		super(context,theme);
		this.context= context;
		this.layoutRes=resLayout;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(layoutRes);
		// These ids differ from the confirm_btn and cancel_btn that the other dialogs use, so the
		// layout must contain them. No listeners are set here, so the buttons only get their
		// color.
		confirmBtn=(Button)findViewById(R.id.bt_dialog_confirm_updateapk_confirm_update);
		cancelBtn=(Button)findViewById(R.id.bt_dialog_confirm_updateapk_cancel_update);
		confirmBtn.setTextColor(0xff1e90ff);
		cancelBtn.setTextColor(0xff1e90ff);
	} 
}
