/*
 * Checks the transmission screen. Uploads and a download show in the live lists with their
 * progress, then move to the finished lists, where they can be opened, deleted one at a time or
 * cleared. Photos come in through the main screen's camera menu. records() is checked after each
 * step to show that the lists and the stored records change together.
 */
package cn.ixleria.ui.activity;

import static cn.ixleria.Media.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import cn.ixleria.Host;
import cn.ixleria.Media;
import cn.ixleria.R;
import cn.ixleria.bean.TransmissionItem;
import cn.ixleria.config.AppConfigAddress;

@RunWith(RobolectricTestRunner.class)
public class TransmissionActivityTest {
	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// Media is registered as the provider for the MediaStore authority.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	private static File photo(Activity main) throws Exception {
		click(main, R.id.linear_menu_photo);
		File f = shoot(main);
		// The camera intent is dropped so that the next Host.next call returns the app's own
		// screen rather than the camera.
		shadowOf(Host.app()).clearNextStartedActivities(); // the camera
		return f;
	}

	/** The names a finished list holds. */
	private static String names(AbsListView lv) {
		String names = "";
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			names += ((TransmissionItem) lv.getAdapter().getItem(i)).getFileName() + " ";
		return names;
	}

	@Test
	public void listsShowTransfersAndKeepTheirRecords() throws Exception {
		Activity main = main("13909000021", null);
		click(main, R.id.framelayout_transmissionlist);
		Activity live = Host.next();
		File p1 = photo(main), p2 = photo(main);
		String n1 = p1.getName(), n2 = p2.getName();
		// Waits until both uploads are recorded in order and n1 appears in the main list.
		Host.until(() -> records().equals("up " + n1 + " up " + n2 + " ") && listed(main).contains(n1));
		Host.idleFor(10); // the lists drawn again; each row: name, bytes sent / size
		// Each row must read name, then a token, a slash and the same token again. So bytes sent
		// equals size, and the transfer is complete.
		assertTrue(Host.text(list(live, R.id.transmission_upload_list)).matches(n1 + " (\\S+)/\\1 " + n2 + " (\\S+)/\\2 "));
		operate(main, n1, R.id.popmenu_file_download);
		Host.until(() -> records().endsWith("down " + n1 + " "));
		Host.idleFor(10);
		assertTrue(Host.text(list(live, R.id.transmission_download_list)).matches(n1 + " (\\S+)/\\1 "));

		click(main, R.id.framelayout_transmissionlist);
		TransmissionActivity t = (TransmissionActivity) Host.next();
		AbsListView uploaded = list(t, R.id.transmission_upload_finished_list), downloaded = list(t, R.id.transmission_download_finished_list);
		// Finished uploads list the newest first: n2, then n1.
		assertEquals(n2 + " " + n1 + " | " + n1 + " ", names(uploaded) + "| " + names(downloaded));
		// Opening the finished download shows the file from the download folder in
		// CompleteImageShowActivity.
		downloaded.performItemClick(null, 0, 0);
		Activity image = Host.next();
		assertEquals(CompleteImageShowActivity.class, image.getClass());
		assertEquals(AppConfigAddress.destinationOfLocalAddressForStoreDownloadFile + n1,
				image.getIntent().getStringExtra(CompleteImageShowActivity.ORIGINALFILE_PATH));
		assertNotNull(((ImageView) image.findViewById(R.id.iv_complete_show_image)).getDrawable());

		uploaded.getOnItemLongClickListener().onItemLongClick(uploaded, null, 0, 0);
		assertTrue(t.findViewById(R.id.activity_transmission_ll_title_deleteList).isShown());
		// The first back closes the delete bar without finishing the activity. Once the bar is
		// gone, back finishes it, as checked at the end.
		t.onBackPressed();
		assertFalse(t.findViewById(R.id.activity_transmission_ll_title_deleteList).isShown() || t.isFinishing());
		uploaded.getOnItemLongClickListener().onItemLongClick(uploaded, null, 0, 0);
		// Row 0, which is n2, is removed from both the list and the stored records.
		click(t, R.id.btnDelete_transmission_upload_finished);
		assertEquals(n1 + " ", names(uploaded));
		assertEquals("up " + n1 + " down " + n1 + " ", records());

		// Clearing empties both finished lists and all records.
		click(t, R.id.ll_clear_transmission_list_activity_transmission);
		assertEquals("", names(uploaded) + names(downloaded) + records());
		t.onBackPressed();
		assertTrue(t.isFinishing());
	}
}
