/*
 * Checks that MergeImageShowActivity cuts an image on disk into a 3 by 3 grid of tiles, and that
 * the merge button shows the whole image again. A 300 by 300 PNG with one grey level per ninth is
 * written where downloads are stored. It is opened through the ORIGINALFILE_PATH extra, and each
 * tile's centre pixel tells which ninth that tile holds.
 */
package cn.ixleria.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.TreeSet;

import cn.ixleria.Host;
import cn.ixleria.R;
import cn.ixleria.config.AppConfigAddress;

@RunWith(RobolectricTestRunner.class)
public class MergeImageShowActivityTest {
	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	private static ActivityController<MergeImageShowActivity> show(String path) {
		return Robolectric.buildActivity(MergeImageShowActivity.class,
				new Intent().putExtra(MergeImageShowActivity.ORIGINALFILE_PATH, path)).setup();
	}

	private static Bitmap bitmap(View v) {
		return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
	}

	@Test
	public void nineTilesMergeIntoTheWholeImage() throws Exception {
		// Square i sits at column i % 3 and row i / 3 with grey i * 0x1c. For i = 4 that is
		// 0x707070, level 112, placed at (100, 100), so the levels run from 0 to 224 in steps of
		// 28.
		Bitmap grid = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888); // a colour per ninth
		for (int i = 0; i < 9; i++) {
			int[] part = new int[100 * 100];
			Arrays.fill(part, 0xff000000 | i * 0x1c1c1c);
			grid.setPixels(part, 0, 100, i % 3 * 100, i / 3 * 100, 100, 100);
		}
		File f = new File(AppConfigAddress.destinationOfLocalAddressForStoreDownloadFile + "grid.png");
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		grid.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		// Taking the activity through pause, stop and restart checks that the tiles still stand
		// after the screen was left and brought back.
		MergeImageShowActivity a = show(f.getPath()).pause().stop().restart().start().resume().get(); // left and back
		ViewGroup tiles = (ViewGroup) a.findViewById(R.id.tl_merger_show_images_splits);
		assertEquals(3, tiles.getChildCount());
		TreeSet<Integer> colours = new TreeSet<Integer>();
		for (int r = 0; r < tiles.getChildCount(); r++)
			for (int c = 0; c < 3; c++) {
				Bitmap tile = bitmap(((ViewGroup) tiles.getChildAt(r)).getChildAt(c));
				assertEquals("100x100", tile.getWidth() + "x" + tile.getHeight());
				// Only the low byte, blue, is kept. Nine distinct levels in the set mean each
				// ninth landed in exactly one tile.
				colours.add(tile.getPixel(50, 50) & 0xff);
			}
		assertEquals("[0, 28, 56, 84, 112, 140, 168, 196, 224]", colours.toString());
		// Merging hides the tile rows and shows the 300-pixel-wide image with a success toast.
		a.findViewById(R.id.bt_mergefile).performClick();
		assertEquals(View.GONE, tiles.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_merger_show_image).getVisibility());
		assertEquals(300, bitmap(a.findViewById(R.id.iv_merger_show_image)).getWidth());
		assertEquals("文件还原成功", ShadowToast.getTextOfLatestToast());

		// An empty path gives no tile rows.
		assertEquals(0, ((ViewGroup) show("").get().findViewById(R.id.tl_merger_show_images_splits)).getChildCount());
	}
}
