/*
 * Drives the login screen. onCreate wires the views and click handlers and refills the account
 * fields from the "privacycloud.sessiondb" preferences. enter() checks the network and the input,
 * appends the credentials to ServerURL.loginURL and starts LoginTask. LoginTask runs logining()
 * off the UI thread, and logining() sends the request through the httpsHelper field with a
 * LOCATION cookie. onPostExecute turns the response text into a toast or into the success path,
 * which reads that same httpsHelper to store cookies; on an account's first login it also inserts
 * four root folders before opening FirstPageAfterLoginActivity.
 */
package cn.ixleria.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixleria.R;
import cn.ixleria.bean.Folder;
import cn.ixleria.config.ServerURL;
import cn.ixleria.control.database.DBManager;
import cn.ixleria.util.CommonUtils;
import cn.ixleria.util.HttpsHelper;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 登陆窗口 <br>
 * <br>
 * 此窗口主要显示的是所有的登陆相关，如普通登陆，微信登陆，微博登陆等，目前只实现了普通登陆
 */
public class LoginActivity extends Activity {
    /**
     * 微信登陆回调时的uuid
     */
    public static String uuid;
    // controls
    /** 用户账号编辑项 */
    private EditText accountEditText;
    /** 用户密码编辑项 */
    private EditText passwordEditText;
    /** 控制密码明文密文状态的按钮 */
    private Button changePasswordStyle;
    /** 注册标签 */
    private TextView mRegisterTextView;
    /** 忘记密码标签 */
    private TextView mForgetPasswordTextView;
    /** 第三方微信登陆按钮 */
    private LinearLayout mSanfangLoginWeixin;
    /** 第三方微博登陆按钮 */
    private LinearLayout mSanfangLoginWeibo;
    /**
     * Set by enter() on each press and read again in onPostExecute for the saved username and the
     * per-account first-run key, so it holds the text from the latest press.
     */
    private String accountName;
    /**
     * Unlike accountName it is not trimmed, so leading or trailing spaces are sent as part of the
     * password.
     */
    private String password;
    /** 用户所在地 */
    public String location = null;
	/** 登录等待时 弹出提示框 */
	private Dialog mLoginingDlg;
	
	/** 微信api */
	private IWXAPI api;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        passwordEditText = (EditText) findViewById(R.id.account_password);
        changePasswordStyle = (Button) findViewById(R.id.changePasswordStyle);
        accountEditText = (EditText) findViewById(R.id.account_account);
        mRegisterTextView = (TextView) findViewById(R.id.tv_register);
        mForgetPasswordTextView = (TextView) findViewById(R.id.tv_forget_password);
        // 初始化第三方登陆
        mSanfangLoginWeixin = (LinearLayout) findViewById(R.id.activity_login_ll_sanfang_login_weixin);
        mSanfangLoginWeibo = (LinearLayout) findViewById(R.id.activity_login_ll_sanfang_login_weibo);

        // 每次登陆的时候自动填上
        SharedPreferences sp = getSharedPreferences(
                "privacycloud.sessiondb", MODE_PRIVATE);
        // After a successful login "userpwd" is removed from this store, so from then on only the
        // username is refilled unless that key is written again.
        accountEditText.setText(sp.getString("username", ""));
        passwordEditText.setText(sp.getString("userpwd", ""));
		// Holds an empty string when no address is saved; logining sends it as the LOCATION
		// cookie.
		location = PreferenceManager.getDefaultSharedPreferences(this).getString("address", "");
		
		// 初始化登陆等待Dialog
		initLoginingDlg();

        mRegisterTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this,
                        RegisterActivity.class));
            }
        });

        mForgetPasswordTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,
                        FindPasswordActivity.class);
                startActivity(intent);
            }
        });

        mSanfangLoginWeixin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new API object is created on every tap and replaces the one in the api field.
                api = WXAPIFactory.createWXAPI(LoginActivity.this,
                        "YOUR_WECHAT_APP_ID");
                api.registerApp("YOUR_WECHAT_APP_ID");

                if (!api.isWXAppInstalled()) {
                    Toast.makeText(LoginActivity.this, "未安装微信客户端，请先下载", Toast.LENGTH_LONG)
                            .show();
                } else {
                    // send oauth request
                    LoginActivity.uuid = UUID.randomUUID().toString();
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = LoginActivity.uuid;
                    api.sendReq(req);

                    // The activity finishes at once, so this instance does not wait for the
                    // authorization result.
                    LoginActivity.this.finish();
                }
            }
        });

        mSanfangLoginWeibo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toast.makeText(LoginActivity.this,
                        R.string.tips_developing, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 接受登陆按钮发出的数据，开启子线程进行网络登陆
     */
	public void enter(View view) {
        accountName = accountEditText.getText().toString().trim();
        password = passwordEditText.getText().toString();

		// 检测网络状况，是否开启网络权限，是否有网络连接
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// Both conditions must hold: background data must be enabled and there must be an active
		// network.
		boolean isNetwordAvailable = cm.getBackgroundDataSetting()
				&& cm.getActiveNetworkInfo() != null;
		if (!isNetwordAvailable) {
			Toast.makeText(this, "请检查网络连接", Toast.LENGTH_LONG).show();
			return;
		}

		String loginUrl = ServerURL.loginURL;
		// The account is trimmed but the password is not, so an account of only spaces is rejected
		// while a password of only spaces is accepted.
		if (!accountName.equals("") && !password.equals("")) {
			// 弹出登陆等待转圈dlg
			showLoginingDlg();
			try {
				// Nothing is inserted before "username=", so the base URL must already end with
				// its separator. For example, account "a b" and password "p&q" append
				// "username=a+b&password=p%26q".
				loginUrl += "username=" + URLEncoder.encode(accountName, "UTF-8") + "&";
				loginUrl += "password=" + URLEncoder.encode(password, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 总是可用
				throw new IllegalStateException(e);
			}
			new LoginTask().execute(loginUrl);
		} else {
			Toast.makeText(this, "用户名或密码不能为空", Toast.LENGTH_LONG).show();
		}
	}

    /**
     * 改变密码编辑窗口输入类型的方法
     */
	public void changePasswordStyleMethod(View view) {
        String changePasswordStyletext = changePasswordStyle.getText()
                .toString();
        // The button's label is the only record of the state. Any text other than "密文", including
        // the layout's initial text, switches the field to hidden input.
        if (changePasswordStyletext.equals("密文")) {
            changePasswordStyle.setText("明文");
            passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            changePasswordStyle.setText("密文");
            passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Puts the cursor after the last character so that typing continues at the end after the
        // input type changes.
        Editable etable = passwordEditText.getText();
        Selection.setSelection(etable, etable.length());
    }
	
	/**
	 * 初始化登陆等待进度条Dialog，设置长宽
	 */
	private void initLoginingDlg() {
		mLoginingDlg = new Dialog(this, R.style.loginingDlg);
		mLoginingDlg.setContentView(R.layout.logining_dlg);
		
		Window window = mLoginingDlg.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int cxScreen = dm.widthPixels;
		int cyScreen = dm.heightPixels;
		int height = (int) getResources().getDimension(R.dimen.loginingdlg_height);
		int lrMargin = (int) getResources().getDimension(R.dimen.loginingdlg_lr_margin);
		int topMargin = (int) getResources().getDimension(R.dimen.loginingdlg_top_margin);
		
		// Example: screen height 1920, dialog height 300 and top margin 100 give -1620/2+100 =
		// -710. Relative to a centered window this raises the top edge to the screen top, then
		// lowers it by topMargin.
		params.y = -(cyScreen - height) / 2 + topMargin;
		params.width = cxScreen;
		params.height = height;
		// A touch outside only dismisses the dialog; the LoginTask keeps running and still handles
		// its result.
		mLoginingDlg.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * 显示登陆等待框
	 */
	private void showLoginingDlg() {
		if (mLoginingDlg != null) {
			mLoginingDlg.show();
		}
	}
	
	/**
	 * 关闭登陆等待框
	 */
	private void closeLoginingDlg() {
		// The isShowing check turns the call into a no-op when the dialog was already dismissed by
		// an outside touch.
		if (mLoginingDlg != null && mLoginingDlg.isShowing()) {
			mLoginingDlg.dismiss();
		}
	}

	/**
	 * Replaced on each logining call. onPostExecute stores cookies from it, so it must hold the
	 * helper from the request that just finished.
	 */
	private HttpsHelper httpsHelper;

	/**
	 * 尝试连接网络获得登陆反馈信息
	 * 
	 * @param loginUrl
	 *            登陆URL地址
	 * @return 登陆反馈信息
	 */
	public String logining(String loginUrl) {
		// Stays "" on the two security exceptions; onPostExecute then falls through to the generic
		// error toast.
		String response = "";

		// The progress callback is empty because only the final response text is used.
		httpsHelper = new HttpsHelper(new HttpsHelper.ProgressListener() {
			@Override
			public void transferred(double num) {
			}
		});

		try {
			httpsHelper.prepareHttpsConnection(loginUrl);
			// With no saved address the cookie is "LOCATION=" with an empty value.
			String cookies = "LOCATION=" + location;
			httpsHelper.setCookies(cookies);
			response = httpsHelper.connect();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (ConnectException e) {
			// ConnectException is a subclass of IOException and must be caught before it; both
			// produce the "IOException" marker that onPostExecute checks.
			e.printStackTrace();
			response = "IOException";
		} catch (IOException e) {
			e.printStackTrace();
			response = "IOException";
		}
		return response;
	}
    
	/**
	 * 异步任务：登陆过程
	 */
	private class LoginTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Returned unchanged if logining throws; it matches no success or error string, so the
			// user sees the generic error toast.
			String resultStr = "login failed";
			try {
				String loginUrl = params[0];
				resultStr = logining(loginUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String result) {
			closeLoginingDlg();
			if ("IOException".equals(result)) {
				Toast.makeText(LoginActivity.this, "网络异常", Toast.LENGTH_SHORT)
						.show();
			} else if (result.equals("login success")) {
				// 把sessionid和cookie都保存到本地
				httpsHelper.storeCookie(PreferenceManager
						.getDefaultSharedPreferences(LoginActivity.this));

				String sessionId = PreferenceManager
						.getDefaultSharedPreferences(LoginActivity.this)
						.getString("SESSIONID", "");

				/**
				 * 通过登陆时给SharedPreferences存储需要使用的值，一般在其他地方需要调用到
				 */
				SharedPreferences sp = getSharedPreferences(
						"privacycloud.sessiondb", MODE_PRIVATE);
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
				String loginFirstDate = df.format(new Date()); // new Date()为获取当前系统时间
				// The login day, formatted as yyyy-MM-dd, is stored under the session id as its
				// key; each put is committed separately.
				sp.edit().putString(sessionId, loginFirstDate).commit();
				sp.edit().putString("username", accountName).commit();
				// Removing the saved password means the next onCreate refills only the username.
				sp.edit().remove("userpwd").commit();

				// 判断该账号是否是第一次登录，是的话就创建四个文件夹插入到数据库表中
				SharedPreferences isFirstRunsettings = PreferenceManager
						.getDefaultSharedPreferences(LoginActivity.this);
				// The key is "isFirstRun" plus the account name and defaults to true, so any
				// account not seen before on this device counts as a first login.
				boolean isFirstRun = isFirstRunsettings.getBoolean(
						"isFirstRun" + accountName, true);
				SharedPreferences.Editor editor = isFirstRunsettings.edit();

				if (isFirstRun) {
					Log.d("debug", "第一次运行");
					// The flag is committed before the folders are inserted, so if an insert fails
					// the folders are not attempted again on the next login.
					editor.putBoolean("isFirstRun" + accountName, false);
					editor.commit();
					// All four folders share isRoot 1 and fatherId -111 and differ only in name;
					// they are inserted in the order other, video, music, image.
					Folder folderImage = new Folder();
					folderImage.setFolderName("我的图片");
					folderImage.setCreatedTime(CommonUtils.getCurrentTime());
					folderImage.setIsRoot(1);
					folderImage.setFatherId(-111);

					Folder folderVedio = new Folder();
					folderVedio.setFolderName("我的视频");
					folderVedio.setCreatedTime(CommonUtils.getCurrentTime());
					folderVedio.setIsRoot(1);
					folderVedio.setFatherId(-111);

					Folder folderMusic = new Folder();
					folderMusic.setFolderName("我的音乐");
					folderMusic.setCreatedTime(CommonUtils.getCurrentTime());
					folderMusic.setIsRoot(1);
					folderMusic.setFatherId(-111);

					Folder folderOther = new Folder();
					folderOther.setFolderName("其他");
					folderOther.setCreatedTime(CommonUtils.getCurrentTime());
					folderOther.setIsRoot(1);
					folderOther.setFatherId(-111);

					// The database is opened for the id that CommonUtils derives for this user, so
					// the folders go into that user's store.
					String userId = CommonUtils
							.getUserUniqueId(LoginActivity.this);
					DBManager dbManager = new DBManager(LoginActivity.this,
							userId);
					dbManager.insertFolder(folderOther);
					dbManager.insertFolder(folderVedio);
					dbManager.insertFolder(folderMusic);
					dbManager.insertFolder(folderImage);
				} else {
					Log.d("debug", "不是第一次运行");
				}

				Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT)
						.show();

				Intent intent = new Intent(LoginActivity.this,
						FirstPageAfterLoginActivity.class);
				startActivity(intent);
				// Finishing removes the login screen, so Back from the next screen does not return
				// here.
				LoginActivity.this.finish();
			} else if ("用户不存在".equals(result)) {
				Toast.makeText(LoginActivity.this,
						"该用户还没有注册，点击快速注册", Toast.LENGTH_LONG)
						.show();
			} else if ("密码输入错误".equals(result)) {
				Toast.makeText(LoginActivity.this, "用户名或密码错误",
						Toast.LENGTH_LONG).show();
			} else {
				// Covers "login failed", the empty response from the security exceptions, and any
				// unrecognised server reply.
				Toast.makeText(LoginActivity.this, "登录异常，请稍后再试",
						Toast.LENGTH_LONG).show();
			}
		}
	}
    
}
