/*
 * Collects everything a delete of selected files and folders must cover. It walks the folder tree
 * stored in the user's database through DBManager cursors, gathering every file and folder below
 * the selection, then joins the files' split block names into one semicolon-separated string. That
 * string goes to the logical server for deletion, and the folder and file lists go back to
 * DBManager to remove their rows. Results accumulate in instance fields, so one instance should
 * serve one delete.
 */
package cn.ixleria.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import cn.ixleria.bean.FileSystemItem;
import cn.ixleria.config.ServerURL;
import cn.ixleria.control.database.DBManager;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/*
 * 递归的将一个文件夹内的所有文件和文件夹都遍历出来
 */
public class BatchDelFileSystemItem {

	private Context  mContext;
	/**
	 * Left null by the context-only constructor. That constructor therefore suits only
	 * sendSplitFileNamesToLogicalServerForDel, the one method that does not query.
	 */
	DBManager dbManager;
	
	//	根目录和该目录所有文件的集合
	List<FileSystemItem> files = new ArrayList<FileSystemItem>();
	//根目录和该目录所有文件夹的集合
	List<FileSystemItem> folders = new ArrayList<FileSystemItem>();

	private String dbName;

	public BatchDelFileSystemItem(Context context){
		mContext = context;
	}
	
	public BatchDelFileSystemItem(Context context, String dbName){
		mContext = context;
		this.dbName = dbName;
		dbManager = new DBManager(mContext, dbName);
	}
	/**
	 * 从用户点击选中的文件系统条目中过滤出文件
	 * @param fileSystemItems 用户点击选中的的文件和文件夹条目的集合
	 * @return 提取fileSystemItems集合中的文件，并返回
	 */
	public List<FileSystemItem> getFilesFromFileSystemItems(
			List<FileSystemItem> fileSystemItems) {
		
		// The recursion relies on the shared files field: each level adds to it, and the nested
		// call's return value is ignored. For example, selecting folder A and file x, where A
		// holds folder B and file y and B holds file z, yields [z, y, x]. That order holds because
		// a folder's child folders are listed before its files and each child is expanded in
		// place.
		for(FileSystemItem fileSystemItem : fileSystemItems){
			//获取条目的种类
			String itemType = fileSystemItem.getItemType();
			/*
			 * 如果是文件夹，则递归遍历，并将遍历的结果集合中的文件归入files中，否则将其不加改动的加入到files集合中
			 */
			if(itemType.equals("folder")){
				// Reached only for items whose type is exactly folder. Their children are rebuilt
				// as items so this same method can recurse over them.
				List<FileSystemItem> fileSystemItemsWithinCurrentFolder = new ArrayList<FileSystemItem>();
				//查询当前id下所有文件夹
				Cursor cursorOfFolder = dbManager.getCursorOfFolders(0, fileSystemItem.getId());
				while (cursorOfFolder.moveToNext()) {
					int id = cursorOfFolder.getInt(cursorOfFolder.getColumnIndex("_id"));
					String folderName = cursorOfFolder.getString(cursorOfFolder
							.getColumnIndex("foldername"));
					String createdTime = cursorOfFolder.getString(cursorOfFolder
							.getColumnIndex("createdtime"));
					int isRoot = cursorOfFolder.getInt(cursorOfFolder
							.getColumnIndex("isroot"));
					int fatherId = cursorOfFolder.getInt(cursorOfFolder
							.getColumnIndex("father_id"));
					FileSystemItem fileSystemItemTemp = new FileSystemItem();
					fileSystemItemTemp.setId(id);
					fileSystemItemTemp.setItemName(folderName);
					fileSystemItemTemp.setUploadedTime(createdTime);
					// Child folders are typed folder so that the recursive call descends into them
					// too.
					fileSystemItemTemp.setItemType("folder");
					fileSystemItemTemp.setIsRoot(isRoot);
					fileSystemItemTemp.setFatherId(fatherId);
					fileSystemItemsWithinCurrentFolder.add(fileSystemItemTemp);
				}
				cursorOfFolder.close();
				//查询当前id下所有原始文件
				Cursor cursorOfFile = dbManager.getCursorOfOriginalFiles(0, fileSystemItem.getId());
				while (cursorOfFile.moveToNext()) {
					int id = cursorOfFile.getInt(cursorOfFile
							.getColumnIndex("_id"));
					String fileName = cursorOfFile
							.getString(cursorOfFile
									.getColumnIndex("filename"));
					
					double fileSize = cursorOfFile.getDouble(cursorOfFile
							.getColumnIndex("filesize"));
					
					String fileType = cursorOfFile.getString(cursorOfFile
							.getColumnIndex("filetype"));
					String fileThumbnailName = cursorOfFile.getString(cursorOfFile
							.getColumnIndex("filethumbnailname"));
					
					String fileUploadTime = cursorOfFile.getString(cursorOfFile
							.getColumnIndex("uploadedtime"));
					int isRoot = cursorOfFile.getInt(cursorOfFile
							.getColumnIndex("isroot"));
					int fatherId = cursorOfFile.getInt(cursorOfFile
							.getColumnIndex("father_id"));
					
					FileSystemItem fileSystemItemTemp = new FileSystemItem();
					fileSystemItemTemp.setId(id);
					fileSystemItemTemp.setItemName(fileName);
					fileSystemItemTemp.setFileSize(fileSize);
					// Files take their type from the filetype column. Any type other than folder
					// lands in files on the recursive call.
					fileSystemItemTemp.setItemType(fileType);
					fileSystemItemTemp.setItemThumbnailName(fileThumbnailName);
					fileSystemItemTemp.setUploadedTime(fileUploadTime);
					fileSystemItemTemp.setIsRoot(isRoot);
					fileSystemItemTemp.setFatherId(fatherId);
					fileSystemItemsWithinCurrentFolder.add(fileSystemItemTemp);
				}
				cursorOfFile.close();
				//递归获取当前文件夹下的文件和文件夹
				this.getFilesFromFileSystemItems(fileSystemItemsWithinCurrentFolder);
			}else{
				files.add(fileSystemItem);
			}
		}
		
		return files;
	}
	
