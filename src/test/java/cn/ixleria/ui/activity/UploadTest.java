/*
 * Checks uploads end to end. Files chosen in the picker or taken with the camera are split into
 * blocks and stored, recorded in the local database under the folder that was shown, listed in the
 * upload history and notified. stored() downloads each block again through the server's download
 * strategy and joins them, so the bytes can be compared with the source file. A failing upload
 * must be tried three times, leave no record and tell the user.
 */
package cn.ixleria.ui.activity;

import static cn.ixleria.Media.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.TreeSet;

import cn.ixleria.Host;
import cn.ixleria.Media;
import cn.ixleria.R;
import cn.ixleria.bean.TransmissionItem;
import cn.ixleria.config.AppConfigAddress;
import cn.ixleria.config.ServerURL;
import cn.ixleria.service.comprehensive.UploadService;
import cn.ixleria.ui.fragment.ChooseFile_ImageFragment;
import cn.ixleria.ui.fragment.FilesFragment;
import cn.ixleria.util.HttpsHelper;
import cn.ixleria.util.jsonlab.UploadTransmissionItemLab;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
	@Before
	public void setUp() throws Exception {
		Host.setUp();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	/** With no SD card the camera button only says so. */
	private static void noCard(Activity a, int button) {
		// Storage is set back to mounted afterwards so later camera clicks work.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(a, button);
		assertEquals("SD卡不存在，不能拍照", ShadowToast.getTextOfLatestToast());
		assertNull(camera(a));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** A column of the file's blocks, in block order. */
	private static String blocks(String phone, String column, String file) {
		// rows ends each value with ';', so the result splits back into one entry per block. The
		// file name goes into the SQL exactly as given.
		return rows(phone, "select " + column + " from splitfile s join originalfile o on s.originalfile_id = o._id"
				+ " where filename = '" + file + "' order by blocknum");
	}

	/** The file's blocks fetched back through the server's downloadstrategy; notes where each went. */
	private static byte[] stored(String phone, String file, TreeSet<String> destinations) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Blocks are fetched in blocknum order and appended, so the result is the file as
		// uploaded.
		for (String block : blocks(phone, "blockname", file).split(";")) {
			HttpsHelper h = new HttpsHelper();
			h.prepareHttpsConnection(ServerURL.URIofDownloadFileFromQiniu + block);
			h.setCookies("SESSIONID=" + PreferenceManager.getDefaultSharedPreferences(Host.app()).getString("SESSIONID", ""));
			JSONObject o = new JSONObject(h.connect());
			destinations.add(o.getString("destination"));
			// A reply without downloadUrl is fetched from the ixleria.store address at bucket/key
			// and must carry the token and date it gives. Any other reply is fetched straight from
			// its downloadUrl.
			boolean ks3 = !o.has("downloadUrl");
			HttpURLConnection c = (HttpURLConnection) new URL(ks3 ? System.getProperty("ixleria.store") + o.getString("bucket")
					+ "/" + o.getString("key") : o.getString("downloadUrl")).openConnection();
			if (ks3) {
				c.setRequestProperty("Authorization", o.getString("token"));
				c.setRequestProperty("Date", o.getString("date"));
			}
			InputStream in = c.getInputStream();
			for (int b; (b = in.read()) != -1;)
				bytes.write(b);
		}
		return bytes.toByteArray();
	}

	private static String history() {
		String names = "";
		// Names from the upload history in stored order, each followed by a space.
		for (TransmissionItem t : new UploadTransmissionItemLab(Host.app()).getTransmissionItems())
			names += t.getFileName() + " ";
		return names;
	}

	@Test
	public void chosenFilesAreUploadedIntoTheFolderShown() throws Exception {
		// Two photos go in Camera and one in Shots. clip is 2621450 bytes, big is one byte over 1
		// GiB, song is 10 bytes and a.pdf is 5000 bytes.
		File p1 = media(IMAGES, "DCIM/Camera/p1.jpg", 0, "image/jpeg", "Camera");
		File p2 = media(IMAGES, "DCIM/Camera/p2.jpg", 0, "image/jpeg", "Camera");
		media(IMAGES, "Pictures/Shots/s1.jpg", 0, "image/jpeg", "Shots");
		File clip = media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/clip.mp4", 2621450, "video/mp4", null);
		media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/big.mp4", (1L << 30) + 1, "video/mp4", null);
		media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/song.mp3", 10, "audio/mpeg", null);
		media(FILES, "Documents/a.pdf", 5000, "application/pdf", null);
		Activity main = main("13908000011", "我的视频");

		click(main, R.id.linear_menu_upload);
		Activity choose = Host.next();
		AbsListView grid = list(choose, R.id.grid_show_image_fragment_choosefile_image);
		// The grid first shows one image with a visible checkbox. The album list reads Shots 1
		// Camera 2, and picking row 1 shows Camera's two photos.
		Host.until(() -> grid.getChildCount() == 1 && grid.getChildAt(0).findViewById(R.id.child_checkbox).isShown());
		click(choose, R.id.ll_imagealbum_fragment_choosefile_image);
		PopupWindow albums = shadowOf(Host.app()).getLatestPopupWindow();
		Host.until(() -> Host.text(albums.getContentView()).equals("选择相册 Shots 1 Camera 2 "));
		AbsListView albumList = (AbsListView) albums.getContentView().findViewById(R.id.lv_image_album_selection_popwindow);
		albumList.performItemClick(albumList.getChildAt(1), 1, 1);
		Host.until(() -> grid.getChildCount() == 2);
		tick(grid, 0, true);
		tick(grid, 1, true);
		click(choose, R.id.ll_upload_fragment_choosefile_image);
		assertEquals("正在上传", ShadowToast.getTextOfLatestToast());
		assertTrue(choose.isFinishing());

		click(main, R.id.linear_menu_upload);
		choose = Host.next();
		click(choose, R.id.tv_document_choosefile_activity);
		AbsListView docs = list(choose, R.id.lv_show_document_fragment_choosefile_document);
		// Sizes are divided by 1024 per unit: 5000 B shows as 4.88 K, 10 B as 10.0 B, big as
		// 1024.0 M and 2621450 B as 2.5 M.
		Host.until(() -> Host.text(docs).equals("a 4.88 K  "));
		ImageView icon = (ImageView) docs.getChildAt(0).findViewById(R.id.iv_thumb_choosefile_item_video);
		assertEquals(R.drawable.pdf, shadowOf(icon.getDrawable()).getCreatedFromResId());
		AbsListView songs = list(choose, R.id.lv_show_music_fragment_choosefile_music);
		Host.until(() -> Host.text(songs).equals("song 10.0 B  "));
		click(choose, R.id.tv_vedio_choosefile_activity);
		AbsListView videos = list(choose, R.id.lv_show_video_fragment_choosefile_video);
		Host.until(() -> Host.text(videos).equals("big 1024.0 M  clip 2.5 M  "));
		// big is more than the space left, so the picker refuses it and stays open; clip alone is
		// accepted.
		tick(videos, 0, true);
		click(choose, R.id.ll_upload_fragment_choosefile_video);
		assertEquals("空间不足，请升级空间", ShadowToast.getTextOfLatestToast());
		assertFalse(choose.isFinishing());
		tick(videos, 0, false);
		tick(videos, 1, true);
		click(choose, R.id.ll_upload_fragment_choosefile_video);
		assertEquals("正在上传", ShadowToast.getTextOfLatestToast());

		// The space left should be 1 GiB minus the three uploads. It is kept as a float, and a
		// float's step near this value is 64, hence the tolerance.
		float remaining = (1L << 30) - p1.length() - p2.length() - clip.length();
		Host.until(() -> Math.abs(PreferenceManager.getDefaultSharedPreferences(Host.app()).getFloat("remainingSpace", 0)
				- remaining) <= 64 && listed(main).matches("(.*(p1.jpg|p2.jpg|clip.mp4) ){3}.*"));
		assertEquals("p2.jpg;p1.jpg;clip.mp4;", rows("13908000011", "select filename from originalfile o join folder f"
				+ " on o.father_id = f._id and o.isroot = 0 where f.foldername = '我的视频'"));
		// Blocks are 1048576 bytes with the remainder last: 2621450 = 2 × 1048576 + 524298.
		assertEquals("1048576;1048576;524298;", blocks("13908000011", "cast(blocksize as int)", "clip.mp4"));
		TreeSet<String> destinations = new TreeSet<String>();
		assertArrayEquals(Files.readAllBytes(clip.toPath()), stored("13908000011", "clip.mp4", destinations));
		// The three blocks of clip each went to a different destination.
		assertEquals("[Jinshan, Qiniu, Qiniu2]", destinations.toString());
		assertEquals("p2.jpg p1.jpg clip.mp4 ", history());
		assertTrue(notifications().matches("(任务已完成，点击查看 上传成功 )+"));
	}

	@Test
	public void aPickerLeftBeforeItsAlbumScanEndsDropsTheAlbums() throws Exception {
		media(IMAGES, "DCIM/Camera/p1.jpg", 0, "image/jpeg", "Camera");
		// The picker is left before its album scan replies, and the late reply must be dropped
		// without harm.
		Host.leftBeforeItsReply(new ChooseFile_ImageFragment()); // the albums reach a picker that is gone
	}

	@Test
	public void photoFromTheFirstPageGoesIntoTheRoot() throws Exception {
		Activity first = Host.signIn("13908000012", "abcdef");
		// Without a card the camera is refused. With a card, the request is answered on a
		// recreated activity, and the photo lands in the root (isroot 1, parent -111) with a thum_
		// thumbnail.
		noCard(first, R.id.activity_firstpage_afterlogin_btn_camera);
		click(first, R.id.activity_firstpage_afterlogin_btn_camera);
		ShadowActivity.IntentForResult request = camera(first);
		FirstPageAfterLoginActivity again = recreated((FirstPageAfterLoginActivity) first); // while the camera was open
		File photo = photo(request);
		again.onActivityResult(request.requestCode, Activity.RESULT_OK, null);
		assertEquals("正在上传", ShadowToast.getTextOfLatestToast());
		Activity main = Host.next();
		Host.until(() -> listed(main).contains(photo.getName()));
		assertEquals(photo.getName() + " 1 -111;", rows("13908000012", "select filename, isroot, father_id from originalfile"));
		assertTrue(new File(AppConfigAddress.thumbLocalAddress + "thum_" + photo.getName()).length() > 0);
	}

	@Test
	public void photoFromTheMainScreenGoesIntoTheFolderShown() throws Exception {
		Activity main = main("13908000013", "我的图片");
		noCard(main, R.id.linear_menu_photo);
		click(main, R.id.linear_menu_photo);
		ShadowActivity.IntentForResult request = camera(main);
		MainActivity again = recreated((MainActivity) main); // while the camera was open
		File photo = photo(request);
		for (Fragment f : again.getSupportFragmentManager().getFragments())
			if (f instanceof FilesFragment)
				f.onActivityResult(request.requestCode & 0xffff, Activity.RESULT_OK, null);
		Host.until(() -> listed(again).contains(photo.getName()));
		assertEquals("我的图片;", rows("13908000013", "select foldername from originalfile o join folder f"
				+ " on o.father_id = f._id where o.isroot = 0"));
		assertTrue(new File(AppConfigAddress.thumbLocalAddress + "thum_" + photo.getName()).length() > 0);
		assertEquals(photo.getName() + " ", history());
	}

	@Test
	public void blocksFollowTheSplitSizeAtItsBoundaries() throws Exception {
		// Sizes and expected blocks pair up by index. 2 bytes gives 1;1; and 9 gives 3;3;3;. 10
		// gives three 3-byte blocks and a 1-byte remainder, and 1048576 bytes stays one block.
		String[] sizes = { "2", "9", "10", "1048576" }, blocks = { "1;1;", "3;3;3;", "3;3;3;1;", "1048576;" };
		for (String size : sizes)
			media(FILES, "Documents/d" + size + ".txt", Long.parseLong(size), "text/plain", null);
		Activity main = main("13908000014", null);
		click(main, R.id.linear_menu_upload);
		Activity choose = Host.next();
		click(choose, R.id.tv_document_choosefile_activity);
		AbsListView docs = list(choose, R.id.lv_show_document_fragment_choosefile_document);
		Host.until(() -> docs.getChildCount() == 4);
		for (int i = 0; i < 4; i++)
			tick(docs, i, true);
		click(choose, R.id.ll_upload_fragment_choosefile_document);
		// Waits until all four files are in the history and the upload queue is empty.
		Host.until(() -> history().split(" ").length == 4 && UploadService.isEmptyOfUploadQueue());

		for (int i = 0; i < 4; i++) {
			String name = "d" + sizes[i] + ".txt";
			assertEquals(name, blocks[i], blocks("13908000014", "cast(blocksize as int)", name));
			File f = new File(Environment.getExternalStorageDirectory(), "Documents/" + name);
			assertArrayEquals(name, Files.readAllBytes(f.toPath()), stored("13908000014", name, new TreeSet<String>()));
		}
	}

	@Test
	public void anUploadThatFailsIsTriedThreeTimesThenDropped() throws Exception {
		Activity main = main("13908000015", null);
		String store = System.getProperty("ixleria.store");
		// There are four rounds, each failing in another way: the store unreachable, an empty
		// photo file, an unknown session id, then no session at all.
		for (int round = 1; round <= 4; round++) {
			if (round == 1)
				System.setProperty("ixleria.store", "http://127.0.0.1:1/"); // no block reaches the store
			else if (round == 3)
				PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("SESSIONID", "0123").commit();
			else if (round == 4)
				PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().remove("SESSIONID").commit();
			try {
				click(main, R.id.linear_menu_photo);
				if (round != 2)
					shoot(main);
				else { // the camera saved nothing
					ShadowActivity.IntentForResult r = camera(main);
					new java.io.FileOutputStream(photo(r)).close();
					shadowOf(main).receiveResult(r.intent, Activity.RESULT_OK, null);
				}
				Host.until(() -> "对不起，当前文件上传失败".equals(ShadowToast.getTextOfLatestToast())
						&& UploadService.isEmptyOfUploadQueue());
			} finally {
				// The store address is put back even if the wait throws.
				System.setProperty("ixleria.store", store);
			}
			int tries = 0;
			// Broadcasts are not cleared between rounds, and each round adds three progress
			// broadcasts, one per try, so the running total is 3 × round.
			for (Intent i : shadowOf(Host.app()).getBroadcastIntents())
				tries += i.getAction().equals(UploadService.ACTION_UPDATEPROGRESS_UPLOAD) ? 1 : 0;
			assertEquals(3 * round, tries);
			assertEquals("", rows("13908000015", "select filename from originalfile"));
			assertEquals("", history());
			assertEquals("任务已完成，点击查看 若有失败任务，请重试 ", notifications());
			// The toast and notifications are cleared so that the next round waits for its own.
			ShadowToast.reset();
			nm().cancelAll();
		}
	}
}
