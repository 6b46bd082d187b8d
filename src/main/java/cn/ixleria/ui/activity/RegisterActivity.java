/*
 * Runs the first registration step: it checks the user-agreement box, the phone number and the
 * password, then sends both to the server in the background. Checks run in a fixed order, and only
 * the first failure is reported as a toast. RegisterTask fetches the reply, sending the stored
 * location as a LOCATION cookie and saving the returned cookies into default preferences.
 * onPostExecute closes the progress dialog and either reports a known error or moves to
 * IdentifyCodeActivity carrying the phone and password.
 */
package cn.ixleria.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixleria.R;
import cn.ixleria.config.ServerURL;
import cn.ixleria.util.CommonUtils;
import cn.ixleria.util.HttpsHelper;
import cn.ixleria.util.InternetProgressWindow;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends Activity {

	private LinearLayout mLL_back;
	private String mPhoneNum;
	private String mPassword;
	private Button mbtn_register;
	private EditText mPhoneNumET;
	private EditText mPasswordET;
	private Button btChangePasswordStyle;	//密码显隐按钮
	private TextView tvOpenUserClause;	//查看用户条款
	private CheckBox cbUserclause;	//同意用户条款

	/**
	 * Read from the default preferences key "address" in onCreate, or "" if it is unset, and sent
	 * as the LOCATION cookie with the request.
	 */
	public String location=null;	//记录上次登录的地点

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//读取地址，用于在提交登录信息时放在cookie中
		location = PreferenceManager.getDefaultSharedPreferences(this).getString("address", "");
		setContentView(R.layout.activity_register);

		init();
	}

	private void init() {
		mPhoneNumET = (EditText) findViewById(R.id.et_phonenum);
		mPasswordET = (EditText) findViewById(R.id.et_password);
		btChangePasswordStyle = (Button)findViewById(R.id.bt_activity_register_changePasswordStyle);
		mLL_back = (LinearLayout) findViewById(R.id.ll_back);
		tvOpenUserClause = (TextView)findViewById(R.id.tv_open_userclause_activity_register);
		cbUserclause = (CheckBox)findViewById(R.id.cb_user_clause_select_activity_register);

		mLL_back.setOnClickListener(new View.OnClickListener() {
			//返回按钮监听事件
			@Override
			public void onClick(View v) {
				RegisterActivity.this.onBackPressed();
			}
		});
		mbtn_register=(Button) findViewById(R.id.btn_register);
		mbtn_register.setOnClickListener(new View.OnClickListener() {
			//注册事件
			@Override
			public void onClick(View v) {
				// 获取与验证输入的手机号
				if(!cbUserclause.isChecked()){
					CommonUtils.Toast(RegisterActivity.this, "请同意条款并勾选");
				}
				else if(mPhoneNumET==null){
					Toast.makeText(RegisterActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				} else if (mPasswordET == null) {
					Toast.makeText(RegisterActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					mPhoneNum = mPhoneNumET.getText().toString().trim();// 手机号码
					mPassword = mPasswordET.getText().toString();// 密码
					//对手机号码验证
					Pattern p = Pattern
							.compile("^1[3|4|5|7|8][0-9]\\d{8}$");
					// The number must be 11 digits: a 1, one of 3, 4, 5, 7 or 8, then nine more
					// digits. So 13812345678 matches and 12812345678 does not.
					Matcher m = p.matcher(mPhoneNum);
					// The password length check runs only after the phone matches, and accepts 6
					// to 16 characters inclusive.
					if (!m.matches()) {
						Toast.makeText(RegisterActivity.this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
					} else
						//密码位数不正确-六到十六位
						if(mPassword.length()<6||mPassword.length()>16){
							Toast.makeText(RegisterActivity.this, "密码位数不正确", Toast.LENGTH_SHORT).show();
						}
						else{

							/*
							 *  注册第一步：提交手机号与密码，
							 *  验证码的校验在IdentifyCodeActivity中完成
							 */
							String requestUrl = ServerURL.registerURL+"?phone="+encodeParam(mPhoneNum)+"&password="+encodeParam(mPassword)+"&step=1";
							//异步访问注册接口
							new RegisterTask().execute(requestUrl);
							// The dialog is opened after the task starts and is closed in
							// onPostExecute, whatever the result.
							InternetProgressWindow.initProgressDlg(RegisterActivity.this, R.style.loginingDlg, R.layout.registering_dlg);
							InternetProgressWindow.showProgressDlg();
						}
				}

			}
		});
		tvOpenUserClause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//	查看用户条款
				startActivity(new Intent(RegisterActivity.this, UserClauseActivity.class));
			}
		});
	}
	/**
	 * Percent-encodes with UTF-8, so "a b&c" becomes "a+b%26c". UTF-8 is a charset every Java
	 * platform must support, so the checked exception is rethrown unchecked.
	 */
	static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	/**
	 * 显示与隐藏密码文字
	 * @param view
	 */
	public void changePasswordStyleMethod(View view) {
		// The current button label is the only record of which mode is active; each click swaps
		// the label and the input type together.
		if (btChangePasswordStyle.getText().toString().equals("密文")) {
			btChangePasswordStyle.setText("明文");
			//显示密码
			mPasswordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			btChangePasswordStyle.setText("密文");
			//隐藏密码
			mPasswordET.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		//设置光标位于密码最尾
		Editable etable = mPasswordET.getText();
		// Moves the caret to the end of the existing text after the input type change.
		Selection.setSelection(etable, etable.length());
	}

	@SuppressWarnings("null")
	private class RegisterTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			// If registering throws, this default is returned. It matches no branch in
			// onPostExecute, so only the dialog closes.
			String resultStr = "register failed";
			try{
				String registerUrl=params[0];

				resultStr=registering(registerUrl);

			}catch(Exception e){				
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String result) {
			InternetProgressWindow.closeProgressDlg();
			// Results are compared with exact server reply strings; any other reply closes the
			// dialog and leaves the user on this screen.
			if("电话号码已经被注册".equals(result)){
				Toast.makeText(RegisterActivity.this, "该电话号码已经注册过了", Toast.LENGTH_SHORT).show();
			}
			else if("验证码发送失败".equals(result)){
				Toast.makeText(RegisterActivity.this, "验证码发送失败，请检查您输入的手机号", Toast.LENGTH_SHORT).show();
			}
			else if("IOException".equals(result)){
				Toast.makeText(RegisterActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			else if("register step 1 success".equals(result)){
				// The phone and password go forward for the verification-code step, and finishing
				// this activity keeps back navigation from returning to the form.
				Intent intent = new Intent(RegisterActivity.this, IdentifyCodeActivity.class);
				intent.putExtra("phonenum", mPhoneNum);
				intent.putExtra("password", mPassword);
				startActivity(intent);
				RegisterActivity.this.finish();
			}
		}

		//服务器注册验证信息
		public String registering(String registerUrl) {
			// The response stays "" after KeyManagementException or NoSuchAlgorithmException.
			// ConnectException and IOException both become "IOException", which onPostExecute
			// shows as a network error.
			String response = "";
			// 向服务器请求数据
			httpsHelper = new HttpsHelper(new HttpsHelper.ProgressListener() {
				public void transferred(double num) {
				}
			});
			try {
				// The steps run in this order: prepare the connection to the URL, attach the
				// LOCATION cookie, connect, then store the reply's cookies in the default
				// preferences.
				httpsHelper.prepareHttpsConnection(registerUrl);
				String cookies = "LOCATION=" + location;
				httpsHelper.setCookies(cookies);
				response = httpsHelper.connect();
				//获取Set-Cookie存入sp
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RegisterActivity.this);
				//将cookies存入sp
				httpsHelper.storeCookie(sp);
			} catch (KeyManagementException e) {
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
	//注册使用的helper
	private HttpsHelper httpsHelper;
}
