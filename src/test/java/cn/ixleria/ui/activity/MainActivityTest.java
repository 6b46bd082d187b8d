/*
 * Walks the main screen after sign-in: the four default folders, moving into and out of folders,
 * the find page grid, the side menu's transmission list, and adding folders. The helpers read
 * state straight from views. names joins the file list's item names, each followed by a space.
 * shows waits until that string matches and then returns the title text, so every comparison
 * depends on list order and the trailing space.
 */
package cn.ixleria.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import cn.ixleria.Host;
import cn.ixleria.R;
import cn.ixleria.bean.FileSystemItem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The four root folders in list order, each followed by a space as names builds the string.
	 */
	private static final String ROOT = "我的图片 我的音乐 我的视频 其他 ";

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	/** Signs in, then 进入系统 on the first page: the main screen. */
	private static Activity enter(String phone) throws Exception {
		// Every account here uses the password abcdef. The enter-system button leads from the
		// first page to MainActivity.
		Activity a = Host.signIn(phone, "abcdef");
		a.findViewById(R.id.activity_firstpage_afterlogin_btn_enter_system).performClick();
		Activity m = Host.next();
		assertEquals(MainActivity.class, m.getClass());
		return m;
	}

	/** Waits until the file list holds exactly these names (in list order), then returns the title. */
	private static String shows(final Activity m, final String names) throws Exception {
		// Polls until the list equals names; an empty string stands for an empty folder.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return names(m).equals(names);
			}
		});
		return ((TextView) m.findViewById(R.id.activity_main_tv_title_description)).getText().toString();
	}

	private static String names(Activity m) {
		ListView lv = (ListView) m.findViewById(R.id.lv_files);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			sb.append(((FileSystemItem) lv.getAdapter().getItem(i)).getItemName()).append(' ');
		return sb.toString();
	}

	/** Waits until the empty-folder image has this visibility. */
	private static void background(final Activity m, final int visibility) throws Exception {
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return m.findViewById(R.id.bg_fragment_files).getVisibility() == visibility;
			}
		});
	}

	private static void open(Activity m, String name) {
		// Clicks each row whose item name equals name, passing a view that the adapter builds
		// afresh for that position.
		ListView lv = (ListView) m.findViewById(R.id.lv_files);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (((FileSystemItem) lv.getAdapter().getItem(i)).getItemName().equals(name))
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	private static void addFolder(Activity m, String name) {
		// The name dialog is taken as the latest dialog, so no other dialog may open between the
		// menu click and this read.
		m.findViewById(R.id.linear_menu_addfolder).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_foldername)).setText(name);
		d.findViewById(R.id.confirm_btn).performClick();
	}

	@Test
	public void enterSystemShowsTheFourDefaultFolders() throws Exception {
		Activity m = enter("13807000001");
		assertEquals("我的隐私云", shows(m, ROOT));
	}

	@Test
	public void browseFoldersFindPageMenuAndTransmissionList() throws Exception {
		Activity m = enter("13807000002");
		shows(m, ROOT);
		open(m, "我的视频");
		// Inside a folder the title names it, the empty-folder image shows and the logo hides.
		// Going back restores the root title and the logo and hides the back link.
		assertEquals("当前文件夹：我的视频", shows(m, ""));
		background(m, View.VISIBLE);
		assertEquals(View.GONE, m.findViewById(R.id.iv_logo_on_mainactivity_title).getVisibility());
		m.findViewById(R.id.ll_activitymain_goback_underfolder).performClick();
		assertEquals("我的隐私云", shows(m, ROOT));
		assertEquals(View.VISIBLE, m.findViewById(R.id.iv_logo_on_mainactivity_title).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.ll_activitymain_goback_underfolder).getVisibility());
		background(m, View.GONE);

		m.findViewById(R.id.tv_find).performClick();
		GridView grid = (GridView) m.findViewById(R.id.gv_menu);
		// The grid has six entries, and their texts read together as the line below.
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals("图片  文档  音乐  视频  其他 其他文档类型 已下载 可离线下载 ", Host.text(grid));
		m.findViewById(R.id.ibtn_right_menu).performClick();
		assertEquals(View.VISIBLE, m.findViewById(R.id.menu_frame).getVisibility());
		m.findViewById(R.id.framelayout_transmissionlist).performClick();
		assertEquals(TransmissionActivity.class, Host.next().getClass());
	}

	@Test
	public void addFolderPutsItInTheShownFolderAndAnEmptyNameGivesTheDefault() throws Exception {
		Activity m = enter("13807000003");
		shows(m, ROOT);
		open(m, "我的图片");
		shows(m, "");
		addFolder(m, "旅行");
		shows(m, "旅行 ");
		background(m, View.GONE);
		// An empty name gives 新建文件夹, which lists ahead of 旅行. Both sit in 我的图片, and going back
		// shows the root list unchanged.
		addFolder(m, "");
		assertEquals("当前文件夹：我的图片", shows(m, "新建文件夹 旅行 "));
		m.findViewById(R.id.ll_activitymain_goback_underfolder).performClick();
		shows(m, ROOT);
	}

	@Test
	public void nestedFoldersGoUpOneLevelAtATime() throws Exception {
		Activity m = enter("13807000004");
		shows(m, ROOT);
		open(m, "其他");
		shows(m, "");
		addFolder(m, "a");
		shows(m, "a ");
		open(m, "a");
		assertEquals("当前文件夹：a", shows(m, ""));
		addFolder(m, "b");
		shows(m, "b ");
		// Back goes up one level at a time: from a to 其他, then to the root.
		m.findViewById(R.id.ll_activitymain_goback_underfolder).performClick();
		assertEquals("当前文件夹：其他", shows(m, "a "));
		m.findViewById(R.id.ll_activitymain_goback_underfolder).performClick();
		assertEquals("我的隐私云", shows(m, ROOT));
	}
}
