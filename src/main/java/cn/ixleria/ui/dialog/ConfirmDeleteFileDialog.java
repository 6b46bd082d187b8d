/*
 * Confirmation dialog for deleting files; it only inflates the given layout and colors its two
 * buttons.
 */
package cn.ixleria.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

import cn.ixleria.R;

/**
 * 删除文件的对话框
 */
public class ConfirmDeleteFileDialog extends Dialog{
	Context context;
	int layoutRes;
	private Button confirmBtn,cancelBtn;
	
	
	public ConfirmDeleteFileDialog(Context context) {
		super(context);
		this.context= context;
	}
	public ConfirmDeleteFileDialog(Context context,int resLayout) {
		super(context);
		this.context= context;
		this.layoutRes=resLayout;
	}
	public ConfirmDeleteFileDialog(Context context, int theme, int resLayout) {
		super(context,theme);
		this.context= context;
		this.layoutRes=resLayout;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs a constructor that sets layoutRes, because the one-argument form leaves it at 0.
		// No click listeners are attached here, so the buttons only get their text color.
		this.setContentView(layoutRes);
		confirmBtn=(Button)findViewById(R.id.confirm_btn);
		cancelBtn=(Button)findViewById(R.id.cancel_btn);
		confirmBtn.setTextColor(0xff1e90ff);
		cancelBtn.setTextColor(0xff1e90ff);
	} 
	

}
