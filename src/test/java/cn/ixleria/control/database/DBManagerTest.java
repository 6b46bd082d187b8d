/*
 * Checks DBManager against a Robolectric SQLite database kept for one phone number. File metadata
 * is stored with its blocks, read back by the file id and deleted by it. Folders are listed by
 * their root flag and parent id. Top-level items use isRoot 1 with parent -111, which is the pair
 * the tests query for the root level.
 */
package cn.ixleria.control.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.ixleria.bean.Folder;
import cn.ixleria.bean.OriginalFile;
import cn.ixleria.bean.SplitFileInfo;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

	/**
	 * A new instance is built for each test on the Robolectric application, for phone 13800000000.
	 * The counts asserted below expect this phone's tables to hold no other matching rows.
	 */
	private final DBManager db = new DBManager(RuntimeEnvironment.getApplication(), "13800000000");

	@Test
	public void fileMetadataGoesInWithItsBlocksAndComesBackByTheFileId() {
		OriginalFile oFile = new OriginalFile();
		oFile.setFileName("a.txt");
		oFile.setFileSize(2500000.0);
		oFile.setIsRoot(1);
		oFile.setFatherId(-111);
		List<SplitFileInfo> splits = new ArrayList<SplitFileInfo>();
		for (int i = 0; i < 3; i++) {
			SplitFileInfo sf = new SplitFileInfo();
			sf.setOriginalFile(oFile);
			sf.setBlockNum(i);
			sf.setBlockName("block" + i);
			splits.add(sf);
		}
		// getId() is read only after insertMetadata, so the test depends on that call giving oFile
		// its id. The three blocks then come back in insertion order, block0 to block2.
		assertEquals(true, db.insertMetadata(oFile, splits));

		Cursor blocks = db.getSplitFilesByOriginalFileID(oFile.getId());
		assertEquals(3, blocks.getCount());
		for (int i = 0; blocks.moveToNext(); i++) {
			assertEquals("block" + i, blocks.getString(blocks.getColumnIndex("blockname")));
		}
		Cursor files = db.getCursorOfOriginalFiles(1, -111);
		files.moveToFirst();
		// The size was set as the double 2500000.0 and is checked as 2500000L after a trip through
		// the cursor's OriginalFile.
		assertEquals(2500000L, ((cn.ixleria.databasehelper.CloudDatabaseHelper.OriginalFileCursor) files).getOriginalFile().getFileSize());

		db.deleteMetaByOriginalFileId(oFile.getId());
		// Deleting by the file id must leave no block rows for that id.
		assertEquals(0, db.getSplitFilesByOriginalFileID(oFile.getId()).getCount());
	}

	@Test
	public void aFolderListsOnlyItsOwnChildren() {
		int root = (int) db.insertFolder(folder("我的图片", 1, -111));
		int child = (int) db.insertFolder(folder("sub", 0, root));
		db.insertFolder(folder("other", 1, -111));

		// The parent id picks the level. root has one child, while the two root folders, root and
		// other, share parent -111.
		Cursor children = db.getCursorOfFolders(0, root);
		assertEquals(1, children.getCount());
		children.moveToFirst();
		assertEquals("sub", children.getString(children.getColumnIndex("foldername")));
		assertEquals(2, db.getCursorOfFolders(1, -111).getCount());
		assertEquals(root, db.getFolderById(child).getFatherId());
		// A folder with no children gives a cursor whose first moveToNext is false.
		assertFalse(db.getCursorOfFolders(0, child).moveToNext());
	}

	private static Folder folder(String name, int isRoot, int fatherId) {
		Folder f = new Folder();
		f.setFolderName(name);
		f.setIsRoot(isRoot);
		f.setFatherId(fatherId);
		return f;
	}
}
