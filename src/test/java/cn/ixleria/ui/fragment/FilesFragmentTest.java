/*
 * Drives the file list screen end to end under Robolectric against a live server: each test signs
 * a phone number in, places documents under Documents/, uploads them through the picker and then
 * downloads, previews or deletes them. Server state is checked through HttpsHelper with the
 * session cookie the app saved. Failures are forced by changing or removing SESSIONID, by pointing
 * the ixleria.store system property at a port that refuses connections, or by putting directories
 * where files must be written. Every test that changes the session puts it back before the next
 * step, since every later server call reads it from the default shared preferences.
 */
package cn.ixleria.ui.fragment;

import static cn.ixleria.Media.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import cn.ixleria.Host;
import cn.ixleria.Media;
import cn.ixleria.R;
import cn.ixleria.config.AppConfigAddress;
import cn.ixleria.config.ServerURL;
import cn.ixleria.service.comprehensive.DownloadService;
import cn.ixleria.ui.activity.CompleteImageShowActivity;
import cn.ixleria.ui.activity.PreviewImageShowActivity;
import cn.ixleria.util.HttpsHelper;

@RunWith(RobolectricTestRunner.class)
public class FilesFragmentTest {
	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// Registers Media as the provider for the MediaStore authority, so the app's MediaStore
		// queries reach it; this runs before each test because Robolectric resets providers
		// between tests.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	/** Uploads the documents through the picker into the folder shown. */
	private static void upload(Activity main, String... names) throws Exception {
		click(main, R.id.linear_menu_upload);
		Activity choose = Host.next();
		click(choose, R.id.tv_document_choosefile_activity);
		AbsListView docs = list(choose, R.id.lv_show_document_fragment_choosefile_document);
		// The picker fills its list asynchronously, so scanning right after the click could see no
		// rows.
		Host.until(() -> docs.getChildCount() > 0);
		// A row is ticked when its text starts with the name up to its first dot plus a space:
		// doc.txt matches a row beginning "doc ". A name with no dot makes indexOf return -1 and
		// substring throw.
		for (int i = 0; i < docs.getChildCount(); i++)
			for (String n : names)
				if (Host.text(docs.getChildAt(i)).startsWith(n.substring(0, n.indexOf('.')) + " "))
					tick(docs, i, true);
		click(choose, R.id.ll_upload_fragment_choosefile_document);
		// Returns only once every uploaded name is among the space-separated names of the main
		// list, so callers can use the rows at once.
		Host.until(() -> Arrays.asList(listed(main).split(" ")).containsAll(Arrays.asList(names)));
	}

	/** The server's answer to the signed-in user. */
	private static String server(String url) throws Exception {
		HttpsHelper h = new HttpsHelper();
		h.prepareHttpsConnection(url);
		// Sends the SESSIONID the app saved, so tests that overwrite it also change what this
		// helper sends; an absent value gives an empty id.
		h.setCookies("SESSIONID=" + prefs().getString("SESSIONID", ""));
		return h.connect();
	}

	/** Asks for upload strategies until the server hands out this destination. */
	private static void after(String destination) throws Exception {
		// Repeats the request with no upper bound until the destination field matches, so a server
		// that never hands out that destination keeps the test spinning.
		while (!new JSONObject(server(ServerURL.URIofGetuploadTokenFromQiniu + "skip")).getString("destination").equals(destination))
			;
	}

