/*
 * Holds one application-wide dialog built from a caller's theme and layout, sized to the full
 * screen width and a height taken from a dimension resource. initProgressDlg must run before
 * showProgressDlg or closeProgressDlg have any effect; both do nothing while no dialog exists, and
 * a later init replaces the stored dialog.
 */
package cn.ixleria.util;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import cn.ixleria.R;

public class InternetProgressWindow {
	private static Dialog mDlg;

	public static void initProgressDlg(Activity theActivity,int themeResId, int layoutID) {
		mDlg = new Dialog(theActivity, themeResId);
		mDlg.setContentView(layoutID);
		Window dlgWindow = mDlg.getWindow();

		// 为获取屏幕宽、高
		WindowManager.LayoutParams params = dlgWindow.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		theActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int cxScreen = dm.widthPixels;
		int cyScreen = dm.heightPixels;

		int mHeight = (int) theActivity.getResources().getDimension(
				R.dimen.loginingdlg_height);

		int mLRMargin = (int) theActivity.getResources().getDimension(
				R.dimen.loginingdlg_lr_margin);
		int mTBMargin = (int) theActivity.getResources().getDimension(
				R.dimen.loginingdlg_top_margin);

		// Example: screen height 1920, dialog height 200 and top margin 50 give -(1720)/2 + 50 =
		// -810.
		params.y = -(cyScreen - mHeight) / 2 + mTBMargin;

		params.width = cxScreen;
		params.height = mHeight;

		mDlg.setCanceledOnTouchOutside(true);
	}

	public static void showProgressDlg() {
		if(mDlg != null)
			mDlg.show();
	}

	public static void closeProgressDlg() {
		if (mDlg != null && mDlg.isShowing())
			mDlg.dismiss();
	}

}
