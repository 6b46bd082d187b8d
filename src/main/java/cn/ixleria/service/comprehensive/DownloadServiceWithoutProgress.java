/*
 * Fetches a file that was split into blocks in cloud storage, rebuilds it in the preview directory
 * and opens it in an image viewer. downloadNewFile presizes the target file and hands off to
 * downloadFile. On a single background thread, downloadFile asks the logical server where each
 * block lives, then pulls each block from Ks3 or over HTTP and writes it at its offset. The result
 * goes as a Message to MyHandler, which removes temporary files, stops the service and either
 * opens the viewer or shows an error. The static context, myHandler and location are set in
 * onCreate, so the service must be created before downloadNewFile is called; stopDownload sets a
 * volatile flag that the worker checks between blocks.
 */
package cn.ixleria.service.comprehensive;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import cn.ixleria.bean.OriginalFile;
import cn.ixleria.bean.SplitFileInfo;
import cn.ixleria.bean.SplitFileInfoForDownload;
import cn.ixleria.config.AppConfigAddress;
import cn.ixleria.config.ServerURL;
import cn.ixleria.ui.activity.CompleteImageShowActivity;
import cn.ixleria.util.CommonUtils;
import cn.ixleria.util.DiskCacheByYLH;
import cn.ixleria.util.GenerateSplitFileSize;
import cn.ixleria.util.HttpHelper;
import cn.ixleria.util.HttpsHelper;

