/*
 * Deletes the current user's metadata record for one original file id, in the background. On
 * success, onPostExecute on the UI thread shows a toast and broadcasts the
 * ACTION_RESTART_ORIGINALFILELOADER action so listeners can react.
 */
package cn.ixleria.control.SQLiteLoader;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.ixleria.control.database.DBManager;
import cn.ixleria.util.CommonUtils;

public class DeleteOriginalFileTask extends AsyncTask<Integer, Void, Boolean>
{
	private Context context;

	public DeleteOriginalFileTask(Context context)
	{
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(Integer... params)
	{
		String userId = CommonUtils.getUserUniqueId(context);
		DBManager dbManager = new DBManager(context, userId);
		// Only params[0] is read, so execute must be given at least one id.
		return dbManager.deleteMetaByOriginalFileId(params[0]);
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		if (result)
		{
			Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
			Intent i = new Intent();
			i.setAction("com.cloud.ui.FilesFragment.ACTION_RESTART_ORIGINALFILELOADER");
			context.sendBroadcast(i);
		}
	}

}
