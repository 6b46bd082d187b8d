package cn.ixleria.control.SQLiteLoader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Base for loaders that run one database query off the main thread. It keeps the last cursor,
 * hands it out again on restart and closes it when it is replaced, cancelled or reset.
 */
public abstract class SQLiteCursorLoader extends AsyncTaskLoader<Cursor>
{
	private Cursor mCursor;

	public SQLiteCursorLoader(Context context)
	{
		super(context);
	}

	/**
	 * 在后台线程执行查询
	 */
	protected abstract Cursor loadCursor();

	@Override
	public Cursor loadInBackground()
	{
		Cursor cursor = loadCursor();
		// getCount fills the cursor window here, off the main thread.
		if (cursor != null)
			cursor.getCount();
		return cursor;
	}

	@Override
	public void deliverResult(Cursor data)
	{
		Cursor oldCursor = mCursor;
		mCursor = data;
		if (isStarted())
			super.deliverResult(data);
		if (oldCursor != null && oldCursor != data && !oldCursor.isClosed())
			oldCursor.close();
	}

	@Override
	protected void onStartLoading()
	{
		// The callbacks read with moveToNext, so a cached cursor goes back before its first row.
		if (mCursor != null)
		{
			mCursor.moveToPosition(-1);
			deliverResult(mCursor);
		}
		if (takeContentChanged() || mCursor == null)
			forceLoad();
	}

	@Override
	protected void onStopLoading()
	{
		cancelLoad();
	}

	@Override
	public void onCanceled(Cursor cursor)
	{
		if (cursor != null && !cursor.isClosed())
			cursor.close();
	}

	@Override
	protected void onReset()
	{
		super.onReset();
		onStopLoading();
		if (mCursor != null && !mCursor.isClosed())
			mCursor.close();
		mCursor = null;
	}

}
