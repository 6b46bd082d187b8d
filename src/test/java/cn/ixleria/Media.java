package cn.ixleria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.CheckBox;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Random;

import cn.ixleria.bean.FileSystemItem;
import cn.ixleria.bean.TransmissionItem;
import cn.ixleria.util.jsonlab.DownloadTransmissionItemLab;
import cn.ixleria.util.jsonlab.UploadTransmissionItemLab;

/** The device's media library (a test-only MediaStore provider) and the steps the upload and file tests share. */
public class Media extends ContentProvider {
	public static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI, FILES = MediaStore.Files.getContentUri("external");
	static int modified;
	SQLiteDatabase db;

	/** A table per kind with the columns the pickers read. */
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String t : new String[] { "images", "video", "audio", "file" })
			db.execSQL("create table " + t + "(_id integer primary key, _data, _size, mime_type, title, bucket_id,"
					+ " bucket_display_name, date_modified)");
		return true;
	}

	public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
		return db.query(u.getPathSegments().get(1), p, s, a, null, null, o);
	}

	public Uri insert(Uri u, ContentValues v) {
		return ContentUris.withAppendedId(u, db.insert(u.getPathSegments().get(1), null, v));
	}

	/** What Android does with a camera's file:// output: scans the file in, hands on its content uri. */
	public Bundle call(String method, String path, Bundle in) {
		ContentValues v = new ContentValues();
		v.put("_data", path);
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, insert(FILES, v));
		return out;
	}

	public String getType(Uri u) { return null; }

	public int delete(Uri u, String s, String[] a) { return 0; }

	public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }

	/** A file of random bytes (sparse over 1 GiB; a picture for image/jpeg) and its media row. */
	public static File media(Uri table, String name, long size, String mime, String album) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		f.getParentFile().mkdirs();
		RandomAccessFile out = new RandomAccessFile(f, "rw");
		byte[] b = new byte[size > 1 << 30 ? 0 : (int) size];
		new Random(size).nextBytes(b);
		out.write(b);
		out.setLength(size);
		out.close();
		if (mime.equals("image/jpeg"))
			jpeg(f);
		ContentValues v = new ContentValues();
		v.put("_data", f.getPath());
		v.put("_size", f.length());
		v.put("mime_type", mime);
		v.put("title", f.getName().substring(0, f.getName().indexOf('.')));
		v.put("bucket_id", album == null ? null : album.hashCode());
		v.put("bucket_display_name", album);
		v.put("date_modified", ++modified);
		Host.app().getContentResolver().insert(table, v);
		return f;
	}

	public static void jpeg(File f) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** Signs in, enters the main screen and opens the folder (null: stays in the root). */
	public static Activity main(String phone, String folder) throws Exception {
		Activity a = Host.signIn(phone, "abcdef");
		click(a, R.id.activity_firstpage_afterlogin_btn_enter_system);
		Activity main = Host.next();
		Host.until(() -> listed(main).contains("我的视频 "));
		if (folder != null) {
			int i = Arrays.asList(listed(main).split(" ")).indexOf(folder);
			list(main, R.id.lv_files).performItemClick(null, i, i);
		}
		return main;
	}

	/** The names the main screen's list holds, shown or scrolled off. */
	public static String listed(Activity main) {
		Adapter a = list(main, R.id.lv_files).getAdapter();
		String names = "";
		for (int i = 0; i < a.getCount(); i++)
			names += ((FileSystemItem) a.getItem(i)).getItemName() + " ";
		return names;
	}

	public static AbsListView list(Activity a, int id) {
		return (AbsListView) a.findViewById(id);
	}

	/** The row's operate button, then the item of the menu it opens. */
	public static void operate(Activity main, String name, int item) {
		AbsListView lv = list(main, R.id.lv_files);
		int i = Arrays.asList(listed(main).split(" ")).indexOf(name);
		lv.getAdapter().getView(i, null, lv).findViewById(R.id.ibtn_file_operate).performClick();
		shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	/** Ticks or unticks the row's check box (its last view). */
	public static void tick(AbsListView lv, int row, boolean on) {
		ViewGroup v = (ViewGroup) lv.getChildAt(row);
		((CheckBox) v.getChildAt(v.getChildCount() - 1)).setChecked(on);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The camera request the app has made, if any. */
	public static ShadowActivity.IntentForResult camera(Activity a) {
		ShadowActivity.IntentForResult r;
		do
			r = shadowOf(a).getNextStartedActivityForResult();
		while (r != null && !MediaStore.ACTION_IMAGE_CAPTURE.equals(r.intent.getAction()));
		return r;
	}

	/** Does the camera's part: a JPEG written where the app asked, then RESULT_OK. */
	public static File shoot(Activity a) throws Exception {
		ShadowActivity.IntentForResult r = camera(a);
		File f = photo(r);
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
		return f;
	}

	/** The JPEG the camera writes where the request asks. */
	public static File photo(ShadowActivity.IntentForResult r) throws Exception {
		Cursor c = Host.app().getContentResolver().query(FILES, new String[] { "_data" },
				"_id=" + ContentUris.parseId((Uri) r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), null, null);
		c.moveToFirst();
		File f = new File(c.getString(0));
		jpeg(f);
		return f;
	}

	/** The screen as the system makes it anew from the state it saved while the camera was open. */
	public static <T extends Activity> T recreated(T a) {
		Bundle saved = new Bundle();
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(a, saved);
		@SuppressWarnings("unchecked")
		Class<T> c = (Class<T>) a.getClass();
		return Robolectric.buildActivity(c, a.getIntent()).setup(saved).get();
	}

	/** The rows of a query on the user's own database, columns joined by spaces. */
	public static String rows(String phone, String sql) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(Host.app().getDatabasePath(phone).getPath(), null, 0);
		Cursor c = db.rawQuery(sql, null);
		String rows = "";
		while (c.moveToNext())
			for (int i = 0; i < c.getColumnCount(); i++)
				rows += c.getString(i) + (i == c.getColumnCount() - 1 ? ";" : " ");
		db.close();
		return rows;
	}

	/** The saved transfer records, uploads then downloads. */
	public static String records() {
		String names = "";
		for (TransmissionItem t : new UploadTransmissionItemLab(Host.app()).getTransmissionItems())
			names += "up " + t.getFileName() + " ";
		for (TransmissionItem t : new DownloadTransmissionItemLab(Host.app()).getTransmissionItems())
			names += "down " + t.getFileName() + " ";
		return names;
	}

	public static NotificationManager nm() {
		return (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static String notifications() {
		String text = "";
		for (Notification n : shadowOf(nm()).getAllNotifications())
			text += Host.text(n.contentView.apply(Host.app(), null));
		return text;
	}
}
