package cn.ixleria.control.SQLiteLoader;

import android.content.Context;
import android.database.Cursor;

import cn.ixleria.control.database.DBManager;
import cn.ixleria.util.CommonUtils;

/**
 * Loads the split files of one original file for the current user. The user id is read again on
 * every load.
 */
public class SplitFileLoader extends SQLiteCursorLoader
{
	private int originalFileId;

	public SplitFileLoader(Context context, int originalFileId)
	{
		super(context);
		this.originalFileId = originalFileId;
	}

	/**
	 * 加载原始文件的所有分割文件
	 */
	@Override
	protected Cursor loadCursor()
	{
		String userId = CommonUtils.getUserUniqueId(getContext());
		DBManager dbManager = new DBManager(getContext(), userId);
		return dbManager.getSplitFilesByOriginalFileID(originalFileId);
	}

}
