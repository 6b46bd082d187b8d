/*
 * Backs up the per-user database by AES-encrypting it into a folder on external storage, and
 * restores it by decrypting a stored copy back into the app's database directory. Each public call
 * shows a dialog and then does the file and network work on a new thread. Results return only as
 * messages to MyHandler, which dismisses the dialog and shows a toast. The upload and download
 * paths ask the app server for a Qiniu token or download URL, using session cookies read from
 * shared preferences. They run only when the local isVip flag is true.
 */
package cn.ixleria.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import cn.ixleria.R;
import cn.ixleria.config.AppConfigAddress;
import cn.ixleria.config.ServerURL;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SdCardPath")
public class BackUpAndRestoreMetadata {

	/**
	 * The same key is handed to both the encryptFile and the decryptionFile calls.
	 */
	private  final  String password;
	private Context mContext;
	/**
	 * Each backup or restore call replaces this field, and the handler dismisses whichever dialog
	 * it holds when a message arrives. Overlapping calls therefore share one reference.
	 */
	Dialog progressDialog;
	MyHandler myHandler;
	//备份成功
	protected static final int MESSAGE_UPLOADMETADATA_FINISHED =0;
	//备份的上传过程异常
	protected static final int MESSAGE_UPLOADMETADATA_EXCEPTION =1;
	//还原成功
	private static final int MESSAGE_DOWNLOADMETADATA_FINISHED = 2;
	//还原的下载过程异常
	private static final int MESSAGE_DOWNLOADMETADATA_EXCEPTION = 3;
	//还原过程中发现本地或者七牛不存在元数据
	private static final int MESSAGE_EXCEPTION_WITHOUTMETADATA = 4;

	public BackUpAndRestoreMetadata(Context context){
		password = "YOUR_AES_PASSWORD";
		mContext = context;
		// Looper.myLooper() binds the handler to the constructing thread, so messages posted from
		// worker threads are handled there. On a thread with no Looper it returns null and Handler
		// construction fails, so this class must be built on a looper thread such as the UI
		// thread.
		myHandler = new MyHandler(Looper.myLooper(),mContext);

	}

	
	/**
	 * The database file is named by the user id. When it does not exist, the method closes the
	 * dialog, toasts and returns before any worker thread starts.
	 */
	public void backupMetadata(final String location){
		
		// The dialog is shown before the existence check, so the early return below must dismiss
		// it itself.
		progressDialog = new Dialog(mContext,R.style.progressDialogStyleWithoutPercent);
		progressDialog.setContentView(R.layout.metadatabackup_progress_dialog);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		
		//备份本地元数据
		final String userId = CommonUtils.getUserUniqueId(mContext);
		final File  dbFile = mContext.getDatabasePath(userId);
		if(!dbFile.exists()){
			progressDialog.dismiss();
			CommonUtils.Toast(mContext, "没有元数据可备份");
			return;
		}
		new Thread(){
			@Override
			public void run() {
				// Encryption runs on the worker thread and writes into PrivacyCloud/md/ under
				// external storage. uploadingMetadataFile is built from the same directory plus
				// the database file's name.
				File encrypted = EcyptAndDecryptByAES.encryptFile(dbFile, Environment.getExternalStorageDirectory() +File.separator + "PrivacyCloud"+File.separator+"md"+File.separator,password);
				//待备份的元数据文件
				File uploadingMetadataFile = new File(Environment.getExternalStorageDirectory() +File.separator + "PrivacyCloud"+File.separator+"md"+File.separator
						+dbFile.getName());
				// With isVip false, the finished message is posted as soon as encryptFile returns
				// a file, and the upload is skipped. With isVip true, the condition below fails,
				// and uploadMetadata posts the result instead.
				boolean isVip = false;
				if (encrypted == null) { // 加密副本没能写出
					myHandler.sendMessage(myHandler.obtainMessage(MESSAGE_UPLOADMETADATA_EXCEPTION, "备份失败！"));
					return;
				}
				//设置是数据中权限为非vip的场合，则显示消息后隐藏悬浮窗
				if (uploadingMetadataFile != null&& isVip == false ) {
					Message message = myHandler.obtainMessage(MESSAGE_UPLOADMETADATA_FINISHED, "备份成功！");
					myHandler.sendMessage(message);
				}
				if(isVip){
					//上传元数据（在上传元数据过程中，如果上传失败，自动隐藏显示框）
					uploadMetadata(uploadingMetadataFile,location);
				}
			}
		}.start();
	}
	
