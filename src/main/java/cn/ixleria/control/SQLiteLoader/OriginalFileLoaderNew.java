/*
 * Supplies the base cursor loader with its cursor. On every load it looks up the current user id,
 * opens that user's DBManager, and queries original files by the isRoot flag and fatherId set in
 * the constructor.
 */
package cn.ixleria.control.SQLiteLoader;

import android.content.Context;
import android.database.Cursor;

import cn.ixleria.control.database.DBManager;
import cn.ixleria.util.CommonUtils;

public class OriginalFileLoaderNew extends SQLiteCursorLoader
{
	private int isRoot;
	private int fatherId;

	public OriginalFileLoaderNew(Context context, int isRoot, int fatherId)
	{
		super(context);
		this.isRoot = isRoot;
		this.fatherId = fatherId;
	}

	/**
	 * 加载当前用户在指定父目录下的原始文件
	 */
	@Override
	protected Cursor loadCursor()
	{
		String userId = CommonUtils.getUserUniqueId(getContext());
		DBManager dbManager = new DBManager(getContext(), userId);
		return dbManager.getCursorOfOriginalFiles(isRoot, fatherId);
	}

}
