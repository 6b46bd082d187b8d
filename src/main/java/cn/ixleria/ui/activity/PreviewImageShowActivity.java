/*
 * Shows one picture from the file path in the intent extra, with its file name as the title, and
 * releases the image view in onStop. The view lookup and back handler are set up once in onCreate,
 * while the name and scaled bitmap are applied on every onResume.
 */
package cn.ixleria.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixleria.R;
import cn.ixleria.util.PictureUtils;

public class PreviewImageShowActivity extends Activity {
	public static String ORIGINALFILE_PATH = "com.cloud.ui.completeimageactivity.originalfile_path";
	private Context context;
	private LinearLayout mLLToleft;
	private ImageView mImageView;
	private TextView mTv;
	BitmapDrawable scaledDrawable = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_image_show);	
		context=this;
		
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reading the path here restores the image after onStop has cleared the view.
		String oFileUrl = getIntent().getStringExtra(ORIGINALFILE_PATH);
		if (!oFileUrl.equals("")) {
			// This takes the text after the last slash, so "/sdcard/pics/a.jpg" becomes "a.jpg".
			// With no slash, lastIndexOf returns -1 and the whole string is used.
			String fileName=oFileUrl.substring(oFileUrl.lastIndexOf("/")+1);//获取原始文件名显示
			mTv.setText(fileName);
			scaledDrawable = PictureUtils.getScaledDrawable(this, oFileUrl);
			if (scaledDrawable != null) {
				Bitmap bm = scaledDrawable.getBitmap();
				mImageView.setImageBitmap(bm);
			}
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		//界面回收，资源回收
		PictureUtils.cleanImageView(mImageView);
	}
	private void init() {
		mLLToleft = (LinearLayout) findViewById(R.id.ll_complete_show_to_left);
		mImageView = (ImageView) findViewById(R.id.iv_complete_show_image);
		mTv=(TextView)findViewById(R.id.tv_activity_complete_image_title);

		mLLToleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
