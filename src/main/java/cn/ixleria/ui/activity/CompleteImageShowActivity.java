/*
 * Shows one image file full screen, with its file name as the title, given the file path in the
 * ORIGINALFILE_PATH intent extra. The scaled image is loaded in onResume and released in onStop,
 * so each return to the screen loads it again.
 */
package cn.ixleria.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixleria.R;
import cn.ixleria.util.PictureUtils;

public class CompleteImageShowActivity extends Activity {

	/**
	 * Intent extra key for the image path; the caller puts the path under this key before starting
	 * the activity.
	 */
	public static String ORIGINALFILE_PATH = "com.cloud.ui.completeimageactivity.originalfile_path";//传入要看大图的文件路径
	
	//上下文
	private Context context;
	
	//控件
	private LinearLayout mLLToleft;
	private ImageView mImageView;
	private TextView mTv;
	
	//大缩略图（单纯显示用)
	BitmapDrawable scaledDrawable = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_image_show);
		context = this;
		init();
	}
	@Override
	protected void onResume() {
		super.onResume();
		//初始化图像
		String oFileUrl = getIntent().getStringExtra(ORIGINALFILE_PATH);
		if(oFileUrl != null && !oFileUrl.equals("")){
			// The title is the text after the last '/', so "/sdcard/a/b.jpg" gives "b.jpg"; with
			// no slash, lastIndexOf gives -1 and the whole path is used.
			mTv.setText(oFileUrl.substring(oFileUrl.lastIndexOf("/")+1));
			//获得图片
			scaledDrawable = PictureUtils.getScaledDrawable(this, oFileUrl);// 实现低内存消耗
			// A null result from scaling leaves the view as it was, with no error shown.
			if(scaledDrawable!=null){
				mImageView.setImageBitmap(scaledDrawable.getBitmap());// 显示图片
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Clearing on stop pairs with the load in onResume, freeing the bitmap memory while the
		// screen is hidden.
		if(mImageView!=null&&mImageView.getDrawable()!=null){
			PictureUtils.cleanImageView(mImageView);//释放图片占用的内存
		}
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		//初始化控件
		mLLToleft = (LinearLayout) findViewById(R.id.ll_complete_show_to_left);
		mImageView = (ImageView) findViewById(R.id.iv_complete_show_image);
		mTv = (TextView) findViewById(R.id.tv_activity_complete_image_title);
		
		//初始化监听器
		mLLToleft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
