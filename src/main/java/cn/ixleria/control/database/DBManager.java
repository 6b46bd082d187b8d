package cn.ixleria.control.database;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cn.ixleria.bean.FileSystemItem;
import cn.ixleria.bean.Folder;
import cn.ixleria.bean.OriginalFile;
import cn.ixleria.bean.SplitFileInfo;
import cn.ixleria.databasehelper.CloudDatabaseHelper;

import java.util.List;

/**
 * 管理文件的Metadata
 * 
 */
public class DBManager {
	
	/**
	 * Every cursor-returning method below hands back an open cursor from this helper, and the
	 * caller is responsible for closing it.
	 */
	private CloudDatabaseHelper mDBHelper;
	
	/**
	 * 默认的初始化一个实例
	 */
	public DBManager(Context appContext, String dbName) {
		mDBHelper = new CloudDatabaseHelper(appContext, dbName);
	}
	
	/**
	 * 得到指定条件的所有文件夹的游标
	 * 
	 * @param fatherId
	 * @param isRoot
	 * @return
	 */
	public Cursor getCursorOfFolders(int isRoot, int fatherId) {
		Cursor cursor = null;
		// Only the value 1 selects root items. Any other value ignores isRoot and queries by
		// fatherId instead.
		if (isRoot == 1)
			cursor = mDBHelper.getCursorOfFolderByIsRoot(isRoot);
		else
			cursor = mDBHelper.getCursorOfFolderByFatherId(fatherId);
		
		return cursor;
	}
	
	public long insertFolder(Folder folder) {
		long result = mDBHelper.insertFolder(folder);
		// The logged value is the new row id, or -1 if the helper's insert failed.
		Log.i("DBManager", result + "");
		return result;
	}
	
	/**
	 * 插入原始文件以及分割得到的文件的metadata
	 * 
	 * @param oFile 原始文件metadata
	 * @param splitFileLists 关联于原始文件的分割文件
	 * @return 是否成功插入
	 */
	public boolean insertMetadata(OriginalFile oFile, List<SplitFileInfo> splitFileLists) {
		// Each split entry is linked to the row id that the helper writes back onto oFile.
		return mDBHelper.insertMetadata(oFile, splitFileLists);
	}
	
	/**
	 * 获得所有上传文件的cursor
	 * 
	 * @return
	 */
	public CloudDatabaseHelper.OriginalFileCursor getCursorOfOriginalFiles() {
		return mDBHelper.getCursorOfOriginalFiles();
	}
	
	/**
	 * Get cursor of files:
	 * </br>
	 * 	1. If isRoot == 1: get all root files
	 * 	</br></br>
	 *	2. Otherwise: get the files of the folder whose id is fatherId
	 * 
	 * @param isRoot 1 表示根目录
	 * @param fatherId 父文件夹的ID
	 * @return 上传到路径folder的文件的cursor
	 */
	public Cursor getCursorOfOriginalFiles(int isRoot, int fatherId) {
		Cursor cursor = null;
		if (isRoot == 1)
			cursor = mDBHelper.getCursorOfOriginalFilesByIsRoot(isRoot);
		else
			cursor = mDBHelper.getCursorOfOriginalFilesByFatherId(fatherId);
		return cursor;
	}
	
	/**
	 * 获的原始文件所有的分割文件
	 * 
	 * @param id 原始文件的id
	 * @return 原始文件所有的分割文件
	 */
	public Cursor getSplitFilesByOriginalFileID(int id) {
		return mDBHelper.getCursorOfSplitFilesByOriginalFileID(id);
	}
	
	/**
	 * 删除指定的originalFileMetadata以及其所有的splitfilesMetadata
	 * 
	 * @param originalFileId 原始文件的ID
	 * @return 是否成功删除
	 */
	public boolean deleteMetaByOriginalFileId(int originalFileId) {
		return mDBHelper.deleteMeta(originalFileId);
	}
	
	/**
	 * 通过folderID获得一个Folder
	 * @param id
	 * @return
	 */
	public Folder getFolderById(int id) {
		Cursor c = mDBHelper.getCursorOfFolderById(id);
		Folder folder = new Folder();
		
		// Since _id is the primary key, this loop runs at most once. If no row matches, the Folder
		// comes back with its default field values rather than null.
		while (c.moveToNext()) {
			folder.setId(c.getInt(c.getColumnIndex("_id")));
			folder.setFolderName(c.getString(c.getColumnIndex("foldername")));
			folder.setCreatedTime(c.getString(c.getColumnIndex("createdtime")));
			folder.setIsRoot(c.getInt(c.getColumnIndex("isroot")));
			folder.setFatherId(c.getInt(c.getColumnIndex("father_id")));
		}
		c.close();

		return folder;
	}
	
	/**
	 * 删除选择的文件夹以及其所有文件的metadata
	 * 
	 * @param fileSystemFoldersToDel
	 * @param fileSystemFilesToDel
	 * @return 是否成功删除
	 */
	public boolean deleteMetadataIncludingFoldersAndOriginalFilesAndSplitFiles(List<FileSystemItem> fileSystemFoldersToDel, List<FileSystemItem> fileSystemFilesToDel) {
		return mDBHelper.deleteMetadataIncludingFoldersAndOriginalFilesAndSplitFiles(fileSystemFoldersToDel, fileSystemFilesToDel);
	}
	
}
