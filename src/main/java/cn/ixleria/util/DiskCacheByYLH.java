/*
 * Caps the preview and thumbnail folders by deleting the entry with the oldest modification time
 * whenever a folder lists more than 100 entries. The two methods run the same scan on different
 * configured paths, and each does nothing when its folder is missing or is not a directory.
 */
package cn.ixleria.util;

import cn.ixleria.config.AppConfigAddress;

import java.io.File;

public class DiskCacheByYLH {

	/**
	 * 预览文件夹内文件数量大于100时，删除最早修改的一个文件
	 */
	public static void checkDiskCache(){
		//获取预览文件夹
		File previewFile = new File(AppConfigAddress.previewLocalAddress);
		if(previewFile != null && previewFile.exists() &&previewFile.isDirectory()){
			File[] fileLists = new File(AppConfigAddress.previewLocalAddress).listFiles();
			// Each call removes at most one entry, so 101 entries drop to 100 but 150 drop only to
			// 149; callers must call again to trim further.
			if(fileLists.length > 100){
				File lastModifiedFileInPreview = fileLists[0];
				long time = fileLists[0].lastModified();
				for(int i = 1;i<fileLists.length;i++){
					// The strict comparison keeps the earliest-listed entry among equal
					// timestamps, and listFiles gives no fixed order.
					if(time>fileLists[i].lastModified()){
						time = fileLists[i].lastModified();
						lastModifiedFileInPreview = fileLists[i];
					}
				}
				if(lastModifiedFileInPreview.exists()){
					lastModifiedFileInPreview.delete();
				}
			}else{
				return;
			}
		}else{
			return;
		}
	}

	/**
	 * 缩略图文件夹内文件数量大于100时，删除最早修改的一个文件
	 */

	public static void checkThumbFolderCache(){

		//获取缩略图文件夹
		File thumbFolder = new File(AppConfigAddress.thumbLocalAddress);
		if(thumbFolder != null && thumbFolder.exists() &&thumbFolder.isDirectory()){
			File[] fileLists = new File(AppConfigAddress.thumbLocalAddress).listFiles();
			// Same rule as the preview check: only the single oldest entry is deleted when more
			// than 100 are listed.
			if(fileLists.length > 100){
				File lastModifiedFileInThumb = fileLists[0];
				long time = fileLists[0].lastModified();
				for(int i = 1;i<fileLists.length;i++){
					if(time>fileLists[i].lastModified()){
						time = fileLists[i].lastModified();
						lastModifiedFileInThumb = fileLists[i];
					}
				}
				if(lastModifiedFileInThumb.exists()){
					lastModifiedFileInThumb.delete();
				}
			}else{
				return;
			}
		}else{
			return;
		}

	}

}
