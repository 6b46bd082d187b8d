/*
 * Verification-code screen for registration: it shows the number passed in, waits 60 seconds
 * before a code can be re-requested, and sends the entered code to the registration endpoint.
 * CheckTask sends the six-character code as step 2; on the success reply it opens the
 * registration-success screen and finishes. ReIdentifycodeTask repeats step 1 with the number and
 * encoded password and ignores the reply. Both tasks send the LOCATION cookie from the saved
 * "address" preference and the JSESSIONID kept in default preferences. The TimeCount timer drives
 * the resend button's text and whether it can be clicked.
 */
package cn.ixleria.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixleria.R;
import cn.ixleria.config.ServerURL;
import cn.ixleria.util.HttpsHelper;

import java.io.IOException;
import java.net.ConnectException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

public class IdentifyCodeActivity extends Activity {
	private String phoneNum;
	private String password;
	private EditText met_identifycode;
	private TextView mtv_phonenum;//提示用户手机号码
	/**
	 * Static, so every instance shares it; each onCreate overwrites it with the current
	 * preference.
	 */
	public static String location = null;	
	private LinearLayout mLL_back;
	private Button mbt_nextstep,mbt_countdown;
	private HttpsHelper httpsHelper;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);	
		location = settings.getString("address", "");
		setContentView(R.layout.activity_identifycode);
		
		init();
	}
	
	private void init() {
		//记录按钮剩余时间
		time = new TimeCount(60000, 1000);
		time.start();
		met_identifycode = (EditText) findViewById(R.id.et_identifycode);
		mLL_back = (LinearLayout) findViewById(R.id.ll_back);
		mtv_phonenum = (TextView)findViewById(R.id.tv_phonenum);
		mbt_nextstep = (Button)findViewById(R.id.bt_identifycode_nextstep);
		mbt_countdown = (Button)findViewById(R.id.bt_countdown);
		mLL_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(IdentifyCodeActivity.this,LoginActivity.class));
				IdentifyCodeActivity.this.finish();
			}
		});
		
		Intent intent = getIntent();
		phoneNum = intent.getStringExtra("phonenum");
		password = intent.getStringExtra("password");
		// Without a number no click listeners are attached, so neither button sends anything.
		if(phoneNum!=null){
			// 将手机号码的格式进行处理
			String phoneNum_firstPart = phoneNum.substring(0, 3);
			// Needs at least 11 characters; "13812345678" is shown as "+86 138 1234 5678".
			String phoneNum_secondPart = phoneNum.substring(3, 7);
			String phoneNum_thirdPart = phoneNum.substring(7, 11);
			//设置显示手机号码
			mtv_phonenum.setText("+86" + " "
					+ phoneNum_firstPart + " " + phoneNum_secondPart
					+ " " + phoneNum_thirdPart);
			mbt_nextstep.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// After trim an empty entry has length 0, so it gets the six-digit prompt.
					String identifycode = met_identifycode.getText().toString().trim();
					if(identifycode==null){
						//提示用户输入验证码
						Toast.makeText(IdentifyCodeActivity.this, "请输入手机验证码", Toast.LENGTH_SHORT).show();
					}else if(identifycode.length()!=6){
						//提示用户输入正确的6位验证码
						Toast.makeText(IdentifyCodeActivity.this, "请输入正确的6位验证码", Toast.LENGTH_SHORT).show();
					}else {
						//提交验证码，进行匹配，若正确，则注册成功
						
						String requestUrl = ServerURL.registerURL+"?checkcode="+identifycode+"&step=2";
						// The number is not in this URL; checking sends the stored JSESSIONID
						// cookie along with the code.
						new CheckTask().execute(requestUrl);
					}
				}
			});
			//重新获取验证码
			mbt_countdown.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//重新开始计算时间
					time.start();
					// Calling start() again resets the countdown to 60 s, and its first tick makes
					// the button unclickable again; the password goes through
					// RegisterActivity.encodeParam before it enters the query.
					String reRequestUrl = ServerURL.registerURL+"?phone="+phoneNum+"&password="+RegisterActivity.encodeParam(password)+"&step=1";
					new ReIdentifycodeTask().execute(reRequestUrl);
				}
			});
		}
		
	}
	
	//验证验证码
	private class CheckTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Returned when checking throws anything unchecked; it matches no branch below, so
			// nothing is shown.
			String resultStr = "check failed";
			try {
				String checkUrl = params[0];
				resultStr = checking(checkUrl);	
			} catch (Exception e) {

			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String result) {

			// On success the number is passed to RegisterSuccessActivity and this screen finishes.
			if ("register step 2 success".equals(result)) {
				Intent i = new Intent(IdentifyCodeActivity.this,RegisterSuccessActivity.class);
				i.putExtra("phonenum", phoneNum);
				startActivity(i);
				IdentifyCodeActivity.this.finish();
			}
			// Replies other than success, wrong code or "IOException", including the empty string
			// left by security-setup failures, produce no feedback.
			if ("验证码输入错误".equals(result)) {
				Toast.makeText(IdentifyCodeActivity.this, "验证码输入错误", Toast.LENGTH_SHORT).show();
			}else if("IOException".equals(result)){
				Toast.makeText(IdentifyCodeActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		}
		public String checking(String checkUrl) {

			String response = "";
			// Each request assigns a new helper to the shared field, with an empty progress
			// callback.
			httpsHelper = new HttpsHelper(new HttpsHelper.ProgressListener() {	
				@Override
				public void transferred(double num) {				
				
				}
			});
			try {				
				httpsHelper.prepareHttpsConnection(checkUrl);
				
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(IdentifyCodeActivity.this);
				String jsessionid = settings.getString("JSESSIONID", "");
				String locationCookies = "LOCATION="+location+";";
				// The cookie value has the form "LOCATION=<address>;JSESSIONID=<id>"; either part
				// is empty when its preference is unset.
				httpsHelper.setCookies(locationCookies+"JSESSIONID="+jsessionid);
				response = httpsHelper.connect();
			} catch (KeyManagementException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (ConnectException e) { // 连接异常
				e.printStackTrace();
				response = "IOException";
			} catch (IOException e) {
				e.printStackTrace();
				response = "IOException";
			}
			return response;
		}

	}
	//重新获取验证码类
	private class ReIdentifycodeTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String resultStr = "";
			try {
				String registerUrl = params[0];
				resultStr = reRequestIdentifycoding(registerUrl);	
			} catch (Exception e) {

			}
			return resultStr;
		}

		/**
		 * The resend reply is not examined; the restarted countdown is the only feedback.
		 */
		@Override
		protected void onPostExecute(String result) {

			
			
		}

		public String reRequestIdentifycoding(String requestUrl) {

			String response = "";
			httpsHelper = new HttpsHelper(new HttpsHelper.ProgressListener() {	
				@Override
				public void transferred(double num) {				
				
				}
			});
			try {				
				httpsHelper.prepareHttpsConnection(requestUrl);
				
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(IdentifyCodeActivity.this);
				String jsessionid = settings.getString("JSESSIONID", "");
				String locationCookies = "LOCATION="+location+";";
				httpsHelper.setCookies(locationCookies+"JSESSIONID="+jsessionid);
				response = httpsHelper.connect();
			} catch (KeyManagementException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (ConnectException e) { // 连接异常
				// Here a ConnectException leaves the response empty rather than "IOException";
				// onPostExecute ignores the result, so nothing visible changes.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				response = "IOException";
			}
			return response;
		}
	}
	
	/* 定义一个倒计时的内部类 */
	private TimeCount time;
	/**
	 * Locks the resend button while it counts and unlocks it at the end; its callbacks touch views
	 * directly and run on the main thread, where init creates it.
	 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Re-enables the button so its listener can request a new code.
			mbt_countdown.setText("重发验证码");
			mbt_countdown.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished){// 计时过程显示
			mbt_countdown.setClickable(false);
			// Integer division truncates, so 59400 ms left shows "59S".
			mbt_countdown.setText(millisUntilFinished/1000+"S");
		}
	}
}