import com.ksyun.ks3.exception.Ks3Error;
import com.ksyun.ks3.model.result.GetObjectResult;
import com.ksyun.ks3.services.AuthListener;
import com.ksyun.ks3.services.Ks3Client;
import com.ksyun.ks3.services.handler.GetObjectResponseHandler;
import com.ksyun.ks3.services.request.GetObjectRequest;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.ConnectException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadServiceWithoutProgress extends Service{
	/**
	 * 最大同时预览线程数量
	 */
	private static ExecutorService executorService = Executors.newFixedThreadPool(1);
	/**
	 * 服务实例的上下文
	 */
	public static Context context;
	/**
	 * 取消标记位
	 */
	static volatile boolean cancelDownload = false;
	/**
	 * Set in onCreate; the worker thread posts its outcome here so file cleanup, toasts and the
	 * activity launch run on the service's looper.
	 */
	static MyHandler myHandler;
	/**
	 * Message codes. EXCEPTION carries the user-facing error text as obj, which handleMessage
	 * shows in a toast; all three carry the file name in the bundle.
	 */
	protected static final int MESSAGE_DOWNLOAD_FINISHED = 1;
	protected static final int MESSAGE_DOWNLOAD_EXCEPTION = 2;
	protected static final int MESSAGE_DOWNLOAD_CANCELED = 3;
	/**
	 * Broadcast action with extra cancel=1, sent on finish or error so the preview notification
	 * can be dismissed.
	 */
	public static final String ACTION_CANCEL_PREVIEWPROGRESS = "cn.ixleria.service.DownloadServiceWithoutProgress.ACTION_CANCEL_PREVIEWPROGRESS";
	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service; binding is not supported.
		return null;
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs on the main thread, so this handler's messages are handled there, where
		// toasts and startActivity are allowed.
		myHandler = new MyHandler(Looper.myLooper(), this);
		// Read once per service creation; a changed address is seen only after the service is
		// created again.
		context = this;
		location = PreferenceManager.getDefaultSharedPreferences(context)//登录地点地址
				.getString("address", "");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Handles the worker's single outcome message. It first deletes each block's temporary file
	 * named after its block name, then acts on msg.what: FINISHED opens the viewer, EXCEPTION
	 * shows the error and deletes the original, CANCELED deletes the original. Each case resets
	 * cancelDownload and stops the service.
	 */
	class MyHandler extends Handler{
		private Context context;
		public MyHandler(Looper looper, Context c) {
			super(looper);
			this.context = c;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The list is absent when the server lookup itself failed; then no block files are
			// removed.
			@SuppressWarnings("unchecked")
			List<SplitFileInfoForDownload> splitedFilelistsWithdownloadInfos = (List<SplitFileInfoForDownload>) msg.getData().getSerializable("splitedFilelistsWithdownloadInfo");
			if(null != splitedFilelistsWithdownloadInfos){
				for(SplitFileInfoForDownload splitFileInfoForDownload:splitedFilelistsWithdownloadInfos){
					if(null == splitFileInfoForDownload.getSplitFile())// a block with an unknown destination has no file
						continue;
					// Only Ks3 blocks are saved under their block name before being copied into
					// the original; HTTP downloads are given the original file's name and an
					// offset instead, and the exists check skips missing files.
					String splitFileLocalUrl = AppConfigAddress.previewLocalAddress + File.separator + splitFileInfoForDownload.getSplitFile().getBlockName();
					File splitFile = new File(splitFileLocalUrl);
					if(splitFile.exists()){
						splitFile.delete();
					}
				}
			}
			// Built before the switch; only the finished and exception cases send it.
			Intent intent = new Intent();
			intent.setAction(ACTION_CANCEL_PREVIEWPROGRESS);
			intent.putExtra("cancel", 1);
			if(null != msg){
				switch (msg.what) {
				case MESSAGE_DOWNLOAD_FINISHED:
					cancelDownload = false; // a cancel that came after the last block
					stopSelf();
					//发送广播，取消通知
					context.sendBroadcast(intent);
					//提交缓存管理
					DiskCacheByYLH.checkDiskCache();
					//打开图片预览
					Intent i = new Intent(context,CompleteImageShowActivity.class);
					// Needed because the activity is started from a service rather than from an
					// activity.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					String previewUrl = AppConfigAddress.previewLocalAddress + File.separator;
					// The viewer gets the rebuilt file's full path, e.g. previewLocalAddress + "/"
					// + "photo.jpg".
					i.putExtra(CompleteImageShowActivity.ORIGINALFILE_PATH, previewUrl + msg.getData().getString("originalFileName"));
					startActivity(i);
					break;

				case MESSAGE_DOWNLOAD_EXCEPTION:
					// Reset so the next queued preview is not stopped by this run's flag.
					cancelDownload = false;
					//发送广播，取消通知
					context.sendBroadcast(intent);
					// obj is one of the error strings built in downloadFile.
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
					stopSelf();
					//删除已经下载的文件
					String originalFile = AppConfigAddress.previewLocalAddress + File.separator + msg.getData().getString("originalFileName");
					File tempFile = new File(originalFile);
					if(tempFile.exists()){
						tempFile.delete();
					}
					break;
				case MESSAGE_DOWNLOAD_CANCELED:
					// Cancel deletes the original file but sends no broadcast and shows no toast.
					cancelDownload = false;
					stopSelf();
					//删除已经下载的文件
					String originalFile2 = AppConfigAddress.previewLocalAddress + File.separator + msg.getData().getString("originalFileName");
					File tempFile2 = new File(originalFile2);
					if(tempFile2.exists()){
						tempFile2.delete();
					}
					break;
				}
			}
		}
	}
	/**
	 * 存放新建文件
	 * 从云存取文件
	 * 发送消息
	 * 关闭服务
	 * @param splitedFilelists 
	 * @param id 通知索引
	 */
	public static void downloadNewFile(final List<SplitFileInfo> splitedFilelists, int id){
		// Preconditions: the list is non-empty, and the first block's OriginalFile gives the name
		// and size for the whole file; an empty list throws IndexOutOfBoundsException at get(0).
		final String downUrl = AppConfigAddress.previewLocalAddress;//目标文件夹路径
		//1 创建文件，根据路径
		File downFile = new File(downUrl);
		if(!downFile.exists()){
			downFile.mkdirs();
		}
		final OriginalFile oFile = splitedFilelists.get(0).getOriginalFile();
		File file = new File(downUrl,oFile.getFileName());
		// An existing file of the same name is reused; setLength below cuts or extends it to the
		// exact size.
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		//设置目标文件大小
		try {
			try (RandomAccessFile accessFile = new RandomAccessFile(file, "rwd")) {
				// Presizing lets each block be written at its own offset in any order; "rwd"
				// writes content updates to the device synchronously.
				accessFile.setLength(oFile.getFileSize());
			}
		} catch (Exception e) {
			// Failures while creating or sizing the file are only logged; the download still
			// starts.
			e.printStackTrace();
		}
		//2 下载远程文件到本地
		downloadFile(splitedFilelists, id);
	}
	
	/**
	 * Returns one entry per block, in list order, from one HTTPS request per block. Jinshan
	 * entries carry date, token, key and bucket; Qiniu and Qiniu2 entries get a download URL set
	 * on the block; any other destination yields an entry with no block. A TLS setup error is only
	 * logged, and that block gets no entry.
	 */
	static List<SplitFileInfoForDownload> getDownloadINfoFromLogicalServer(final List<SplitFileInfo> splitedFilelists) throws KeyManagementException, NoSuchAlgorithmException, IOException{
		List<SplitFileInfoForDownload> splitFileInfoForDownloads = new ArrayList<SplitFileInfoForDownload>();
		for(int i = 0;i < splitedFilelists.size();i++){
			SplitFileInfo tempSf = splitedFilelists.get(i);
			
			HttpsHelper helper = new HttpsHelper();
			try {
				helper.prepareHttpsConnection(ServerURL.URIofDownloadFileFromQiniu + tempSf.getBlockName());
				// Session ids come from the default preferences, the user name from the separate
				// session store.
				String sessionId = PreferenceManager.getDefaultSharedPreferences(context).getString("SESSIONID", "");
				String strJSESSIONID = PreferenceManager.getDefaultSharedPreferences(context).getString("JSESSIONID", "");
				SharedPreferences sp = context.getSharedPreferences(
						"privacycloud.sessiondb", Context.MODE_PRIVATE);
				String username = sp.getString("username", "");
				// With no session or user name the lookup fails, like an expired session.
				if (sessionId.equals("") || username.equals(""))
					throw new IOException("请重新登录系统，再进行预览");
				// With location L, session s, user u and JSESSIONID j the header is
				// "LOCATION=L;SESSIONID=s;USERNAME=u;JSESSIONID=j".
				String locationCookies = "LOCATION=" + location + ";";
				helper.setCookies(locationCookies+"SESSIONID=" + sessionId + ";USERNAME=" + username +";JSESSIONID="+ strJSESSIONID);
				String response = helper.connect();
				try {
					JSONObject jobject = new JSONObject(response);
					String destination = jobject.getString("destination");
					SplitFileInfoForDownload splitFileInfoForDownload = new SplitFileInfoForDownload();
					if(destination.equals("Jinshan")){
						tempSf.setWhichCloud(destination);
						String dateOfJinshan = jobject.getString("date");
						String tokenOfJinshan = jobject.getString("token");
						String keyOfJinshan = jobject.getString("key");
						String bucketOfJinshan = jobject.getString("bucket");
						splitFileInfoForDownload.setSplitFile(tempSf);
						splitFileInfoForDownload.setDateOfJinShan(dateOfJinshan);
						splitFileInfoForDownload.setTokenOfJinShan(tokenOfJinshan);
						splitFileInfoForDownload.setKeyOfJinShan(keyOfJinshan);
						splitFileInfoForDownload.setBucketOfJinShan(bucketOfJinshan);
					}else if(destination.equals("Qiniu")){
						tempSf.setWhichCloud(destination);
						String downloadUrl = jobject.getString("downloadUrl");
						tempSf.setUrl(downloadUrl);
						Log.i("qiniudownload", downloadUrl);
						splitFileInfoForDownload.setSplitFile(tempSf);
					}else if(destination.equals("Qiniu2")){
						tempSf.setWhichCloud(destination);
						String downloadUrl = jobject.getString("downloadUrl");
						tempSf.setUrl(downloadUrl);
						Log.i("qiniudownload", downloadUrl);
						splitFileInfoForDownload.setSplitFile(tempSf);
					}
					splitFileInfoForDownloads.add(splitFileInfoForDownload);
				} catch (JSONException e) {
					e.printStackTrace();
					throw new IOException(response, e);
				}
			} catch (KeyManagementException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// Rethrown so downloadFile reports the whole preview as failed and fetches no
				// blocks.
				throw e;
			}
		}
		return splitFileInfoForDownloads;
	}
	
	/**
	 * 下载具体实现者
	 * @param splitedFilelists
	 * @param notificationId 上传/下载通知索引,也用于预览
	 */
	private static void downloadFile(final List<SplitFileInfo> splitedFilelists,final int notificationId){
		// Without a network only a toast is shown; no message reaches the handler.
		if(!CommonUtils.isNetWorkConnected(context)){
			Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
		}else{
			// Captured so every outcome message can name the file to open or delete.
			final OriginalFile oFile = splitedFilelists.get(0).getOriginalFile();
			final String originalFileName = oFile.getFileName();
			//逻辑服务器接口，请求文件下载信息
			executorService.execute(new Runnable() {
				
				@Override
				public void run() {
					// Runs on the single worker of executorService, so previews queue and run one
					// at a time.
					List<SplitFileInfoForDownload> splitedFilelistsWithdownloadInfo = null;
					try {
						splitedFilelistsWithdownloadInfo = getDownloadINfoFromLogicalServer(splitedFilelists);
					}  catch (Exception e1) {
						e1.printStackTrace();
						// Any lookup failure, including a missing login, ends here; the message
						// has no block list, so the handler deletes only the original.
						Message message = myHandler.obtainMessage(MESSAGE_DOWNLOAD_EXCEPTION, "下载失败，稍后重试");
						message.getData().putString("originalFileName", originalFileName);
						myHandler.sendMessage(message);
						return ;
					}
					if (null == splitedFilelistsWithdownloadInfo) {
						Message message = myHandler.obtainMessage(MESSAGE_DOWNLOAD_EXCEPTION, "下载失败，稍后重试");
						message.getData().putString("originalFileName", originalFileName);
						myHandler.sendMessage(message);
					} else {
						// 准备下载云端文件
						try {
							// Blocks run in lookup order; the flag is checked only before each
							// block, so a block already started still completes.
							for(final SplitFileInfoForDownload sfInfoForDownload:splitedFilelistsWithdownloadInfo){
								if(cancelDownload)
									break;
								String destination = sfInfoForDownload.getSplitFile().getWhichCloud();
								if(destination.equals("Jinshan")){
									String dateOfJinShan = sfInfoForDownload.getDateOfJinShan();
									String keyOfJinShan = sfInfoForDownload.getKeyOfJinShan();//文件的KEY名
									final String tokenOfJinShan = sfInfoForDownload.getTokenOfJinShan();//临时密钥
									String BucketOfJinShan = sfInfoForDownload.getBucketOfJinShan();			//存储器名
									final SplitFileInfo splitFile = sfInfoForDownload.getSplitFile();//待下载文件
									// Ks3 blocks land in their own file first and are copied into
									// the original in onTaskSuccess.
									String downloadpath = AppConfigAddress.previewLocalAddress + File.separator + splitFile.getBlockName();
									//设置下载的bucket，object和date
									GetObjectRequest getObjectRequest = new GetObjectRequest(BucketOfJinShan, keyOfJinShan, dateOfJinShan);
									// The AuthListener returns the server-issued token for every
									// request, so no signature is computed on the device.
									Ks3Client client = new Ks3Client(
											new AuthListener() {//直接使用服务端下发的签名作为授权
												@Override
												public String onCalculateAuth(String httpMethod,
														String contentMd5, String contentType,
														String date,
														String canonicalizedKs3Headers,
														String canonicalizedResource) {
													return tokenOfJinShan;
												}
											},context
											);
		
									// syncGetObject blocks, so blocks are fetched strictly one
									// after another. A failure ends the download with an error.
									try {
										client.syncGetObject(getObjectRequest,
												new GetObjectResponseHandler(new File(downloadpath),BucketOfJinShan,keyOfJinShan){
	
													@Override
													public void onTaskStart() {
														Log.i("download task start",
																"download task start");
													}
	
													@Override
													public void onTaskFinish() {
														Log.i("download task finished",
																"download task finished");
													}
	
													@Override
													public void onTaskCancel() {
														Log.i("download task canceled",
																"download task canceled");
	
													}
	
													@Override
													public void onTaskSuccess(int statusCode,
															Header[] headers,
															GetObjectResult getObjectResult) {
														Log.i("download task success",
																"download task success");
														//把下载的分块文件写入原文件
														HttpHelper helper = new HttpHelper();
														try {
															File currentSplitFileInlocalAddress = new File(AppConfigAddress.previewLocalAddress + File.separator + splitFile.getBlockName());
															// The offset is blockNum times the split size: with
															// a split size of 1048576 and block 3 the block
															// starts at byte 3145728. The long cast keeps
															// products past 2147483647 from overflowing.
															helper.writeIntoOriginalFileFromSplitFile(
																	currentSplitFileInlocalAddress,AppConfigAddress.previewLocalAddress,oFile.getFileName(), (long) splitFile.getBlockNum() * GenerateSplitFileSize.getSplitFileSize(oFile.getFileSize()), 0);
														} catch (IOException e) {
															e.printStackTrace();
															throw new RuntimeException(e);
														}
													}
	
													@Override
													public void onTaskFailure(int statusCode,
															Ks3Error ks3Error, Header[] headers,
															Throwable throwable, File file) {
														Log.i("download task failed",
																"download task failed");
														// Thrown unchecked because the callback cannot throw
														// IOException; the catch around syncGetObject turns
														// it back into one.
														throw new RuntimeException("download task failed", throwable);
													}
	
													@Override
													public void onTaskProgress(
															double progress) {
														Log.i("download task progress",
																String.valueOf(progress));
													}
	
												});
									} catch (Throwable e) {
										e.printStackTrace();
										// Wrapped so it reaches the file-transfer error branch
										// below, and its message ends up in the toast.
										throw new IOException(e.getMessage(), e);
									}
								}if(destination.equals("Qiniu")){
									HttpHelper httpHelper = new HttpHelper();
									OriginalFile oFile = splitedFilelists.get(0).getOriginalFile();
									// Recomputed from the total file size for each block; the same
									// value sets every block's offset.
									int SPLIT_SIZE = GenerateSplitFileSize
											.getSplitFileSize(oFile.getFileSize()); // 分割文件大小
									// Downloads the block from its URL into the original file at
									// blockNum times the split size.
									httpHelper.downloadFileFromHttp(
											sfInfoForDownload.getSplitFile().getUrl(),
											AppConfigAddress.previewLocalAddress, oFile.getFileName(),
											(long) sfInfoForDownload.getSplitFile().getBlockNum() * SPLIT_SIZE, 0);
								}if(destination.equals("Qiniu2")){
									HttpHelper httpHelper = new HttpHelper();
									OriginalFile oFile = splitedFilelists.get(0).getOriginalFile();
									int SPLIT_SIZE = GenerateSplitFileSize
											.getSplitFileSize(oFile.getFileSize()); // 分割文件大小
									httpHelper.downloadFileFromHttp(
											sfInfoForDownload.getSplitFile().getUrl(),
											AppConfigAddress.previewLocalAddress, oFile.getFileName(),
											(long) sfInfoForDownload.getSplitFile().getBlockNum() * SPLIT_SIZE, 0);
								}
							}
							// A cancel set while the last block was downloading still leads to the
							// cancel message here.
							if(cancelDownload){
								Message message = myHandler.obtainMessage(MESSAGE_DOWNLOAD_CANCELED,splitedFilelists);
								Bundle bundle = new Bundle();
								bundle.putString("originalFileName", originalFileName);
								bundle.putSerializable("splitedFilelistsWithdownloadInfo", (Serializable) splitedFilelistsWithdownloadInfo);
								message.setData(bundle);
								myHandler.sendMessage(message);
							}else{
								// 发送消息
								Message message = myHandler.obtainMessage(MESSAGE_DOWNLOAD_FINISHED,oFile);
								message.arg1 = notificationId;
								Bundle bundle = new Bundle();
								bundle.putString("originalFileName", originalFileName);
								bundle.putSerializable("splitedFilelistsWithdownloadInfo", (Serializable) splitedFilelistsWithdownloadInfo);
								message.setData(bundle);
								
								myHandler.sendMessage(message);//发送消息，通知下载完成
							}
						} catch (ConnectException e) {
							Message message = myHandler.obtainMessage(MESSAGE_DOWNLOAD_EXCEPTION, originalFileName + "预览失败：网络异常！");
							Bundle data = new Bundle();
							data.putString("originalFileName",originalFileName);
							data.putSerializable("splitedFilelistsWithdownloadInfo", (Serializable) splitedFilelistsWithdownloadInfo);
							message.setData(data);
							message.arg1 = notificationId;
							myHandler.sendMessage(message);
						} catch (IOException e) {
							Message message = myHandler.obtainMessage(MESSAGE_DOWNLOAD_EXCEPTION, originalFileName + "预览失败：文件传输异常" + e.getMessage());
							Bundle data = new Bundle();
							data.putString("originalFileName",originalFileName);
							data.putSerializable("splitedFilelistsWithdownloadInfo", (Serializable) splitedFilelistsWithdownloadInfo);
							message.setData(data);
							message.arg1 = notificationId;
							myHandler.sendMessage(message);
						} catch (Exception e) {
							// Catches unchecked failures, e.g. a block entry with no split file,
							// whose getWhichCloud call throws NullPointerException.
							Message message = myHandler.obtainMessage(MESSAGE_DOWNLOAD_EXCEPTION, originalFileName + "预览失败," + e.getMessage());
							Bundle data = new Bundle();
							data.putString("originalFileName",originalFileName);
							data.putSerializable("splitedFilelistsWithdownloadInfo", (Serializable) splitedFilelistsWithdownloadInfo);
							message.setData(data);
							message.arg1 = notificationId;
							myHandler.sendMessage(message);
						}
					}
				}
			});
		}
	}
	/**
	 * 停止下载
	 */
	public static void stopDownload(){
		// Only sets the flag. It stays set until the running preview's message is handled, which
		// resets it to false.
		cancelDownload = true;
	}
	/**
	 * Login location sent as the LOCATION cookie; null until onCreate reads it, and "" if no
	 * address is stored.
	 */
	public static String location = null;
}