	/**
	 * Decrypts a stored copy into the database directory under the user id's name. location is
	 * only passed on to downloadMetadata.
	 */
	public void restoreMetadata(final String location){
		progressDialog = new Dialog(mContext,R.style.progressDialogStyleWithoutPercent);
		progressDialog.setContentView(R.layout.metadatarestore_progress_dialog);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		final String userId = CommonUtils.getUserUniqueId(mContext);
		new Thread(){
			@Override
			public void run() {
				boolean isVip = false;
				// When isVip is true, the copy is fetched over the network. Otherwise it is read
				// from metadataLocalAddress plus the user id.
				if(isVip){
					//下载元数据
					File metaDataFileFromHttp = downloadMetadata(userId,location);
					//解密元数据，并装载在当前databases目录下
					if(metaDataFileFromHttp != null && metaDataFileFromHttp.exists()){
						try {
							File dbFile = mContext.getDatabasePath(userId);
							if(dbFile != null)
							{
								EcyptAndDecryptByAES.decryptionFile(metaDataFileFromHttp, dbFile.getParent() + File.separator,
										userId, password);
								Message message = myHandler.obtainMessage(MESSAGE_DOWNLOADMETADATA_FINISHED, "下载成功！");
								myHandler.sendMessage(message);
							}
						} catch (Exception e) {
							// This catch covers failures thrown by decryptionFile as well as by
							// getDatabasePath.
							e.printStackTrace();
							Message message = myHandler.obtainMessage(MESSAGE_DOWNLOADMETADATA_EXCEPTION, "下载失败！");
							myHandler.sendMessage(message);
						}
					}else{
						//下载元数据的过程出错，弹框提示
						Message message = myHandler.obtainMessage(MESSAGE_DOWNLOADMETADATA_EXCEPTION, "下载失败！");
						myHandler.sendMessage(message);
					}
				}else{
					//使用用户的userId，从固定的位置取出元数据
					File metaDataFileFromLocal = new File( AppConfigAddress.metadataLocalAddress+userId);
					//如果文件不存在，退出，并弹框提示
					if(!metaDataFileFromLocal.exists()){
						// The handler maps this code to a "never backed up" toast, which is
						// separate from the download-failure toast.
						Message message = myHandler.obtainMessage(MESSAGE_EXCEPTION_WITHOUTMETADATA, "还原失败！");
						myHandler.sendMessage(message);
					}else{
						File mfAfterDecyption = EcyptAndDecryptByAES.decryptionFile(metaDataFileFromLocal, mContext.getDatabasePath(userId).getParent() + File.separator,
								userId, password);
						// Only a non-null decrypted file reports success; a null result posts no
						// message.
						if(mfAfterDecyption != null){
							Message message = myHandler.obtainMessage(MESSAGE_DOWNLOADMETADATA_FINISHED, "还原成功！");
							myHandler.sendMessage(message);
						}
					}

				}
			}
		}.start();

	}
	
