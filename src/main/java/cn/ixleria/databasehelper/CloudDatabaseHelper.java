/*
 * SQLite helper that stores metadata for a folder tree, for uploaded original files and for the
 * blocks each file is split into. onCreate builds three tables: folder rows point at a parent
 * folder through father_id, originalfile rows point at a folder through father_id, and splitfile
 * rows point at their original file through originalfile_id. Query methods return open cursors and
 * leave closing them to the caller; original-file cursors are wrapped in OriginalFileCursor, which
 * turns the current row into an OriginalFile. Write methods open the writable database, group
 * multi-row changes in one transaction, and close the database when they finish.
 */
package cn.ixleria.databasehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.ixleria.bean.FileSystemItem;
import cn.ixleria.bean.Folder;
import cn.ixleria.bean.OriginalFile;
import cn.ixleria.bean.SplitFileInfo;

import java.util.List;

/**
 * Because this extends SQLiteOpenHelper, the platform calls onCreate the first time the named
 * database is opened, and only then.
 */
public class CloudDatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Passed to the super constructor. Raising it makes the platform call onUpgrade, which is
	 * empty here, so the existing tables stay as they are.
	 */
	private static final int VERSION = 1;
	
	//folder table
	private static final String TABLE_FOLDER = "folder";
	/**
	 * These names must match the literals in the create statements in onCreate, because those
	 * statements spell the columns out instead of using the constants.
	 */
	private static final String COLUMN_FOLDER_FOLDERNAME = "foldername";
	private static final String COLUMN_FOLDER_CREATEDTIME = "createdtime";
	private static final String COLUMN_FOLDER_ISROOT = "isroot";
	private static final String COLUMN_FOLDER_FATHERID = "father_id";
	
	//originalfile table
	private static final String TABLE_ORIGINALFILE = "originalfile";
	/**
	 * isroot and father_id have the same names and meaning as the folder columns, so files and
	 * folders are filtered the same way.
	 */
	private static final String COLUMN_ORIGINALFILE_FILENAME = "filename";
	private static final String COLUMN_ORIGINALFILE_FILESIZE = "filesize";
	private static final String COLUMN_ORIGINALFILE_FILEHASH = "filehash";
	private static final String COLUMN_ORIGINALFILE_FILETYPE = "filetype";
	private static final String COLUMN_ORIGINALFILE_FILETHUMBNAILNAME = "filethumbnailname";
	private static final String COLUMN_ORIGINALFILE_FILEUPLOADEDTIME = "uploadedtime";
	private static final String COLUMN_ORIGINALFILE_ISROOT = "isroot";
	private static final String COLUMN_ORIGINALFILE_FATHERID = "father_id";
	
	
	//splitfile table
	private static final String TABLE_SPLITFILE = "splitfile";
	/**
	 * uploadedtime shares its name with the originalfile column. Every row here is tied to one
	 * original file through originalfile_id.
	 */
	private static final String COLUMN_SPLITFILE_BLOCKNUM = "blocknum";
	private static final String COLUMN_SPLITFILE_BLOCKSIZE = "blocksize";
	private static final String COLUMN_SPLITFILE_BLOCKNAME = "blockname";
	private static final String COLUMN_SPLITFILE_UPLOADEDTIME = "uploadedtime";
	private static final String COLUMN_SPLITFILE_WHICHCLOUD = "whichcloud";
	private static final String COLUMN_SPLITFILE_ORIGINALFILEID = "originalfile_id";
	
	/**
	 * databaseName names the database file. A null cursor factory gives the platform's default
	 * cursors.
	 */
	public CloudDatabaseHelper(Context context, String databaseName) {
		super(context, databaseName, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// An exception from any statement is only logged, so the statements after the failing one
		// are not run.
		try{
			// father_id refers back to this table's own _id, which forms the tree. A root folder
			// is marked with isroot = 1, not with an empty father_id.
			db.execSQL("create table " + "folder" + 
					" (_id integer primary key autoincrement, " +
					"foldername varchar(15), " +
					"createdtime varchar(15), " +
					"isroot integer, " +
					"father_id integer references folder(_id)" +
					") ");
//			_id : id <主键>
//			foldername : 文件夹名称
//			createdtime : 创建时间
//			isroot : 1(是根文件夹), 0(不是根文件夹)
//			father_id : 父文件夹ID
			
			db.execSQL("create table " + "originalfile" + 
					" (_id integer primary key autoincrement, " +
					"filename varchar(15), " +
					"filesize float, " +
					"filehash varchar(50), " +
					"filetype varchar(10), " +
					"filethumbnailname varchar(50), " +
					"uploadedtime varchar(10), " +
					"isroot integer, " +
					"father_id integer references folder(_id)" +
					")");
			
			// blocknum is the block's position inside its original file, so the blocks are joined
			// back in blocknum order.
			db.execSQL("create table " + "splitfile" + 
					" (_id integer primary key autoincrement, " +
					"blocknum integer, " +
					"blocksize float, " +
					"blockname varchar(50), " +
					"uploadedtime varchar(10), " +
					"whichcloud varchar(10), " +
					"originalfile_id integer references originalfile(_id))");
//			_id : id <主键>
//			blocknum : 该分割块在原文件中的序号
//			blocksize : 大小
//			blockname : 块名
//			uploadedtime : 上传时间
//			whichcloud : 存储位置
//			originalfile_id : 所属原文件的id
		}catch(Exception e){
			Log.i("DATAHELPER", e.toString());
		}
		
	}

	/**
	 * No migration is done for any version change.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	/**
	 * 插入一个folder
	 * @param folder
	 * @return 如果出错返回-1
	 */
	public long insertFolder(Folder folder) {
		// Keys are the column constants, so each getter's value lands in the matching column.
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_FOLDER_FOLDERNAME, folder.getFolderName());
		cv.put(COLUMN_FOLDER_CREATEDTIME, folder.getCreatedTime());
		cv.put(COLUMN_FOLDER_ISROOT, folder.getIsRoot());
		cv.put(COLUMN_FOLDER_FATHERID, folder.getFatherId());
		
		SQLiteDatabase db = getWritableDatabase();
		
		// insert returns the new _id, or -1 on failure instead of throwing, and that value is
		// passed straight back to the caller.
		long folderId = db.insert(TABLE_FOLDER, null, cv);
		
		db.close();
		
		return folderId;
	}
	
	/**
	 * 获得是否相关的所有folder的cursor
	 * @param isRoot
	 * @return cursor
	 */
	public Cursor getCursorOfFolderByIsRoot(int isRoot) {
		// The int is bound as a string through the "?" placeholder. "_id desc" lists the newest
		// folders first. The caller must close the returned cursor.
		Cursor cursor = getReadableDatabase().query(TABLE_FOLDER, null, COLUMN_FOLDER_ISROOT + "=?", new String[]{String.valueOf(isRoot)}, null, null, "_id desc");
		return cursor;
	}
	
	/**
	 * 获得所有father是否相关的folders的cursor
	 * @param fatherId 
	 * @return cursor
	 */
	public Cursor getCursorOfFolderByFatherId(int fatherId) {
		// Matches only direct children of fatherId. Deeper subfolders are not included.
		Cursor cursor = getReadableDatabase().query(TABLE_FOLDER, null, COLUMN_FOLDER_FATHERID + "=?", new String[]{String.valueOf(fatherId)}, null, null, "_id desc");
		return cursor;
	}
	
	/**
	 * 通过id获得cursor
	 * @param id
	 * @return cursor
	 */
	public Cursor getCursorOfFolderById(int id) {
		// No sort order is given because _id is unique, so the cursor holds zero or one row.
		Cursor cursor = getReadableDatabase().query(TABLE_FOLDER, null, "_id" + "=?", new String[]{String.valueOf(id)}, null, null, null);
		return cursor;
	}
	
	/**
	 * 获得所有的OriginalFile的游标
	 * 
	 * @return 所有OriginalFile表的游标
	 */
	public OriginalFileCursor getCursorOfOriginalFiles() {
		// The column list holds exactly the nine names OriginalFileCursor.getOriginalFile reads,
		// so any column added there must be added here too.
		Cursor cursor = getReadableDatabase().query(
				TABLE_ORIGINALFILE,
				new String[] { "_id", "filename", "filesize", "filehash", "filetype", "filethumbnailname", "uploadedtime", "isroot", "father_id" },
				null, 
				null,
				null,
				null,
				"_id desc");
		return new OriginalFileCursor(cursor);
	}
	
	/**
	 * 按father_id获得所有OriginalFile的游标
	 * 
	 * @param fatherId 父文件夹ID
	 * @return 所有OriginalFile表的游标
	 */
	public OriginalFileCursor getCursorOfOriginalFilesByFatherId(int fatherId) {
		// Same columns and newest-first order as the unfiltered query, limited to files whose
		// folder is fatherId.
		Cursor cursor = getReadableDatabase().query(
				TABLE_ORIGINALFILE,
				new String[] { "_id", "filename", "filesize", "filehash", "filetype", "filethumbnailname", "uploadedtime", "isroot", "father_id" },
				COLUMN_ORIGINALFILE_FATHERID + "=?", 
				new String[]{String.valueOf(fatherId)},
				null,
				null,
				"_id desc");
		return new OriginalFileCursor(cursor);
	}
	
	/**
	 * 获得所有OriginalFile的游标
	 * 
	 * @param isRoot
	 * @return 所有OriginalFile表的游标
	 */
	public OriginalFileCursor getCursorOfOriginalFilesByIsRoot(int isRoot) {
		// Used for isRoot == 1 to list files that sit at the top level rather than in a folder.
		Cursor cursor = getReadableDatabase().query(
				TABLE_ORIGINALFILE,
				new String[] { "_id", "filename", "filesize", "filehash", "filetype", "filethumbnailname", "uploadedtime", "isroot", "father_id" },
				COLUMN_ORIGINALFILE_ISROOT + "=?", 
				new String[]{String.valueOf(isRoot)},
				null,
				null,
				"_id desc");
		return new OriginalFileCursor(cursor);
	}
	
	/**
	 * 通过id获得cursor
	 * @param id
	 * @return cursor
	 */
	public OriginalFileCursor getCursorOfOriginalFileById(int id) {
		// Filtering on the unique _id yields zero or one row, so the sort order has no effect.
		Cursor cursor = getReadableDatabase().query(
				TABLE_ORIGINALFILE,
				new String [] { "_id", "filename", "filesize", "filehash", "filetype", "filethumbnailname", "uploadedtime", "isroot", "father_id" },
				"_id" + "=?",
				new String[]{String.valueOf(id)},
				null,
				null,
				"_id desc");
		return new OriginalFileCursor(cursor);
	}
	
	/**
	 * 获得原始文件的所有分割文件的Cursor
	 * 
	 * @param id 原始文件的ID
	 * @return 原始文件的所有分割文件的Cursor
	 */
	public Cursor getCursorOfSplitFilesByOriginalFileID(int id) {
		// No order is requested, so a caller that rebuilds the file must sort the rows by blocknum
		// itself.
		SQLiteDatabase sqd = getReadableDatabase();
		Cursor cursor = sqd.query(
				TABLE_SPLITFILE,
				null,
				COLUMN_SPLITFILE_ORIGINALFILEID + "=?",
				new String[]{String.valueOf(id)},
				null,
				null,
				null);
		return cursor;
	}
	
	/**
	 * 删除指定的文件，以及其所有的分割文件的metadata
	 * 
	 * @param originalFileId 要删除的文件ID
	 * @return 是否成功删除
	 */
	public boolean deleteMeta(int originalFileId) {
		SQLiteDatabase db = getWritableDatabase();
		boolean flag = true;
		// Both deletes share one transaction, so the file row and its block rows are removed
		// together or not at all.
		db.beginTransaction();
		try {
			String[] whereValues = { Integer.toString(originalFileId) };
			
			db.delete(TABLE_ORIGINALFILE, "_id" + "=?", whereValues);
			
			// whereValues is reused because each block's originalfile_id holds its file's _id.
			db.delete(TABLE_SPLITFILE, COLUMN_SPLITFILE_ORIGINALFILEID + "=?", whereValues);
		
			// Without this mark, endTransaction rolls back every delete above.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Returns false only on an exception. Deleting an id with no rows does not throw, so
			// it returns true.
			flag = false;
		} finally {
			db.endTransaction();
			db.close();
		}
		
		return flag;
	}
	
	/**
	 * 删除指定的文件夹以及其所有的文件/分割文件的metadata
	 * 
	 * @param fileSystemFoldersToDel
	 * @param fileSystemFilesToDel
	 * @return
	 */
	public boolean deleteMetadataIncludingFoldersAndOriginalFilesAndSplitFiles(List<FileSystemItem> fileSystemFoldersToDel, List<FileSystemItem> fileSystemFilesToDel) {
		SQLiteDatabase db = getWritableDatabase();
		boolean flag = true;
		db.beginTransaction();
		try {
			// Only the folder ids in the list are deleted. Child folders and files are removed
			// only if they also appear in one of the lists. Two empty lists commit nothing and
			// return true.
			for (FileSystemItem fileSystemFolderToDel : fileSystemFoldersToDel) {
				String[] whereValues = { Integer.toString(fileSystemFolderToDel.getId()) };
				
				db.delete(TABLE_FOLDER, "_id" + "=?", whereValues);
			}
			
			// Each file id removes its originalfile row and then every splitfile row that points
			// at it.
			for (FileSystemItem fileSystemFileToDel : fileSystemFilesToDel) {
				String[] whereValues = { Integer.toString(fileSystemFileToDel.getId()) };
				
				db.delete(TABLE_ORIGINALFILE, "_id" + "=?", whereValues);
				
				db.delete(TABLE_SPLITFILE, COLUMN_SPLITFILE_ORIGINALFILEID + "=?", whereValues);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			flag = false;
		} finally {
			db.endTransaction();
			db.close();
		}
		
		return flag;
	}
	
	/**
	 * 插入一个原始文件的metadata，以及其所有分割文件的metadata
	 * 
	 * @param oFile 原始文件metadata信息
	 * @param splitFileLists 原始文件所有分割文件集合
	 * @return 是否成功插入
	 */
	public boolean insertMetadata(OriginalFile oFile, List<SplitFileInfo> splitFileLists) {
		SQLiteDatabase db = getWritableDatabase();
		boolean flag = true;
		db.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_ORIGINALFILE_FILENAME, oFile.getFileName());
			cv.put(COLUMN_ORIGINALFILE_FILESIZE, oFile.getFileSize());
			cv.put(COLUMN_ORIGINALFILE_FILEHASH, oFile.getFileHash());
			cv.put(COLUMN_ORIGINALFILE_FILETYPE, oFile.getFileType());
			cv.put(COLUMN_ORIGINALFILE_FILETHUMBNAILNAME, oFile.getFileThumbnailName());
			cv.put(COLUMN_ORIGINALFILE_FILEUPLOADEDTIME, oFile.getUploadedTime());
			cv.put(COLUMN_ORIGINALFILE_ISROOT, oFile.getIsRoot());
			cv.put(COLUMN_ORIGINALFILE_FATHERID, oFile.getFatherId());
			
			// insertOrThrow makes a failure jump to the catch, which skips
			// setTransactionSuccessful so the whole insert rolls back.
			long originalFileId = db.insertOrThrow(TABLE_ORIGINALFILE, null, cv);
			
			// Stores the new _id on the caller's object, so split entries that refer to this same
			// object can read it below.
			oFile.setId((int)originalFileId);
			
			for (SplitFileInfo sfInfo : splitFileLists) {
				
				ContentValues cv_sf = new ContentValues();
				cv_sf.put(COLUMN_SPLITFILE_BLOCKNUM, sfInfo.getBlockNum());
				cv_sf.put(COLUMN_SPLITFILE_BLOCKSIZE, sfInfo.getBlockSize());
				cv_sf.put(COLUMN_SPLITFILE_BLOCKNAME, sfInfo.getBlockName());
				cv_sf.put(COLUMN_SPLITFILE_UPLOADEDTIME, sfInfo.getUploadedTime());
				cv_sf.put(COLUMN_SPLITFILE_WHICHCLOUD, sfInfo.getWhichCloud());
				// The id comes from each block's own OriginalFile reference. It is the new _id
				// only when that reference is the oFile updated above.
				cv_sf.put(COLUMN_SPLITFILE_ORIGINALFILEID, sfInfo.getOriginalFile().getId());
				
				db.insertOrThrow(TABLE_SPLITFILE, null, cv_sf);
				
			}
			
			// Marks the file row and every block row for commit together, with no partial
			// metadata.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			flag = false;
		} finally {
			db.endTransaction();
			db.close();
		}
		
		return flag;
	};
	
	public static class OriginalFileCursor extends CursorWrapper {
		
		public OriginalFileCursor(Cursor c) {
			super(c);
		}

		public OriginalFile getOriginalFile() {
			// Returns null when the cursor is not on a row, for example before the first
			// moveToNext or after the last row.
			if (isAfterLast() || isBeforeFirst())
				return null;
			
			OriginalFile oFile = new OriginalFile();
			// Columns are found by name, so the wrapped cursor must include all nine, as every
			// query in this class does.
			int id = getInt(getColumnIndex("_id"));
			String fileName = getString(getColumnIndex("filename"));
			// filesize is declared float in the schema and read back as a double.
			double fileSize = getDouble(getColumnIndex("filesize"));
			String fileHash = getString(getColumnIndex("filehash"));
			String fileType = getString(getColumnIndex("filetype"));
			String fileThumbnailName = getString(getColumnIndex("filethumbnailname"));
			String fileUploadTime = getString(getColumnIndex("uploadedtime"));			
			int isRoot = getInt(getColumnIndex("isroot"));
			int fatherId = getInt(getColumnIndex("father_id"));
			
			
			oFile.setId(id);
			oFile.setFileName(fileName);
			oFile.setFileSize(fileSize);
			oFile.setFileHash(fileHash);
			oFile.setFileType(fileType);
			oFile.setFileThumbnailName(fileThumbnailName);
			oFile.setUploadedTime(fileUploadTime);
			oFile.setIsRoot(isRoot);
			oFile.setFatherId(fatherId);
			
			return oFile;
		}
	}

}