	/**
	 * 从用户点击选中的文件系统条目中过滤出文件夹
	 * @param fileSystemItems 用户点击选中的的文件和文件夹条目的集合
	 * @return 提取fileSystemItems集合中的文件夹，并返回
	 */
	public List<FileSystemItem> getFoldersFromFileSystemItems(
			List<FileSystemItem> fileSystemItems) {
		// Each folder is added before its children are searched, so parents come before
		// descendants; if A holds B and B holds C, the list ends A, B, C. Only folders are queried
		// here, since files are not wanted.
		for(FileSystemItem fileSystemItem : fileSystemItems){
			if(fileSystemItem.getItemType().equals("folder")){
				folders.add(fileSystemItem);
				//获取当前文件夹下的所有条目集合
				List<FileSystemItem> fileSystemItemsWithinCurrentFolder = new ArrayList<FileSystemItem>();
				Cursor cursorOfFolder = dbManager.getCursorOfFolders(0, fileSystemItem.getId());
				while (cursorOfFolder.moveToNext()) {
					int id = cursorOfFolder.getInt(cursorOfFolder.getColumnIndex("_id"));
					String folderName = cursorOfFolder.getString(cursorOfFolder
							.getColumnIndex("foldername"));
					String createdTime = cursorOfFolder.getString(cursorOfFolder
							.getColumnIndex("createdtime"));
					int isRoot = cursorOfFolder.getInt(cursorOfFolder
							.getColumnIndex("isroot"));
					int fatherId = cursorOfFolder.getInt(cursorOfFolder
							.getColumnIndex("father_id"));

					FileSystemItem fileSystemItemTemp = new FileSystemItem();
					fileSystemItemTemp.setId(id);
					fileSystemItemTemp.setItemName(folderName);
					fileSystemItemTemp.setUploadedTime(createdTime);
					fileSystemItemTemp.setItemType("folder");
					fileSystemItemTemp.setIsRoot(isRoot);
					fileSystemItemTemp.setFatherId(fatherId);
					fileSystemItemsWithinCurrentFolder.add(fileSystemItemTemp);
				}
				cursorOfFolder.close();
				//递归获取当前文件夹下的文件夹
				this.getFoldersFromFileSystemItems(fileSystemItemsWithinCurrentFolder);
			}
		}
		return folders;
	}
	/**
	 * 从数据库里查找originalFiles下的所有文件分割条目
	 * @param fileSystemFilesToDel originalFiles下的条目
	 * @return 以分号分隔的所有文件分割条目名称
	 */
	public String getSplitNamesFromOriginalFiles(
			List<FileSystemItem> fileSystemFilesToDel) {
		// If file 1 has blocks a and b and file 2 has block c, the result is "a;b;c;" with a
		// trailing semicolon. An empty list gives an empty string.
		StringBuilder blockNames = new StringBuilder();
		for(FileSystemItem fileSystemItem : fileSystemFilesToDel){
			Cursor cursor = dbManager.getSplitFilesByOriginalFileID(fileSystemItem.getId());
			while (cursor.moveToNext()) {
				String  blockName = cursor.getString(cursor
						.getColumnIndex("blockname"));
				blockNames.append(blockName+";");
			}
			cursor.close();
		}
		return blockNames.toString();
	}
	/**
	 * 通知逻辑服务器删除文件分割条目
	 * @param blockNames 文件分割条目
	 * @return 返回与服务器通信后的字符串
	 * @throws KeyManagementException
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 */
	public String sendSplitFileNamesToLogicalServerForDel(String blockNames) throws KeyManagementException, NoSuchAlgorithmException, IOException {
		
		// The block names are appended to the URL exactly as given, with no encoding.
		String delUrl = ServerURL.deleteFileURL + blockNames;

		HttpsHelper httpsHelper = new HttpsHelper(new HttpsHelper.ProgressListener() {
			@Override
			public void transferred(double num) {
				
			}
		});
		httpsHelper.prepareHttpsConnection(delUrl);
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		//获取sessionid
		String sessionId = sharedPreferences.getString("SESSIONID", "");
		
		SharedPreferences globalSharedPreferences = mContext.getSharedPreferences("privacycloud.sessiondb", Context.MODE_PRIVATE);
		//获取用户名
		String username = globalSharedPreferences.getString("username", "");
		//获取地址
		String location = PreferenceManager.getDefaultSharedPreferences(mContext).getString("address", "");
		
		//获得jsession
		String JSESSIONID = sharedPreferences.getString("JSESSIONID", "");
		// Location comes from the address preference here, not from a parameter. Exceptions from
		// preparing or connecting propagate to the caller.
		httpsHelper.setCookies("SESSIONID="+sessionId+";"+"USERNAME="+username+";"+"LOCATION="+location+";"+"JSESSIONID="+JSESSIONID);
		
		return httpsHelper.connect();
	}
		
	
	/**
	 * 从数据库中删除文件夹、原始文件及文件分割条目的元数据
	 * @param fileSystemFoldersToDel 文件夹集合
	 * @param fileSystemFilesToDel 文件集合
	 * @return 数据库删除是否成功
	 */
	public boolean deleteMetadataIncludingFoldersAndOriginalFilesAndSplitFiles(List<FileSystemItem> fileSystemFoldersToDel, List<FileSystemItem> fileSystemFilesToDel) {
		
		// Returns DBManager's result unchanged. Removing the blocks on the server is the separate
		// sendSplitFileNamesToLogicalServerForDel call.
		boolean dbSuccess  = dbManager.deleteMetadataIncludingFoldersAndOriginalFilesAndSplitFiles(fileSystemFoldersToDel,fileSystemFilesToDel);
		
		return dbSuccess;
	}
	
}