	/** How many of the blocks the server still finds. */
	private static int stored(String blocks) throws Exception {
		int found = 0;
		// Block names are split on semicolons. A block counts unless the answer is exactly "file
		// not found", so a ten-byte file's four blocks give 4 before deletion and 0 after.
		for (String b : blocks.split(";"))
			found += server(ServerURL.URIofDownloadFileFromQiniu + b).equals("file not found") ? 0 : 1;
		return found;
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(Host.app());
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static int row(Activity main, String name) {
		// Returns -1 when the name is absent, and tap, longPress and box pass that on unchanged.
		return Arrays.asList(listed(main).split(" ")).indexOf(name);
	}

	private static void tap(Activity main, String name) {
		list(main, R.id.lv_files).performItemClick(null, row(main, name), 0);
	}

	private static void longPress(Activity main, String name) {
		AbsListView lv = list(main, R.id.lv_files);
		// Calls the long-click listener directly with no view, at the adapter position of the
		// name.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, row(main, name), 0);
	}

	/** The shown check box of the row, or null. */
	private static CheckBox box(Activity main, String name) {
		// The child index is taken to be the adapter position. That holds only while the first row
		// is on screen and all rows are laid out, hence the tall h720dp configuration in the batch
		// test.
		View cb = list(main, R.id.lv_files).getChildAt(row(main, name)).findViewById(R.id.cb_file_select_checkbox_fffi);
		// A hidden check box means the list is not in selection mode; null lets callers assert
		// that.
		return cb.isShown() ? (CheckBox) cb : null;
	}

	/** The rows' check boxes once the list is drawn again: x ticked, - not. */
	private static String ticks(Activity main) {
		// Idles first so that the list has redrawn after select all and the check boxes show the
		// new state.
		Host.idleFor(10);
		String ticks = "";
		for (String n : listed(main).split(" "))
			ticks += box(main, n).isChecked() ? "x" : "-";
		return ticks;
	}

	/** Presses the button of the confirm dialog just shown. */
	private static void confirm(int button) {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(button).performClick();
		// Fails here if the click leaves the dialog open, rather than at a later wait.
		assertFalse(d.isShowing());
	}

	private static File doc(String name, long size) throws Exception {
		return media(FILES, "Documents/" + name, size, "text/plain", null);
	}

	private static void same(File original, File copy) throws Exception {
		// Reads both files whole into memory; a missing copy throws instead of failing the
		// assertion.
		assertArrayEquals(Files.readAllBytes(original.toPath()), Files.readAllBytes(copy.toPath()));
	}

	/** The user's file and block rows. */
	private static String meta(String phone) {
		// union all keeps every row, so the count is files plus blocks: three ten-byte files of
		// four blocks each give 3 + 12 = 15.
		return rows(phone, "select filename from originalfile union all select blockname from splitfile");
	}

	private static File downloaded(String name) {
		// The name is appended to the download directory constant by plain string concatenation.
		return new File(AppConfigAddress.destinationOfLocalAddressForStoreDownloadFile + name);
	}

	/** Taps through the step while the Jinshan store can't be reached, until the toast begins with the text. */
	private static void jinshanDown(Runnable step, String toast) throws Exception {
		// Saved so it can be restored; System.setProperty throws on a null value, so the property
		// must already be set.
		String store = System.getProperty("ixleria.store");
		// Port 1 on loopback refuses the connection, so every request to that store fails quickly.
		System.setProperty("ixleria.store", "http://127.0.0.1:1/");
		try {
			// Clears earlier toasts so the wait matches only one raised by this step.
			ShadowToast.reset();
			step.run();
			// String.valueOf turns a missing toast into "null", so startsWith never sees null.
			Host.until(() -> String.valueOf(toast()).startsWith(toast));
		} finally {
			// Runs even when the wait fails, so later steps never inherit the unreachable store.
			System.setProperty("ixleria.store", store);
		}
	}

	@Test
	public void downloadJoinsTheBlocksFromTheThreeStores() throws Exception {
		File doc = doc("doc.txt", 794979);
		Activity main = main("13909000011", null);
		after("Jinshan"); // its three blocks go to Qiniu, Qiniu2 and Jinshan
		upload(main, "doc.txt");
		// 1 << 30 is 1073741824 bytes, the full quota; a smaller value shows the quota was read
		// again after the upload.
		Host.until(() -> prefs().getFloat("remainingSpace", 0) < 1 << 30); // the quota is read again
		for (int item : new int[] { R.id.popmenu_file_share, R.id.popmenu_file_more }) {
			operate(main, "doc.txt", item);
			assertEquals("功能开发中，敬请期待", toast());
		}
		// One byte less flow than the file's length is refused before anything is written.
		prefs().edit().putFloat("remainingFlow", doc.length() - 1).commit();
		operate(main, "doc.txt", R.id.popmenu_file_download);
		assertEquals("你下载流量已用完，请购买", toast());
		assertFalse(downloaded("doc.txt").exists());

		// Flow exactly equal to the length is enough, so the check allows equality.
		prefs().edit().putFloat("remainingFlow", doc.length()).commit();
		jinshanDown(() -> operate(main, "doc.txt", R.id.popmenu_file_download), "对不起，当前文件下载失败"); // tried three times
		assertFalse(downloaded("doc.txt").exists());
		String session = prefs().getString("SESSIONID", "");
		// With no session at all the download fails after its retries too.
		prefs().edit().remove("SESSIONID").commit();
		operate(main, "doc.txt", R.id.popmenu_file_download);
		Host.until(() -> String.valueOf(toast()).startsWith("对不起，当前文件下载失败")); // tried three times
		prefs().edit().putString("SESSIONID", session).commit();
		// Directories are made at every block's path in the download folder before the download
		// that is expected to succeed.
		for (String block : rows("13909000011", "select blockname from splitfile").split(";"))
			downloaded(block).mkdirs(); // the Jinshan block can't be fetched the first time
		operate(main, "doc.txt", R.id.popmenu_file_download);
		assertEquals("正在下载", toast());
		Host.until(() -> records().endsWith("down doc.txt "));
		Thread.sleep(500); // blocks that come after an early finish
		Host.idleFor(10);
		// Fails if any late block changed the joined file.
		same(doc, downloaded("doc.txt"));
		// The failed attempts added no down entry; only the successful download is recorded.
		assertEquals("up doc.txt down doc.txt ", records());
		assertTrue(notifications().contains("任务已完成，点击查看 下载成功 ") && !notifications().contains("当前文件"));
		operate(main, "doc.txt", R.id.popmenu_file_download);
		assertEquals("该文件已经下载过了，请到相应文件夹下查看", toast());

		// A one-byte document, so it has a single block.
		doc("one.txt", 1);
		after("Qiniu2");
		upload(main, "one.txt"); // its one block goes to Jinshan
		operate(main, "one.txt", R.id.popmenu_file_download);
		// mkdirs returning true shows nothing was at that path, so a directory now occupies the
		// target file's path.
		assertTrue(new File(downloaded("one.txt"), "taken").mkdirs()); // the block can't be joined into it
		Host.until(() -> String.valueOf(toast()).startsWith("对不起，当前文件下载失败")); // tried three times
		// The failed join adds no down entry for one.txt.
		assertEquals("up doc.txt up one.txt down doc.txt ", records());
	}

	@Test
	public void queuedDownloadsWriteEachBlockAtItsOffset() throws Exception {
		File small = doc("small.txt", 10); // blocks of 3, 3, 3 and 1 bytes
		File odd = doc("odd.txt", 1048577); // 1 MiB and 1 byte
		Activity main = main("13909000012", null);
		after("Jinshan"); // odd goes first (Qiniu, Qiniu2), then small (Jinshan, Qiniu, Qiniu2, Jinshan)
		upload(main, "small.txt", "odd.txt");
		operate(main, "small.txt", R.id.popmenu_file_download);
		// Waits until the first download is queued, so the second joins the queue behind it.
		Host.until(() -> !DownloadService.isEmptyOfDownloadQueue());
		operate(main, "odd.txt", R.id.popmenu_file_download);
		// Split on "down", a record such as "up a up b down a down b " gives three parts once both
		// downloads are recorded.
		Host.until(() -> records().split("down").length == 3);
		for (File f : new File[] { small, odd })
			same(f, downloaded(f.getName()));
	}

	@Test
	public void tappingAnImageOpensItFromTheCacheElseFromItsBlocks() throws Exception {
		doc("notes.txt", 10);
		Activity main = main("13909000013", null);
		upload(main, "notes.txt");
		tap(main, "notes.txt");
		// A file that is not an image only raises a toast; no screen opens.
		assertEquals("非图片类文件，请下载后才能查看", toast());
		click(main, R.id.linear_menu_photo);
		File photo = shoot(main);
		Host.until(() -> listed(main).contains(photo.getName()));
		shadowOf(Host.app()).clearNextStartedActivities(); // the camera

		// Preview cache path for the photo; each successful tap must leave a byte-identical copy
		// there.
		File cache = new File(AppConfigAddress.previewLocalAddress + photo.getName());
		// The first tap opens the preview screen and the second the complete one; deleting the
		// cache after each forces every tap to rebuild it.
		for (Class<?> screen : new Class<?>[] { PreviewImageShowActivity.class, CompleteImageShowActivity.class }) {
			tap(main, photo.getName());
			Activity shown = Host.nextWhenStarted();
			assertEquals(screen, shown.getClass());
			assertEquals(photo.getName(), ((TextView) shown.findViewById(R.id.tv_activity_complete_image_title)).getText());
			assertNotNull(((ImageView) shown.findViewById(R.id.iv_complete_show_image)).getDrawable());
			same(photo, cache);
			assertTrue(cache.delete());
		}
		jinshanDown(() -> tap(main, photo.getName()), photo.getName() + "预览失败");
		// A failed preview neither leaves a cache file nor starts a screen.
		assertFalse(cache.exists() || shadowOf(Host.app()).getNextStartedActivity() != null);
		String session = prefs().getString("SESSIONID", "");
		prefs().edit().putString("SESSIONID", "0123").commit(); // the server refuses to name the blocks' stores
		tap(main, photo.getName());
		Host.until(() -> "下载失败，稍后重试".equals(toast()));
		prefs().edit().putString("SESSIONID", session).commit();
		assertFalse(cache.exists() || shadowOf(Host.app()).getNextStartedActivity() != null);
		// The progress dialog is closed after the refusal.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void deleteAfterConfirmRemovesTheFileAndItsBlocks() throws Exception {
		doc("gone.txt", 10);
		Activity main = main("13909000014", null);
		upload(main, "gone.txt");
		// Block names and the session are captured before anything changes, for the later store
		// checks and for restoring.
		String blocks = rows("13909000014", "select blockname from splitfile"), session = prefs().getString("SESSIONID", "");
		operate(main, "gone.txt", R.id.popmenu_file_delete);
		// Cancelling must leave the file, as the assertions after the refused delete also show.
		confirm(R.id.cancel_btn);
		prefs().edit().putString("SESSIONID", "0123").commit(); // the server refuses
		operate(main, "gone.txt", R.id.popmenu_file_delete);
		confirm(R.id.confirm_btn);
		Host.until(() -> "删除失败，请稍后重试".equals(toast()));
		prefs().edit().putString("SESSIONID", session).commit();
		assertTrue(listed(main).contains("gone.txt"));
		// All four blocks of the ten-byte file are still stored after the refused delete.
		assertEquals(4, stored(blocks));

		operate(main, "gone.txt", R.id.popmenu_file_delete);
		confirm(R.id.confirm_btn);
		Host.until(() -> !listed(main).contains("gone.txt"));
		assertEquals("删除成功", toast());
		// Both the file row and its block rows are gone from the local database.
		assertEquals("", meta("13909000014"));
		assertEquals(0, stored(blocks));
	}

	@Test
	@Config(qualifiers = "h720dp") // a phone tall enough to show every row
	public void batchDeleteRemovesTheTickedFilesAndFolders() throws Exception {
		String phone = "13909000015";
		for (String n : new String[] { "a", "b", "c" })
			doc(n + ".txt", 10);
		Activity main = main(phone, "我的视频");
		// c.txt goes into the folder the screen starts in, then the screen goes up one level
		// before a.txt and b.txt are uploaded.
		upload(main, "c.txt");
		click(main, R.id.ll_activitymain_goback_underfolder);
		upload(main, "a.txt", "b.txt");
		String blocks = rows(phone, "select blockname from splitfile"), session = prefs().getString("SESSIONID", "");
		prefs().edit().putString("SESSIONID", "0123").commit(); // the server refuses
		longPress(main, "a.txt");
		click(main, R.id.btnDelete_fragment_files_on_menu_button);
		confirm(R.id.confirm_btn);
		Host.until(() -> "文件删除失败，请稍后重试".equals(toast()));
		prefs().edit().putString("SESSIONID", session).commit();
		// Nothing was removed locally: 3 file rows plus 12 block rows.
		assertEquals(15, meta(phone).split(";").length);

		longPress(main, "a.txt");
		assertTrue(main.findViewById(R.id.activity_main_ll_title_deleteList).isShown() && box(main, "a.txt").isChecked());
		click(main, R.id.activity_main_ll_backto_listview);
		// Leaving selection mode restores the title bar and hides every check box.
		assertTrue(main.findViewById(R.id.rl_title).isShown() && box(main, "a.txt") == null);
		assertFalse(main.findViewById(R.id.fragment_files_menu_Bottom_for_deleteitem).isShown());

		longPress(main, "a.txt");
		Button all = (Button) main.findViewById(R.id.btnSelectAll_fragment_files_on_menu_button);
		all.performClick();
		// Six rows are ticked, the two files and the four folders, and the button label switches.
		assertEquals("全不选 xxxxxx", all.getText() + " " + ticks(main));
		all.performClick();
		assertEquals("全选 ------", all.getText() + " " + ticks(main));
		for (String n : new String[] { "a.txt", "b.txt", "我的视频" })
			box(main, n).setChecked(true);
		click(main, R.id.btnDelete_fragment_files_on_menu_button);
		confirm(R.id.confirm_btn);
		Host.until(() -> "文件删除成功".equals(toast()));
		assertEquals("我的图片 我的音乐 其他 ", listed(main));
		// Deleting the folder also removed c.txt and its blocks, so no file or block rows remain.
		assertEquals("", meta(phone));
		assertEquals("", rows(phone, "select * from folder where foldername = '我的视频'"));
		assertEquals(0, stored(blocks));
	}
}