	/**
	 * 当存在元数据的情况下，点击备份按钮进行备份
	 * @param uploadingMetadataFile 待上传元数据文件
	 * @param location 位置信息，作为LOCATION cookie发送
	 */
	private void uploadMetadata(final File uploadingMetadataFile, String location) {
		
		// Works in two steps. An HTTPS request to the app server returns JSON holding a token and
		// a key, then the Qiniu UploadManager sends the file under that key. If the session id or
		// username is empty, nothing is sent and no message is posted from here.
		String url = ServerURL.URIofGetuploadMetadataTokenFromQiniu;
		HttpsHelper httpsHelper = new HttpsHelper();
		try {
			httpsHelper.prepareHttpsConnection(url);
			
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			String sessionId = sharedPreferences.getString("SESSIONID", "");
			String JSESSIONID = sharedPreferences.getString("JSESSIONID", "");

			SharedPreferences globalSharedPreferences = mContext.getSharedPreferences("privacycloud.sessiondb", Context.MODE_PRIVATE);
			String username = globalSharedPreferences.getString("username", "");
			//确保获取cookie
			if(!sessionId.equals("") && ! username.equals("")){
				
				// With location L1 the cookie header becomes
				// LOCATION=L1;SESSIONID=s;USERNAME=u;JSESSIONID=j. JSESSIONID may be empty; the
				// other two values are checked above.
				String LocationCookies = "LOCATION="+location+";";
				
				httpsHelper.setCookies(LocationCookies+"SESSIONID="+ sessionId +";"+"USERNAME="+username+";"+"JSESSIONID="+JSESSIONID);
				
				String response = httpsHelper.connect();

				JSONObject responseJson = new JSONObject(response);
				// If either field is missing, a JSONException is thrown and reported through the
				// same upload-failure message as a network error.
				String qiniuToken = responseJson.getString("token");
				String qiniuKey = responseJson.getString("key");
				//上传参数准备
				UploadManager uploadManager = new UploadManager();
				// put is asynchronous, so this method returns before the upload ends. The
				// completion handler, not the worker thread, posts the final result.
				uploadManager.put(uploadingMetadataFile,qiniuKey,qiniuToken,
					    new UpCompletionHandler() {

					        @Override
					        public void complete(String key, ResponseInfo info, JSONObject res) {
					        	if(info.isOK()){
					        		Log.i("qiniu是否完成",info.isOK()+"元数据上传成功");
					        		Message message = myHandler.obtainMessage(MESSAGE_UPLOADMETADATA_FINISHED, "上传成功！");
									myHandler.sendMessage(message);
					        	}else{
					        		Log.i("qiniu是否完成",info.isOK()+"元数据上传失败");
					        		Message message = myHandler.obtainMessage(MESSAGE_UPLOADMETADATA_EXCEPTION, "上传失败：网络异常！");
									myHandler.sendMessage(message);
					        	}
					        }
					    }, new UploadOptions(null, null, false,
					            new UpProgressHandler() {
					                // Progress callbacks are ignored, so the dialog shows no
					                // progress.
					                public void progress(String key, double percent) {

					                }
					            }, null));
			}
		} catch (KeyManagementException e) {
			// All four exception types map to one message, so the toast cannot tell them apart.
			e.printStackTrace();
			Message message = myHandler.obtainMessage(MESSAGE_UPLOADMETADATA_EXCEPTION, "上传失败：网络异常！");
			myHandler.sendMessage(message);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Message message = myHandler.obtainMessage(MESSAGE_UPLOADMETADATA_EXCEPTION, "上传失败：网络异常！");
			myHandler.sendMessage(message);
		} catch (IOException e) {
			e.printStackTrace();
			Message message = myHandler.obtainMessage(MESSAGE_UPLOADMETADATA_EXCEPTION, "上传失败：网络异常！");
			myHandler.sendMessage(message);
		} catch (JSONException e) {
			e.printStackTrace();
			Message message = myHandler.obtainMessage(MESSAGE_UPLOADMETADATA_EXCEPTION, "上传失败：网络异常！");
			myHandler.sendMessage(message);
		}
	}
	
	/**
	 * 在存在元数据的情况下，点击还原按钮将元数据下载到本地并还原
	 */

