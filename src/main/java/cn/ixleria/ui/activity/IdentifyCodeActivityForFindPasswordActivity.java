/*
 * Screen for the second step of a password reset. It shows the phone number passed in by the
 * launching screen, checks the two new-password fields and the six-character verification code,
 * and sends them to the server as a step=2 request. A 60-second countdown starts on creation and
 * again each time the resend button is tapped, and that tap also sends a step=1 request for a new
 * code. Both requests run on AsyncTask threads, share the httpsHelper field, and send cookies
 * built from the saved JSESSIONID and the static location read in onCreate. On the success reply
 * it opens the success screen and finishes.
 */
package cn.ixleria.ui.activity;

import android.app.Activity;
import android.content.Intent;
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
import cn.ixleria.util.CommonUtils;
import cn.ixleria.util.HttpsHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

public class IdentifyCodeActivityForFindPasswordActivity extends Activity
{

	/**
	 * Set in onCreate from the "address" preference, or empty if it is absent, and read by both
	 * tasks to build the LOCATION cookie.
	 */
	public static String location = null;

	private TextView mtv_phonenum;

	private Button mbt_nextstep;
	private Button mbt_countdown;

	private LinearLayout mLL_back;
	
	private EditText met_identifycode;

	/**
	 * Started in init and restarted by the resend button; its callbacks switch the resend button
	 * between countdown text and clickable.
	 */
	private TimeCount time;
	
	/**
	 * Replaced by a new instance on every request in checking and reRequestIdentifycoding.
	 */
	private HttpsHelper httpsHelper;
	
	private String password_first;
	
	private String password_second;
	
	private String phoneNum;
	
	private EditText et_inputnewpassword;
	private EditText et_inputnewpassword_repeat;

	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		location = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("address", "");
		setContentView(R.layout.activity_identifycode_for_findpassword);

