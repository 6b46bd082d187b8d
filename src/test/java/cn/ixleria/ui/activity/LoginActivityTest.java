/*
 * Drives the sign-in screens under Robolectric: password login and its error toasts, WeChat login,
 * registration with a texted code, and password reset. Each flow taps views and waits with
 * Host.until for the toast it expects. It follows started screens with Host.next or
 * Host.nextWhenStarted. Session state is read back from SESSIONID in the default preferences and
 * from the privacycloud.sessiondb preferences.
 */
package cn.ixleria.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import cn.ixleria.Host;
import cn.ixleria.R;
import cn.ixleria.control.database.DBManager;
import cn.ixleria.wxapi.WXEntryActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@Test
	public void eachRegisteredAccountLogsIn() throws Exception {
		// Two accounts are made first, so the checks below can show that one account's password
		// does not open the other.
		Host.signIn("13806000101", "first1");
		assertEquals(FirstPageAfterLoginActivity.class, Host.signIn("13806000102", "second2").getClass());
		// A fresh login screen. The toasts below come from, in order, an empty phone, an unknown
		// number, another account's password, and finally the right password.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("用户名或密码不能为空", login(login, "", "first1"));
		assertEquals("该用户还没有注册，点击快速注册", login(login, "13806000199", "first1"));
		assertEquals("用户名或密码错误", login(login, "13806000101", "second2"));
		// Tapping 密文 must switch the password field to visible text.
		tap(login, "密文");
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
				((EditText) login.findViewById(R.id.account_password)).getInputType());
		// The Weibo button only shows a toast and starts no login.
		login.findViewById(R.id.activity_login_ll_sanfang_login_weibo).performClick();
		assertEquals("功能开发中，敬请期待", ShadowToast.getTextOfLatestToast());
		assertEquals("登录成功", login(login, "13806000101", "first1"));
		assertEquals(FirstPageAfterLoginActivity.class, Host.next().getClass());
		// SESSIONID in the default preferences is a key into sessiondb, and its value there is
		// today's date as yyyy-MM-dd.
		String session = PreferenceManager.getDefaultSharedPreferences(Host.app()).getString("SESSIONID", "");
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), sessionDb().getString(session, ""));
		// Each account that signed in has the four default root folders (parent -111) in its own
		// database.
		assertEquals(4, new DBManager(Host.app(), "13806000101").getCursorOfFolders(1, -111).getCount());
		assertEquals(4, new DBManager(Host.app(), "13806000102").getCursorOfFolders(1, -111).getCount());
		// No password is kept under userpwd.
		assertFalse(sessionDb().contains("userpwd"));
	}

	@Test
	public void weChatSignsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With no com.tencent.mm package installed, the button only toasts. After the package is
		// installed, the ixleria.wechat.user property supplies the nickname that the session
		// stores, and the username becomes wx_ plus that name.
		login.findViewById(R.id.activity_login_ll_sanfang_login_weixin).performClick();
		assertEquals("未安装微信客户端，请先下载", ShadowToast.getTextOfLatestToast());
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		shadowOf(Host.app().getPackageManager()).installPackage(weChat);
		System.setProperty("ixleria.wechat.user", "小明");
		login.findViewById(R.id.activity_login_ll_sanfang_login_weixin).performClick();
		assertEquals(WXEntryActivity.class, Host.next().getClass());
		assertEquals(FirstPageAfterLoginActivity.class, Host.nextWhenStarted().getClass());
		assertEquals("小明", sessionDb().getString("nickname", ""));
		assertEquals("wx_小明", sessionDb().getString("username", ""));
	}

	@Test
	public void aNewPhoneRegistersWithTheTextedCode() throws Exception {
		// The register link opens the register screen, and its clause link loads the bundled asset
		// page.
		Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.tv_register).performClick();
		Activity a = Host.next();
		a.findViewById(R.id.tv_open_userclause_activity_register).performClick();
		WebView clause = (WebView) Host.next().findViewById(R.id.wv_userclause_activity_userclause);
		assertEquals("file:///android_asset/userclause.html", shadowOf(clause).getLastLoadedUrl());
		((EditText) a.findViewById(R.id.et_phonenum)).setText("13806000301");
		((EditText) a.findViewById(R.id.et_password)).setText("third#3");
		((CheckBox) a.findViewById(R.id.cb_user_clause_select_activity_register)).setChecked(true);
		a.findViewById(R.id.btn_register).performClick();
		a = Host.nextWhenStarted();
		assertEquals(IdentifyCodeActivity.class, a.getClass());
		((EditText) a.findViewById(R.id.et_identifycode)).setText(wrong(Host.sms("13806000301")));
		assertEquals("验证码输入错误", submit(a));
		// Sixty seconds of clock time pass before 重发验证码 is tapped. The server output count is
		// taken first, so the wait ends only on a new server line; after that, Host.sms gives the
		// code to enter.
		Host.idleFor(60000);
		final int printed = Host.serverOutput.size();
		tap(a, "重发验证码");
		Host.until(() -> Host.serverOutput.size() > printed);
		((EditText) a.findViewById(R.id.et_identifycode)).setText(Host.sms("13806000301"));
		a.findViewById(R.id.bt_identifycode_nextstep).performClick();
		a = Host.nextWhenStarted();
		assertEquals(RegisterSuccessActivity.class, a.getClass());
		// The number is shown grouped as +86 138 0600 0301.
		assertEquals("+86 138 0600 0301", Host.text(a.findViewById(R.id.tv_phonenum)).trim());
		// RegisterSuccessActivity must also start when its intent carries no phone number.
		Robolectric.buildActivity(RegisterSuccessActivity.class).setup(); // started with no phone number
		a.findViewById(R.id.ll_back).performClick();
		// Going back reaches a login screen, where the new account signs in with its password.
		assertEquals("登录成功", login(Host.next(), "13806000301", "third#3"));
	}

	@Test
	public void aForgottenPasswordIsReplaced() throws Exception {
		// Two accounts are made, and only the first has its password replaced. The second must
		// still log in with its own password at the end.
		Host.signIn("13806000401", "fourth4");
		Host.signIn("13806000402", "fifth5");
		Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.tv_forget_password).performClick();
		Activity a = Host.next();
		((EditText) a.findViewById(R.id.et_activity_findpassword_phonenum)).setText("13806000499");
		// The toast is reset so the wait below ends on this submit's toast and not an older one.
		ShadowToast.reset();
		a.findViewById(R.id.btn_activity_findpassword_submit).performClick();
		Host.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户还没有注册", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_activity_findpassword_phonenum)).setText("13806000401");
		a.findViewById(R.id.btn_activity_findpassword_submit).performClick();
		a = Host.nextWhenStarted();
		String code = Host.sms("13806000401");
		((EditText) a.findViewById(R.id.et_inputnewpassword)).setText("newpw44");
		((EditText) a.findViewById(R.id.et_inputnewpassword_repeat)).setText("newpw45");
		((EditText) a.findViewById(R.id.et_identifycode)).setText(code);
		// The mismatch of newpw44 and newpw45 is toasted at once, with no wait, before the code is
		// checked.
		a.findViewById(R.id.bt_identifycode_nextstep).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_inputnewpassword_repeat)).setText("newpw44");
		((EditText) a.findViewById(R.id.et_identifycode)).setText(wrong(code));
		assertEquals("验证码输入错误", submit(a));
		((EditText) a.findViewById(R.id.et_identifycode)).setText(code);
		a.findViewById(R.id.bt_identifycode_nextstep).performClick();
		a = Host.nextWhenStarted();
		assertEquals(ChangePasswordSuccessActivity.class, a.getClass());
		a.findViewById(R.id.ll_inputnewpasswordactivity_back).performClick();
		Activity login = Host.next();
		// After the reset, the old password fails and the new one works.
		assertEquals("用户名或密码错误", login(login, "13806000401", "fourth4"));
		assertEquals("登录成功", login(login, "13806000401", "newpw44"));
		assertEquals("登录成功", login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13806000402", "fifth5"));
	}

	private static SharedPreferences sessionDb() {
		return Host.app().getSharedPreferences("privacycloud.sessiondb", 0);
	}

	/**
	 * Returns a six-digit code unlike the given one: 000000 gives 000001, and any other code gives
	 * 000000.
	 */
	private static String wrong(String code) {
		return code.equals("000000") ? "000001" : "000000";
	}

	/** Taps 下一步 on a code screen and returns the toast it brings. */
	private static String submit(Activity a) throws Exception {
		// Clearing first makes Host.until wait for a toast raised by this tap.
		ShadowToast.reset();
		a.findViewById(R.id.bt_identifycode_nextstep).performClick();
		Host.until(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Fills in phone and password, taps 登录 and returns the toast that follows; the reset before
	 * the tap keeps an earlier toast from ending the wait.
	 */
	private static String login(Activity login, String phone, String password) throws Exception {
		((EditText) login.findViewById(R.id.account_account)).setText(phone);
		((EditText) login.findViewById(R.id.account_password)).setText(password);
		ShadowToast.reset();
		tap(login, "登录");
		Host.until(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Clicks every Button in the window whose text contains the given text. The match ignores
	 * case, so a label that only contains the text is tapped too.
	 */
	private static void tap(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found)
			if (v instanceof Button)
				v.performClick();
	}
}
