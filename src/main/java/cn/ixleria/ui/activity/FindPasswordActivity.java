/*
 * Validates a mobile number and asks the server to start password recovery for it. The submit
 * listener checks the number against an 11-character pattern and runs FindPasswordTask with a
 * step=1 URL. The task's background step sends the request with a LOCATION cookie taken from the
 * saved "address" preference. Its post-execute step turns the reply text into a toast or, on
 * success, stores the connection's cookies and opens the code-entry screen with the number. The
 * HttpsHelper field is assigned in the background step and read in onPostExecute, which runs only
 * after that step.
 */
package cn.ixleria.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.ixleria.R;
import cn.ixleria.config.ServerURL;
import cn.ixleria.util.CommonUtils;
import cn.ixleria.util.HttpsHelper;
import cn.ixleria.util.InternetProgressWindow;

import java.io.IOException;
import java.net.ConnectException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindPasswordActivity extends Activity {
	public String location = null;
	private Button btn_submit;
	private EditText mET_Phonenum;
	private LinearLayout ll_btn_back;
	private String mPhoneNum;
	HttpsHelper httpsHelper;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Read before the layout is set, so the value is ready before any click can start a
		// request; an unset preference gives an empty LOCATION cookie value.
		location = settings.getString("address", "");
		setContentView(R.layout.activity_findpassword);
		init();
	}

	private void init() {
		ll_btn_back = (LinearLayout) findViewById(R.id.ll_activity_findpassword_back);
		btn_submit = (Button) findViewById(R.id.btn_activity_findpassword_submit);
		mET_Phonenum = (EditText) findViewById(R.id.et_activity_findpassword_phonenum);
		ll_btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FindPasswordActivity.this.onBackPressed();				
			}
		});
		
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mET_Phonenum==null){
					CommonUtils.Toast(FindPasswordActivity.this,"手机号码不能为空");
				}else if(mET_Phonenum==null){
					CommonUtils.Toast(FindPasswordActivity.this,"密码不能为空");
				}else{
					mPhoneNum = mET_Phonenum.getText().toString().trim();
					// Accepts exactly 11 characters: a leading 1, one character from the class,
					// then nine digits, so "13812345678" passes and the 10-digit "1381234567"
					// fails.
					Pattern p = Pattern.compile("^1[3|4|5|7|8][0-9]\\d{8}$");
					Matcher m = p.matcher(mPhoneNum);
					if (!m.matches()) {
						CommonUtils.Toast(FindPasswordActivity.this, "手机号码格式不正确");
					}else{
						
						// step=1 marks the first recovery request; mPhoneNum stays in the field so
						// onPostExecute can pass it to the next screen.
						String requestUrl = ServerURL.URIOfFindPasswordURL+"?phone="+mPhoneNum+"&step=1";
						new  FindPasswordTask().execute(requestUrl);
					}
				}
			}
		});
	}

	private class FindPasswordTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Returned if findingPassword throws anything unchecked; it matches none of the
			// onPostExecute branches, so the user sees nothing.
			String resultStr = "findpassword failed";
			try {
				String findPasswordUrl = params[0];
				resultStr = findingPassword(findPasswordUrl);	
			} catch (Exception e) {

			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String result) {

			// Closed whatever the result, before the reply text is examined.
			InternetProgressWindow.closeProgressDlg();
			
			if("用户不存在".equals(result)){
				CommonUtils.Toast(FindPasswordActivity.this,"用户还没有注册");
			}else if("IOException".equals(result)||"验证码发送失败".equals(result)){
				CommonUtils.Toast(FindPasswordActivity.this,"网络异常，请稍后重试");
			}else if("找回密码第一次成功".equals(result)){
				// Runs only after doInBackground has assigned httpsHelper, so the cookies stored
				// come from the helper that made this request.
				httpsHelper.storeCookie(PreferenceManager.getDefaultSharedPreferences(FindPasswordActivity.this));
				
				Intent intent = new Intent(FindPasswordActivity.this,IdentifyCodeActivityForFindPasswordActivity.class);
				intent.putExtra("phonenum", mPhoneNum);
				startActivity(intent);
			}
		}

		public String findingPassword(String findPasswordUrl) {

			String response = "";
			// A fresh helper is built for each request, with an empty progress callback, and is
			// kept in the activity field for onPostExecute.
			httpsHelper = new HttpsHelper(new HttpsHelper.ProgressListener() {	
				@Override
				public void transferred(double num) {				
				
				}
			});
			try {				
				httpsHelper.prepareHttpsConnection(findPasswordUrl);	
				String cookies = "LOCATION=" + location;
				httpsHelper.setCookies(cookies);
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
}
