/*
 * Shows a splash image while a one-second fade from 30% to full opacity plays, then routes the
 * user by saved login state. When the fade ends, the session id from default preferences is used
 * as a key into the SESSIONDB preferences file to find the saved login date. A date no more than
 * 30 days old opens FirstPageAfterLoginActivity; a missing or older date opens LoginActivity.
 */
package cn.ixleria.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import cn.ixleria.R;
import cn.ixleria.util.GetPositionByGaoDeMap;
import cn.ixleria.util.PictureUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Splash extends Activity {

	private ImageView mImageView;		//开启界面显示的图片
	BitmapDrawable scaledDrawable = null;
	/**
	 * Name of the private preferences file that maps a session id to its login date in yyyy-MM-dd
	 * form.
	 */
	public static final String SESSIONDB="privacycloud.sessiondb";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * 注意：需要先开启高德地图定位，获取位置供登录时使用
		 */
		new GetPositionByGaoDeMap(getApplicationContext());

		View view = getLayoutInflater().inflate(R.layout.activity_splash, null);
		AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
		animation.setDuration(1000);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override	
			public void onAnimationEnd(Animation animation) {
				/**
				 * 检索记住的登录状态，登录未过期则直接到首页，过期则先进入登录界面
				 */
				confirmLogin();
			}
		});

		// Navigation is driven from onAnimationEnd, so the next screen opens only after the fade
		// completes.
		view.setAnimation(animation);
		setContentView(view);

		mImageView = (ImageView) findViewById(R.id.iv_splash);
		scaledDrawable = PictureUtils.getScaledDrawable(this,
				R.drawable.img_splash);

		if (scaledDrawable != null) {
			Bitmap bm = scaledDrawable.getBitmap();
			mImageView.setImageBitmap(bm);
		}
	}
	private void confirmLogin() {
		String sessionId=PreferenceManager.getDefaultSharedPreferences(Splash.this).getString("SESSIONID", "");
		String firtLoginDate=getSharedPreferences(SESSIONDB, MODE_PRIVATE).getString(sessionId, "");
		if(!firtLoginDate.equals("")){
			SimpleDateFormat  df =  new SimpleDateFormat("yyyy-MM-dd" ); 
			try { 
				// Today is formatted and parsed back so both values are midnight-based days. A
				// date stored 31 days ago gives 31 > 30 and goes to login, while one stored
				// exactly 30 days ago still counts as valid.
				long old = df.parse(firtLoginDate).getTime();  
				long now =  df.parse(df.format(new Date())).getTime(); 
				int dats=(int)((now-old)/(1000*3600*24));
				if(dats>30){	//30天免登录，超过30天后需重新登录
					//登录已过期
					skip();
				}else{
					//登录有效直接进入首页
					Intent intent = new Intent(Splash.this,FirstPageAfterLoginActivity.class);
					startActivity(intent);
					finish();
				}
			} catch ( ParseException e) {  
				e.printStackTrace();  
			}
		}else{
			skip();
		}
	}
	//销毁界面时，回收图片资源
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check guards against mImageView never having been assigned.
		if (mImageView != null) {
			// 回收底层
			PictureUtils.cleanImageView(mImageView);
		}
	}

	private void skip() {
		Intent intent = new Intent(Splash.this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
}