		// init calls findViewById, so the layout must be set first.
		init();
	}

	/**
	 * 此方法用来初始化对象
	 */
	private void init()
	{
		// 开启倒计时
		time = new TimeCount(60000, 1000);
		// The timer's callbacks arrive through the main-thread handler after onCreate returns, so
		// mbt_countdown is assigned before onTick uses it.
		time.start();

		et_inputnewpassword = (EditText)findViewById(R.id.et_inputnewpassword);
		et_inputnewpassword_repeat = (EditText)findViewById(R.id.et_inputnewpassword_repeat);
		met_identifycode = (EditText)findViewById(R.id.et_identifycode);
		mLL_back = (LinearLayout)findViewById(R.id.ll_back);
		mtv_phonenum = (TextView)findViewById(R.id.tv_phonenum);
		mbt_nextstep = (Button)findViewById(R.id.bt_identifycode_nextstep);
		mbt_countdown = (Button)findViewById(R.id.bt_countdown);

		mLL_back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				/**
				 * 点击返回事件时的响应事件
				 */
				onBackPressed();
			}
		});

		/**
		 * 为mtv_phonenum设置手机号码
		 */
		 phoneNum = getIntent().getStringExtra("phonenum");
		// Without the extra, no listeners are set on the next-step or resend buttons, so tapping
		// them does nothing.
		if (phoneNum != null)
		{
			// Needs at least 11 characters or substring throws; e.g. 12345678901 is shown as "+86
			// 123 4567 8901".
			String phoneNum_firstPart = phoneNum.substring(0, 3);
			String phoneNum_secondPart = phoneNum.substring(3, 7);
			String phoneNum_thirdPart = phoneNum.substring(7, 11);
					
			mtv_phonenum.setText("+86 " + phoneNum_firstPart + " "
					+ phoneNum_secondPart + " " + phoneNum_thirdPart);
			
			//点击下一步
			
			mbt_nextstep.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					//进行判断
					if(et_inputnewpassword!=null){
						password_first = et_inputnewpassword.getText().toString();
					}
					if(et_inputnewpassword_repeat!=null){
						password_second = et_inputnewpassword_repeat.getText().toString();
					}
					
					//为密码判断返回状态依次做出进一下操作
					//判断password_first
					if(password_first == null || password_first.equals("")){
						CommonUtils.Toast(IdentifyCodeActivityForFindPasswordActivity.this, "请输入正确的6-16位密码");
						return;
					}else if(password_first.length()<6 || password_first.length()>16){
						CommonUtils.Toast(IdentifyCodeActivityForFindPasswordActivity.this, "请输入正确的6-16位密码");
						return;
					}
					//判断password_second
					if(password_second == null || password_second.equals("")){
						CommonUtils.Toast(IdentifyCodeActivityForFindPasswordActivity.this, "请输入正确的6-16位密码");
						return;
					}else if(password_second.length()<6 || password_second.length()>16){
						CommonUtils.Toast(IdentifyCodeActivityForFindPasswordActivity.this, "请输入正确的6-16位密码");
						return;
					}
					//两次输入密码是否一致
					if(!password_first.equals(password_second)){
						CommonUtils.Toast(IdentifyCodeActivityForFindPasswordActivity.this, "两次输入的密码不一致");
						return;
					}
					//对验证码进行验证并发送消息给服务器
					String identifycode = met_identifycode.getText().toString().trim();
					if(identifycode == null)
					{
						Toast.makeText(IdentifyCodeActivityForFindPasswordActivity.this, "请输入手机验证码", Toast.LENGTH_SHORT).show();
					}else if(identifycode.length()!=6){
						Toast.makeText(IdentifyCodeActivityForFindPasswordActivity.this, "请输入正确的6位验证码", Toast.LENGTH_SHORT).show();
						return;
					}else {
						//开始发送信息
						String requestUrl = ServerURL.URIOfFindPasswordURL
								+ "?phone="
								+ phoneNum
								+ "&checkCode="
								+ identifycode
								+ "&step=2"
								+ "&newPassword="
								+ encodeParam(password_first)
								+ "&affirmNewPassword="
								+ encodeParam(password_second);
						// A new task is created per tap because an AsyncTask instance can execute
						// only once.
						new CheckTask().execute(requestUrl);
					}
				}
			});
			
			//获取验证码相关
			mbt_countdown.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					
					/**
					 * 点击“重发验证码”或“获取验证码”后，Button清零并重新显示
					 */
					time.start();
					
					/**
					 * 使用AsyncTask请求服务器重新发送验证码到当前手机
					 */
					
					String reRequestUrl = ServerURL.URIOfFindPasswordURL
							+ "?phone=" + phoneNum
							+ "&step=1";
					// The reply to this request is discarded by ReIdentifycodeTask.onPostExecute.
					new ReIdentifycodeTask().execute(reRequestUrl);
				}
			}); 
			
		}
	}

	/**
	 * 对URL参数进行编码，编码失败时返回原值
	 */
	private static String encodeParam(String value)
	{
		try
		{
			// Encoding keeps special characters from splitting the query; e.g. "a&b c" becomes
			// "a%26b+c".
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			return value;
		}
	}
	
	/**
	 * 根据手机号码、新密码和输入的验证码向服务器发送信息，并根据返回的信息做出操作
	 */
	private class CheckTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// If checking throws an unchecked exception this default is returned, and it matches
			// no branch in onPostExecute, so nothing is shown.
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
			// The reply body is compared exactly, with no trimming, against the server's success
			// text.
			if ("修改密码成功".equals(result)) {
				Intent intent = new Intent(IdentifyCodeActivityForFindPasswordActivity.this, ChangePasswordSuccessActivity.class);
				intent.putExtra("phonenum", phoneNum);
				startActivity(intent);
				finish();
			}
			// This chain still runs after the success branch, but the success text matches neither
			// condition.
			if ("验证码输入错误".equals(result)) {
				Toast.makeText(IdentifyCodeActivityForFindPasswordActivity.this,
						"验证码输入错误", Toast.LENGTH_SHORT).show();
			} else if ("IOException".equals(result) || "验证码已失效".equals(result)) {
				Toast.makeText(IdentifyCodeActivityForFindPasswordActivity.this,
						"网络异常，点击重新获取验证", Toast.LENGTH_SHORT).show();
			}
		}

		public String checking(String checkUrl) {
			String response = "";
			httpsHelper = new HttpsHelper(
					new HttpsHelper.ProgressListener() {

						@Override
						public void transferred(double num) {
						}
					});

			try {
				httpsHelper.prepareHttpsConnection(checkUrl);
				// The cookie header joins both values; e.g. location "X" and session "abc" give
				// "LOCATION=X;JSESSIONID=abc".
				String jsessionid = PreferenceManager
						.getDefaultSharedPreferences(
								IdentifyCodeActivityForFindPasswordActivity.this)
						.getString("JSESSIONID", "");
				// 向服务器传入cookie，存储自己设定地址
				String locationCookies = "LOCATION="
						+ IdentifyCodeActivityForFindPasswordActivity.location
						+ ";";
				httpsHelper.setCookies(locationCookies + "JSESSIONID="
						+ jsessionid);
				response = httpsHelper.connect();
			} catch (KeyManagementException e) {
				// Key and algorithm failures leave response empty, which onPostExecute ignores.
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (ConnectException e) {
				e.printStackTrace();
				response = "IOException";
			} catch (IOException e) {
				e.printStackTrace();
				response = "IOException";
			}
			return response;
		}
	}
	
	/**
	 * 重新发送验证码
	 */
	private class ReIdentifycodeTask extends AsyncTask<String, Void, String>
	{

		@Override
		protected String doInBackground(String... params)
		{
			// An unchecked exception leaves this empty result, which is discarded anyway.
			String resultStr = "";
			try
			{
				String requestUrl = params[0];
				resultStr = reRequestIdentifycoding(requestUrl);
			} catch (Exception e)
			{
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String result)
		{

		}

		public String reRequestIdentifycoding(String requestUrl)
		{
			String response = "";
			httpsHelper = new HttpsHelper(new HttpsHelper.ProgressListener()
			{

				@Override
				public void transferred(double num)
				{
				}
			});

			try
			{
				httpsHelper.prepareHttpsConnection(requestUrl);
				String jsessionid = PreferenceManager
						.getDefaultSharedPreferences(IdentifyCodeActivityForFindPasswordActivity.this)
						.getString("JSESSIONID", "");
				// 向服务器传入cookie，存储自己设定地址
				String locationCookies = "LOCATION="
						+ IdentifyCodeActivityForFindPasswordActivity.location + ";";
				httpsHelper.setCookies(locationCookies + "JSESSIONID="
						+ jsessionid);
				response = httpsHelper.connect();
			} catch (KeyManagementException e)
			{
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e)
			{
				e.printStackTrace();
			} catch (ConnectException e)
			{
				// Unlike in CheckTask, a connect failure here leaves response empty rather than
				// setting the marker.
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
				response = "IOException";
			}
			return response;
		}
	}

	/**
	 * 功 能： 自定义倒计时，按秒显示剩余时间。
	 */
	private class TimeCount extends CountDownTimer
	{

		public TimeCount(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish()
		{
			// Runs once the 60 seconds run out, turning the button into a clickable resend button.
			mbt_countdown.setText("重发验证码");
			mbt_countdown.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			// Integer division floors the seconds; e.g. 59,999 ms left shows "59S".
			mbt_countdown.setClickable(false);
			mbt_countdown.setText(millisUntilFinished / 1000 + "S");
		}
	}
}
