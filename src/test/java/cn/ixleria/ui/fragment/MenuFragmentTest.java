/*
 * Exercises the side menu of the main screen under Robolectric against a live server. Most tests
 * sign in with their own phone number, enter the system and open the menu. They then check the
 * account and quota text, logout, the update check and APK download on the about screen, feedback
 * submission, and metadata backup and restore. Results that arrive asynchronously are awaited with
 * Host.until on toasts, dialogs or list contents.
 */
package cn.ixleria.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;
import java.io.InputStream;
import java.nio.file.Files;

import cn.ixleria.Host;
import cn.ixleria.R;
import cn.ixleria.bean.FileSystemItem;
import cn.ixleria.config.ServerURL;
import cn.ixleria.service.DownloadAPKService;
import cn.ixleria.ui.activity.LoginActivity;
import cn.ixleria.ui.activity.Splash;
import cn.ixleria.ui.dialog.ConfirmDownloadAPKDialog;
import cn.ixleria.util.CommonUtils;

@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {
	/**
	 * Root folders in list order, each followed by a space, in the form shows builds.
	 */
	private static final String ROOT = "我的图片 我的音乐 我的视频 其他 ";

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	/** Signs in, enters the main screen and opens its menu. */
	private static Activity menu(String phone) throws Exception {
		Activity a = Host.signIn(phone, "abcdef");
		a.findViewById(R.id.activity_firstpage_afterlogin_btn_enter_system).performClick();
		Activity m = Host.next();
		m.findViewById(R.id.ibtn_right_menu).performClick();
		return m;
	}

	private static void toast(final String text) throws Exception {
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// equals is called on the expected text, so a null latest toast gives false
				// instead of throwing.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Clicks the menu row, then 确定 in the dialog it opens. */
	private static void confirm(Activity m, int row) {
		m.findViewById(row).performClick();
		// Takes the latest dialog, so the row's click must have shown it synchronously.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
	}

	/** Waits until the file list holds exactly these names, in list order. */
	private static void shows(final ListView lv, final String names) throws Exception {
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				StringBuilder sb = new StringBuilder();
				// Reads the adapter rather than child views, so rows off screen count too. Each
				// name gets a trailing space, so expected strings must end with one.
				for (int i = 0; i < lv.getAdapter().getCount(); i++)
					sb.append(((FileSystemItem) lv.getAdapter().getItem(i)).getItemName()).append(' ');
				return sb.toString().equals(names);
			}
		});
	}

	private static Activity checkUpdate(Activity m) throws Exception {
		m.findViewById(R.id.rl_menu_about).performClick();
		Activity about = Host.next();
		about.findViewById(R.id.rl_about_check_update).performClick();
		return about;
	}

	@Test
	public void menuShowsAccountAndQuotaAndLogoutEndsTheSession() throws Exception {
		final Activity m = menu("13807000011");
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return Host.text(m.findViewById(R.id.tv_spaceportion)).contains("M / ");
			}
		});
		// A fresh account shows 0.0M used of 1024.0M for both space and flow.
		assertEquals("13807000011 空间使用情况0.0M / 1024.0M\n流量使用情况0.0M / 1024.0M ",
				Host.text(m.findViewById(R.id.tv_menu_account)) + Host.text(m.findViewById(R.id.tv_spaceportion)));
		confirm(m, R.id.rl_menu_logout);
		assertEquals(LoginActivity.class, Host.next().getClass());
		assertTrue(m.isFinishing());
		// A splash screen built after logout and given 1500 ms moves to the login screen, showing
		// the session was ended.
		Robolectric.buildActivity(Splash.class).setup();
		Host.idleFor(1500);
		assertEquals(LoginActivity.class, Host.next().getClass());
	}

	@Test
	public void aQuotaReplyThatComesAfterTheMenuIsLeftIsDropped() throws Exception {
		Host.signIn("13807000016", "abcdef");
		Host.leftBeforeItsReply(new MenuFragment()); // the quota reply reaches a menu that is gone
		// The quota is still saved: 1024 * 1024 * 1024 bytes, compared within 64 because it is
		// stored as a float.
		assertEquals(1024f * 1024 * 1024, PreferenceManager.getDefaultSharedPreferences(Host.app()).getFloat("remainingSpace", 0), 64);
	}

	@Test
	public void aboutFindsTheNewerVersionAndOpensTheInstallerOnTheDownloadedApk() throws Exception {
		Activity m = menu("13807000012");
		Host.app().startService(new Intent(Host.app(), DownloadAPKService.class).putExtra("downloadUrl", ServerURL.UPDATESOFTADDRESS + ".gone"));
		Host.startServices();
		toast("下载失败：文件传输异常"); // the server has no such file; a later download still starts
		Activity about = checkUpdate(m);
		assertEquals("隐私云   V1.0", ((TextView) about.findViewById(R.id.tv_versionname)).getText().toString());
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof ConfirmDownloadAPKDialog;
			}
		});
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog compares installed version 1.0 with server version 2.0.
		assertEquals("当前版本是：1.0, 发现新版本:2.0",
				Host.text(d.findViewById(R.id.tv_dialog_confirm_updateapk_description)).trim());
		d.findViewById(R.id.bt_dialog_confirm_updateapk_confirm_update).performClick();
		Host.startServices();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(Host.app()).peekNextStartedActivity() != null;
			}
		});
		Intent install = shadowOf(Host.app()).getNextStartedActivity();
		File apk = new File(Environment.getExternalStorageDirectory(), "PrivacyCloud/PrivacyCloud.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The saved APK is compared with a fresh fetch of the same URL, read one byte at a time.
		InputStream in = CommonUtils.getInputStreamFromServer(ServerURL.UPDATESOFTADDRESS);
		ByteArrayOutputStream served = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;)
			served.write(b);
		assertArrayEquals(served.toByteArray(), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void updateIsOfferedOnlyForAHigherServerVersionAndNeedsTheNetwork() throws Exception {
		Activity m = menu("13807000013");
		// Raising the installed version code to 2 makes it equal to the server's, so no update is
		// offered.
		shadowOf(Host.app().getPackageManager()).getInternalMutablePackageInfo("cn.ixleria").versionCode = 2;
		checkUpdate(m);
		toast("你的版本已经是最新版本");
		assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmDownloadAPKDialog);
		// A null active network stops the check with the network toast.
		shadowOf((android.net.ConnectivityManager) Host.app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		checkUpdate(m);
		toast("网络不给力，请检查你的网络设置");
	}

	@Test
	public void feedbackReachesTheServerWithTheTickedBoxesAndText() throws Exception {
		menu("13807000014").findViewById(R.id.rl_menu_feedback_fragment_menu).performClick();
		Activity f = Host.next();
		// Ticks boxes b and f, which reach the server as keys 2 and 6 set to true.
		f.findViewById(R.id.ll_select_activity_feedback_b).performClick();
		f.findViewById(R.id.ll_select_activity_feedback_f).performClick();
		((EditText) f.findViewById(R.id.et_advice_activity_feedback)).setText("下载 太慢");
		((EditText) f.findViewById(R.id.et_contact_activity_feedback)).setText("qq 123");
		f.findViewById(R.id.btn_submit_feedback_activity_feedback).performClick();
		// The thanks toast appears synchronously on submit, before the server has logged anything.
		assertEquals("谢谢，您的反馈我们前进的动力!", ShadowToast.getTextOfLatestToast());
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return Host.printed("[feedback] from 13807000014") != null;
			}
		});
		assertEquals("[feedback] from 13807000014 sheet 1: {\"1\":false,\"2\":true,\"3\":false,\"4\":false,\"5\":false,"
				+ "\"6\":true,\"advice\":\"下载 太慢\",\"contact\":\"qq 123\"}", Host.printed("[feedback] from 13807000014"));
	}

	@Test
	public void restoreBringsBackTheFoldersOfTheBackup() throws Exception {
		final Activity m = menu("13807000015");
		ListView lv = (ListView) m.findViewById(R.id.lv_files);
		// Restoring before any backup only toasts and leaves the root folders unchanged.
		confirm(m, R.id.rl_menu_metadatarestore);
		toast("您还没有备份过元数据");
		shows(lv, ROOT);
		SharedPreferences session = Host.app().getSharedPreferences("privacycloud.sessiondb", 0);
		// Backup reads the account from this preferences file, so it finds no database for this
		// username.
		session.edit().putString("username", "13807000099").commit(); // an account with no database here
		confirm(m, R.id.rl_menu_metadatabackup);
		assertEquals("没有元数据可备份", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		session.edit().putString("username", "13807000015").commit();
		File copy = new File(Environment.getExternalStorageDirectory(), "PrivacyCloud/md/13807000015");
		assertTrue(copy.mkdirs()); // the encrypted copy can't be written
		confirm(m, R.id.rl_menu_metadatabackup);
		toast("元数据备份不成功");
		// Removing the directory lets the next backup write the copy.
		assertTrue(copy.delete());
		confirm(m, R.id.rl_menu_metadatabackup);
		toast("元数据备份成功");
		byte[] head = new byte[16];
		new FileInputStream(new File(Environment.getExternalStorageDirectory(), "PrivacyCloud/md/13807000015")).read(head);
		// The copy is read back to check that it does not begin with the plain SQLite header.
		assertFalse(new String(head, "ISO-8859-1").startsWith("SQLite format 3")); // AES加密的副本

		m.findViewById(R.id.ibtn_right_menu).performClick();
		m.findViewById(R.id.linear_menu_addfolder).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		// The folder is added after the backup, so the restore must remove it again.
		shows(lv, "新建文件夹 " + ROOT);
		m.findViewById(R.id.ibtn_right_menu).performClick();
		confirm(m, R.id.rl_menu_metadatarestore);
		toast("元数据还原成功");
		shows(lv, ROOT);
	}
}