	private File downloadMetadata(String fileName,String location) {

		// Returns the downloaded file. It returns null when the session id or username is empty,
		// or when any step throws; in the throwing cases it also posts DOWNLOAD_EXCEPTION itself.
		String url = ServerURL.URIofDownloadMetadataTokenFromQiniu;
		HttpsHelper httpsHelper = new HttpsHelper();
		File file = null;
		try {
			httpsHelper.prepareHttpsConnection(url);

			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			String sessionId = sharedPreferences.getString("SESSIONID", "");
			String JSESSIONID = sharedPreferences.getString("JSESSIONID", "");

			SharedPreferences globalSharedPreferences = mContext.getSharedPreferences("privacycloud.sessiondb", Context.MODE_PRIVATE);
			String username = globalSharedPreferences.getString("username", "");
			//确保获取cookie
			if(!sessionId.equals("") && ! username.equals("")){
				String LocationCookies = "LOCATION="+location+";";
				httpsHelper.setCookies(LocationCookies+"SESSIONID="+ sessionId +";"+"USERNAME="+username+";"+"JSESSIONID="+JSESSIONID);

				String response = httpsHelper.connect();
				JSONObject responseJson = new JSONObject(response);
				// The response must carry downloadUrl; if it is missing, a JSONException sends
				// control to the failure branch below.
				String downloadUrl = responseJson.getString("downloadUrl");

				HttpHelper httpHelper = new HttpHelper();
				// The user id, passed in as fileName, is given to HttpHelper as the name for the
				// downloaded file.
				file = httpHelper.downloadFileFromHttp(downloadUrl,fileName);
			}
		} catch (KeyManagementException e) {
			e.printStackTrace();
			Message message = myHandler.obtainMessage(MESSAGE_DOWNLOADMETADATA_EXCEPTION, "下载失败：网络异常！");
			myHandler.sendMessage(message);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Message message = myHandler.obtainMessage(MESSAGE_DOWNLOADMETADATA_EXCEPTION, "下载失败：网络异常！");
			myHandler.sendMessage(message);
		} catch (IOException e) {
			e.printStackTrace();
			Message message = myHandler.obtainMessage(MESSAGE_DOWNLOADMETADATA_EXCEPTION, "下载失败：网络异常！");
			myHandler.sendMessage(message);
		} catch (JSONException e) {
			e.printStackTrace();
			Message message = myHandler.obtainMessage(MESSAGE_DOWNLOADMETADATA_EXCEPTION, "下载失败：网络异常！");
			myHandler.sendMessage(message);
		}
		return file;

	}
	
	/**
	 * Runs on the looper given at construction. Every message first dismisses the current dialog,
	 * then a toast is chosen by msg.what; the msg.obj strings set by senders are not read.
	 */
	class MyHandler extends Handler{

		private Context context ;
		
		public MyHandler(Looper looper,Context c){
			super(looper);
			context = c;	
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			if(msg != null){
				
				switch (msg.what) {
				case MESSAGE_UPLOADMETADATA_FINISHED:
					//显示上传成功的框，短暂显示后需要隐藏
					Toast.makeText(mContext, "元数据备份成功", Toast.LENGTH_SHORT).show();
					break;
				case MESSAGE_UPLOADMETADATA_EXCEPTION:
					//显示上传失败的框，短暂显示后需要隐藏
					Toast.makeText(mContext, "元数据备份不成功", Toast.LENGTH_SHORT).show();
					break;
				case MESSAGE_DOWNLOADMETADATA_FINISHED:
					// Broadcasts this action after a restore so any receiver registered for it can
					// reload from the restored database.
					Intent i = new Intent();
					i.setAction("com.cloud.ui.FilesFragment.ACTION_RESTART_ORIGINALFILELOADER");
					mContext.sendBroadcast(i);
					CommonUtils.Toast(mContext, "元数据还原成功");
					break;
				case MESSAGE_DOWNLOADMETADATA_EXCEPTION:
					CommonUtils.Toast(mContext, "元数据还原不成功，请稍后重试");
					break;
				case MESSAGE_EXCEPTION_WITHOUTMETADATA:
					CommonUtils.Toast(mContext, "您还没有备份过元数据");
					break;
				}
			}
		}
		
		
	}
	
}
