/*
 * Downloads a file that was stored as numbered blocks in cloud storage, rebuilds it as one local
 * file, and reports progress in the notification bar and by broadcast. Callers queue a block list
 * with addFileToDownloadQueue and start work with downloadTask, which peeks at the queue head and
 * passes it to downloadNewFile. That method sizes the target file, posts a notification and hands
 * the blocks to downloadFile. downloadFile runs on one worker thread: it asks the server where
 * each block lives, fetches each block from that store and writes it at its offset in the target
 * file. Progress, completion and failure go back as messages to MyHandler, which updates the
 * notification, removes the queue head on success or after three failures, and calls downloadTask
 * again; onCreate must have run first, because these static methods use the context, notification
 * manager and handler it sets.
 */
package cn.ixleria.service.comprehensive;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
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
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.ixleria.R;
import cn.ixleria.bean.FileTransProgress;
import cn.ixleria.bean.OriginalFile;
import cn.ixleria.bean.SplitFileInfo;
import cn.ixleria.bean.SplitFileInfoForDownload;
import cn.ixleria.bean.TransmissionItem;
import cn.ixleria.config.AppConfigAddress;
import cn.ixleria.config.ServerURL;
import cn.ixleria.ui.activity.TransmissionActivity;
import cn.ixleria.util.CommonUtils;
import cn.ixleria.util.GenerateSplitFileSize;
import cn.ixleria.util.HttpHelper;
import cn.ixleria.util.HttpsHelper;
import cn.ixleria.util.UserSpace;
import cn.ixleria.util.jsonlab.DownloadTransmissionItemLab;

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
import java.math.BigDecimal;
import java.net.ConnectException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadService extends Service {

	/**
	 * Set to the running service in onCreate and used by the static methods for preferences,
	 * notifications and broadcasts, so it is null until the service has been created.
	 */
	public static Context context;
	private static NotificationManager nm;
	/**
	 * Holds the notification built by the latest downloadNewFile call; MyHandler re-posts this
	 * same object with new content on each progress update, on completion and on final failure.
	 */
	private static Notification notification;
	/**
	 * Maps a notification id to the last whole percent reported for that download. An entry marks
	 * a download as running, so downloadNewFile skips ids already present. Progress messages are
	 * sent only when the percent rises by at least 1 over the stored value, and MyHandler removes
	 * the entry when the download ends.
	 */
	public static Map<Integer, Integer> download = new HashMap<Integer, Integer>();
	/**
	 * A single worker thread, so queued transfers run one after another and the blocks of a file
	 * are fetched in list order.
	 */
	private static ExecutorService executorService = Executors
			.newFixedThreadPool(1);
	/**
	 * Checked before each block in downloadFile; when true the worker returns without posting any
	 * message, so the download entry and the queue head stay where they are.
	 */
	static boolean cancelDownload = false;
	/**
	 * Maps a notification id to the bytes received so far for the whole file, summed across its
	 * blocks; it is written on the worker thread and removed on the handler's thread when the
	 * download ends.
	 */
	static Map<Integer, Double> downlownedFileLen = new HashMap<Integer, Double>();

	/**
	 * Created in onCreate; the worker thread posts to it so that notification and queue changes
	 * happen on the handler's looper and not on the worker.
	 */
	static MyHandler myHandler;

	// 通知栏显示已下载
	protected static final int MESSAGE_UPDATEPROGRESS = 0;
	// 下载完成后删除文件夹中的分块，修改通知栏
	protected static final int MESSAGE_DOWNLOAD_FINISHED = 1;
	// 下载失败，通知用户异常出错
	protected static final int MESSAGE_DOWNLOAD_EXCEPTION = 2;
	// 下载失败，通知用户网络异常
	protected static final int MESSAGE_DOWNLOAD_NETEXCEPTION = 3;
	/**
	 * Action of the broadcast that carries a FileTransProgress under the extra
	 * "fileTransProgress"; it is sent once when a download starts and again on each whole-percent
	 * rise.
	 */
	public final static String ACTION_UPDATEPROGRESS_DOWNLOAD = "cn.ixleria.service.DownloadService.ACTION_UPDATEPROGRESS_DOWNLOAD";

	/**
	 * Consecutive failures of the file at the queue head; MyHandler gives up at 3.
	 */
	int reDownloadCount = 0;
	/**
	 * Server location read from the "address" preference in onCreate and sent as the LOCATION
	 * cookie on each block lookup.
	 */
	public static String location = null;
	/**
	 * Rebuilt each time the notification text changes, then assigned to notification.contentView.
	 */
	static RemoteViews romoteView;

	// 支持同时将多个文件（组文件）进入下载队列
	private static BlockingQueue<List<SplitFileInfo>> downloadQueue = new LinkedBlockingDeque<List<SplitFileInfo>>();

	/**
	 * Binding is not supported; returning null means clients can only start the service.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		nm = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// onCreate runs on the main thread, so Looper.myLooper() is the main looper and MyHandler
		// updates notifications and starts the next download there.
		myHandler = new MyHandler(Looper.myLooper(), this);
		context = this;
		// Read once each time the service is created; a later change to the preference takes
		// effect only when the service is created again.
		location = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("address", "");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// 下载文件
	public static void downloadNewFile(List<SplitFileInfo> splitedFilelists,
			int notificationId) {
		// 计算旧文件的很多信息
		String downUrl = AppConfigAddress.destinationOfLocalAddressForStoreDownloadFile
				+ File.separator;

		// Starts a download under a caller-chosen notification id, shown with a plain progress
		// notification. It creates the download directory and a target file named after the
		// original file, sizes that file, and, if the id is not already running, posts the
		// notification, broadcasts 0% and hands the blocks to the worker. All blocks are assumed
		// to share the OriginalFile of the first one.
		File f = new File(downUrl);
		if (!f.exists()) {
			f.mkdirs();
		}
		OriginalFile oFile = splitedFilelists.get(0).getOriginalFile();
		File file = new File(downUrl, oFile.getFileName());
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			// Sets the target to the full original size so each block can later be written at its
			// own offset. The "rwd" mode makes content writes synchronous to storage. A failure
			// here is only printed, and the download still goes ahead.
			try (RandomAccessFile rf = new RandomAccessFile(file, "rwd")) {
				rf.setLength(oFile.getFileSize());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the id is already in download, the call ends here after creating and sizing the file;
		// no notification or transfer is started.
		if (!download.containsKey(notificationId)) {
			notification = new NotificationCompat.Builder(context)
					.setAutoCancel(true).build();
			notification.icon = android.R.drawable.stat_sys_download;
			notification.tickerText = splitedFilelists.get(0)
					.getOriginalFile().getFileName()
					+ "开始下载";

			notification.when = System.currentTimeMillis();
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// The notification id doubles as the request code, so each download gets its own
			// PendingIntent that opens TransmissionActivity.
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					notificationId, new Intent(context,
							TransmissionActivity.class), 0);
			// 设置通知栏的内容
			notification.setLatestEventInfo(context, splitedFilelists.get(0)
					.getOriginalFile().getFileName(), "0%", contentIntent);

			// This entry must exist before downloadFile runs, because the progress callbacks read
			// it as an Integer and subtract it from the new percent.
			download.put(notificationId, 0);
			nm.notify(notificationId, notification);
			// Sent once so that listeners can show the file at 0% before the first block arrives.
			FileTransProgress fileTransProgress = new FileTransProgress(
					notificationId, 1, AppConfigAddress.thumbLocalAddress
							+ splitedFilelists.get(0).getOriginalFile()
									.getFileThumbnailName(), splitedFilelists
							.get(0).getOriginalFile().getFileName(), "", 0);
			Intent intent = new Intent();
			intent.setAction(ACTION_UPDATEPROGRESS_DOWNLOAD);
			intent.putExtra("fileTransProgress", fileTransProgress);
			context.sendBroadcast(intent);
			downloadFile(splitedFilelists, notificationId);

		}
	}

	// 下载队列中的文件，通知栏显示队列剩余数
	public static void downloadNewFile(List<SplitFileInfo> splitedFilelists) {
		// Starts the file at the queue head; downloadTask calls it. It uses the original file's id
		// as the notification id, prepares the target file like the other overload, and shows a
		// custom layout with the queue size. That size still includes this file, because
		// downloadTask only peeks: with three lists queued, the text reports 3 files remaining
		// while the first one downloads.
		int notificationId = splitedFilelists.get(0).getOriginalFile().getId();
		// 计算旧文件的很多信息
		String downUrl = AppConfigAddress.destinationOfLocalAddressForStoreDownloadFile
				+ File.separator;

		File f = new File(downUrl);
		if (!f.exists()) {
			f.mkdirs();
		}
		OriginalFile oFile = splitedFilelists.get(0).getOriginalFile();
		File file = new File(downUrl, oFile.getFileName());
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			try (RandomAccessFile rf = new RandomAccessFile(file, "rwd")) {
				rf.setLength(oFile.getFileSize());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A file that is already running under its id is not started twice.
		if (!download.containsKey(notificationId)) {
			notification = new NotificationCompat.Builder(context)
					.setAutoCancel(true).build();
			notification.icon = R.drawable.icon_launcher;

			notification.tickerText = "正在下载，剩余" + downloadQueue.size() + "个文件";

			// The custom layout has two text lines, the remaining count and the current file's
			// percent, and MyHandler rewrites both on each update.
			romoteView = new RemoteViews(context.getPackageName(),
					R.layout.noti_progressbar_for_downloadservice);
			romoteView
					.setTextViewText(
							R.id.tv_description_noti_progressbar_for_downloadservice,
							"正在下载，剩余" + downloadQueue.size() + "个文件");
			romoteView
					.setTextViewText(
							R.id.tv_progresss_noti_progressbar_for_downloadservice,
							"当前文件:  0%");
			notification.contentView = romoteView;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					notificationId, new Intent(context,
							TransmissionActivity.class), 0);
			notification.contentIntent = contentIntent;

			download.put(notificationId, 0);
			nm.notify(notificationId, notification);
			FileTransProgress fileTransProgress = new FileTransProgress(
					notificationId, 1, AppConfigAddress.thumbLocalAddress
							+ splitedFilelists.get(0).getOriginalFile()
									.getFileThumbnailName(), splitedFilelists
							.get(0).getOriginalFile().getFileName(), "", 0);
			Intent intent = new Intent();
			intent.setAction(ACTION_UPDATEPROGRESS_DOWNLOAD);
			intent.putExtra("fileTransProgress", fileTransProgress);
			context.sendBroadcast(intent);
			// Returns right after handing over the work; results arrive later as MyHandler
			// messages.
			downloadFile(splitedFilelists, notificationId);

		}
	}

	/**
	 * 将文件切片的所有分片到逻辑服务器（待定）请求下载信息，若分片分别存储在不同的云存储中，则得到的信息是不同的
	 * 
	 * @param splitedFilelists
	 * @return
	 * @throws KeyManagementException
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 * @throws JSONException
	 */
	static List<SplitFileInfoForDownload> getDownloadINfoFromLogicalServer(
			List<SplitFileInfo> splitedFilelists)
			throws KeyManagementException, NoSuchAlgorithmException,
			IOException, JSONException {

		// Asks the logical server where each block is stored, one HTTPS request per block, and
		// returns one SplitFileInfoForDownload per input block in the same order. An empty
		// SESSIONID or username throws IOException before any request is made. Any network or JSON
		// error passes to the caller, which then gives up on the whole file.
		List<SplitFileInfoForDownload> splitFileInfoForDownloads = new ArrayList<SplitFileInfoForDownload>();

		for (int i = 0; i < splitedFilelists.size(); i++) {
			SplitFileInfo tempSf = splitedFilelists.get(i);
			// A new helper is made for each block, so every block costs a separate round trip.
			HttpsHelper helper = new HttpsHelper();

			helper.prepareHttpsConnection(ServerURL.URIofDownloadFileFromQiniu
					+ tempSf.getBlockName());

			String sessionId = PreferenceManager.getDefaultSharedPreferences(
					context).getString("SESSIONID", "");
			String strJSESSIONID = PreferenceManager.getDefaultSharedPreferences(
					context).getString("JSESSIONID", "");
			SharedPreferences sp = context.getSharedPreferences(
					"privacycloud.sessiondb", Context.MODE_PRIVATE);
			String username = sp.getString("username", "");
			// With no session or username the lookup fails, like an expired session.
			if (sessionId.equals("") || username.equals(""))
				throw new IOException("请重新登录系统，再进行下载操作");
			// The cookies are joined with semicolons into one value in the order LOCATION,
			// SESSIONID, USERNAME, JSESSIONID.
			String locationCookies = "LOCATION=" + location + ";";
			helper.setCookies(locationCookies + "SESSIONID=" + sessionId
					+ ";USERNAME=" + username + ";JSESSIONID=" + strJSESSIONID);
			String response = helper.connect();

			// The response must be a JSON object with a destination field; org.json's getString
			// throws JSONException if the field is missing.
			JSONObject jobject = new JSONObject(response);

			String destination = jobject.getString("destination");
			SplitFileInfoForDownload splitFileInfoForDownload = new SplitFileInfoForDownload();
			// A Jinshan entry keeps the signed request data (date, token, key, bucket) for a KS3
			// GetObject, and the split is marked with its cloud so that downloadFile can branch on
			// it.
			if (destination.equals("Jinshan")) {
				// The caller's SplitFileInfo objects are changed in place, here and in the Qiniu
				// branches.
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
			} else if (destination.equals("Qiniu")) {
				// Qiniu and Qiniu2 both store only a direct download URL on the split; later code
				// differs only in its logging.
				tempSf.setWhichCloud(destination);
				String downloadUrl = jobject.getString("downloadUrl");
				tempSf.setUrl(downloadUrl);
				Log.i("qiniudownload", downloadUrl);
				splitFileInfoForDownload.setSplitFile(tempSf);
			} else if (destination.equals("Qiniu2")) {
				tempSf.setWhichCloud(destination);
				String downloadUrl = jobject.getString("downloadUrl");
				tempSf.setUrl(downloadUrl);
				Log.i("qiniudownload", downloadUrl);

				splitFileInfoForDownload.setSplitFile(tempSf);

			}
			// For any other destination the entry is added with no split file attached.
			splitFileInfoForDownloads.add(splitFileInfoForDownload);
		}

		return splitFileInfoForDownloads;

	}

	/**
	 * Runs the transfer of one file on the worker thread. It first fetches storage details for all
	 * blocks, then downloads the blocks one after another, branching on each block's cloud.
	 * Results go to myHandler as messages, with arg1 set to the notification id and, where
	 * available, the block list stored under "splitedFilelistsWithdownloadInfo" so that the
	 * handler can delete block files.
	 */
	@SuppressWarnings("deprecation")
	private static void downloadFile(final List<SplitFileInfo> splitedFilelists,
			final int notificationId) {
		final OriginalFile oFile = splitedFilelists.get(0)
				.getOriginalFile();
		final String originalFileName = oFile.getFileName();

		// Total bytes of the original file, held as a double; every percent below divides by it.
		final double totalSize = oFile.getFileSize();

		executorService.execute(new Runnable() {
			// One progress record per task; the callbacks change it and broadcast it on each
			// whole-percent rise.
			FileTransProgress mFileTransProgress = new FileTransProgress(
					notificationId, 1, AppConfigAddress.thumbLocalAddress
							+ oFile.getFileThumbnailName(), originalFileName,
					"", 0);

			@Override
			public void run() {
				List<SplitFileInfoForDownload> splitedFilelistsWithdownloadInfo = null;
				try {
					// Any failure in the lookup, including a missing login, ends the task with
					// MESSAGE_DOWNLOAD_EXCEPTION and no block list, so the handler deletes no
					// block files but still removes the partial target file and counts a failure.
					splitedFilelistsWithdownloadInfo = getDownloadINfoFromLogicalServer(splitedFilelists);
				} catch (Exception e1) {
					Message message = myHandler.obtainMessage(
							MESSAGE_DOWNLOAD_EXCEPTION, originalFileName
									+ "下载失败：网络异常！");
					Bundle data = new Bundle();
					data.putString("originalFileName", originalFileName);
					data.putSerializable("splitedFilelistsWithdownloadInfo",
							null);
					message.setData(data);
					message.arg1 = notificationId;
					myHandler.sendMessage(message);
					return;
				}
				if (splitedFilelistsWithdownloadInfo == null) {

					Message message = myHandler.obtainMessage(
							MESSAGE_DOWNLOAD_EXCEPTION, originalFileName
									+ "下载失败：网络异常！");
					Bundle data = new Bundle();
					data.putString("originalFileName", originalFileName);
					data.putSerializable("splitedFilelistsWithdownloadInfo",
							(Serializable) splitedFilelistsWithdownloadInfo);
					message.setData(data);
					message.arg1 = notificationId;
					// 发送消息
					myHandler.sendMessage(message);
				} else {
					final List<SplitFileInfoForDownload> tempSplitedFilelistsWithdownloadInfo = splitedFilelistsWithdownloadInfo;

					// Block count; the Jinshan branch treats block number SumsOfSplit - 1 as the
					// last block. With 4 blocks, completion is posted after blockNum 3 has been
					// written.
					final int SumsOfSplit = splitedFilelistsWithdownloadInfo
							.size();
					try {
						for (final SplitFileInfoForDownload sfInfoForDownload : splitedFilelistsWithdownloadInfo) {
							if (cancelDownload)
								return;
							String destination = sfInfoForDownload
									.getSplitFile().getWhichCloud();

							if (destination.equals("Jinshan")) {
								String dateOfJinShan = sfInfoForDownload
										.getDateOfJinShan();
								String keyOfJinShan = sfInfoForDownload
										.getKeyOfJinShan();
								final String tokenOfJinShan = sfInfoForDownload
										.getTokenOfJinShan();
								String BucketOfJinShan = sfInfoForDownload
										.getBucketOfJinShan();
								final SplitFileInfo splitFile = sfInfoForDownload
										.getSplitFile();
								// 本地存储文件名
								final String downloadpath = AppConfigAddress.destinationOfLocalAddressForStoreDownloadFile
										+ splitFile.getBlockName();
								GetObjectRequest getObjectRequest = new GetObjectRequest(
										BucketOfJinShan, keyOfJinShan,
										dateOfJinShan);

								Ks3Client client = new Ks3Client(
										new AuthListener() {
											@Override
											public String onCalculateAuth(
													String httpMethod,
													String contentMd5, String contentType,
													String date,
													String canonicalizedKs3Headers,
													String canonicalizedResource) {
												// The server-issued token is returned for every
												// request, whatever request values are passed
												// in.
												return tokenOfJinShan;
											}
										}, context);

								try {

									// The synchronous call keeps blocks strictly sequential: the
									// loop moves to the next block only after this call returns.
									client.syncGetObject(
											getObjectRequest,

											new GetObjectResponseHandler(
													new File(downloadpath),
													BucketOfJinShan,
													keyOfJinShan) {

												// The last percent seen for this block, used to turn
												// the cumulative percent into a byte delta.
												double downlownedFileLenPercentOfCurrentSplit = 0;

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

												@SuppressWarnings("deprecation")
												@Override
												public void onTaskSuccess(
														int statusCode,
														Header[] headers,
														GetObjectResult getObjectResult) {
													Log.i("download task success",
															"download task success");

													HttpHelper helper = new HttpHelper();
													try {
														// Copies the block file into the target at offset
														// blockNum times split size. The long cast applies
														// before the multiplication: if the split size were
														// 4,194,304, block 600 would start at 2,516,582,400,
														// which overflows an int.
														helper.writeIntoOriginalFileFromSplitFile(
																new File(
																		AppConfigAddress.destinationOfLocalAddressForStoreDownloadFile
																				+ splitFile
																						.getBlockName()),
																AppConfigAddress.destinationOfLocalAddressForStoreDownloadFile,
																oFile.getFileName(),
																(long) splitFile
																		.getBlockNum()
																		* GenerateSplitFileSize
																				.getSplitFileSize(oFile
																						.getFileSize()),
																0);
													} catch (IOException e) {
														// The catch below reports the failure and ends this download.
														throw new RuntimeException(e);
													}
													// Completion depends on the highest-numbered block
													// succeeding, not on a byte count, so block numbers
													// must run from 0 to SumsOfSplit - 1 and that block
													// must be the last one in list order.
													if (SumsOfSplit == splitFile
															.getBlockNum() + 1) {
														Message msg_download_finish_jinshan = myHandler
																.obtainMessage(
																		MESSAGE_DOWNLOAD_FINISHED,
																		oFile);
														msg_download_finish_jinshan.arg1 = notificationId;
														Bundle b = new Bundle();
														// The list goes with the message so that the handler
														// can delete the block files left in the download
														// directory.
														b.putSerializable(
																"splitedFilelistsWithdownloadInfo",
																(Serializable) tempSplitedFilelistsWithdownloadInfo);
														msg_download_finish_jinshan
																.setData(b);
														myHandler
																.sendMessage(msg_download_finish_jinshan);
													}
												}

												@Override
												public void onTaskFailure(
														int statusCode,
														Ks3Error ks3Error,
														Header[] headers,
														Throwable throwable,
														File content) {
													Log.i("download task failed",
															"download task failed");

													// The catch below reports the failure and ends this download.
													throw new RuntimeException("download task failed", throwable);
												}

												@Override
												public void onTaskProgress(
														double percent) {
													Log.i("download task progress",
															String.valueOf(percent));

													// KS3 reports a cumulative percent for the block.
													// Converting the new and the previous percent to
													// bytes and subtracting gives the bytes added by
													// this call: with a block size of 2,000,000, a
													// previous 25 and a new 30, the delta is 600,000 -
													// 500,000 = 100,000.
													double num = Math.round(percent / 100 * splitFile.getBlockSize())
															- Math.round(downlownedFileLenPercentOfCurrentSplit / 100 * splitFile.getBlockSize());

													// The first callback of a file starts the running
													// total at 0.
													if (downlownedFileLen
															.get(notificationId) == null)
														downlownedFileLen.put(
																notificationId,
																0.0);
													double lastdownlownedFile = downlownedFileLen
															.get(notificationId);
													downlownedFileLen.put(
															notificationId,
															num
																	+ lastdownlownedFile);

													// Whole percent of the whole file, truncated:
													// 1,050,000 of 2,000,000 bytes gives 52.
													int progress = (int) (downlownedFileLen
															.get(notificationId)
															/ totalSize * 100.0);
													mFileTransProgress
															.setTransProgress(progress);
													// The text holds received size over total size in
													// KB, rounded half up to one decimal: 1,536,000 of
													// 2,048,000 bytes gives "1500.0KB/2000.0KB".
													double tsKB = totalSize / 1024.0;
													double tsKBL = new BigDecimal(
															tsKB)
															.setScale(
																	1,
																	BigDecimal.ROUND_HALF_UP)
															.doubleValue();

													double numKB = downlownedFileLen
															.get(notificationId) / 1024.0;
													double numKBL = new BigDecimal(
															numKB)
															.setScale(
																	1,
																	BigDecimal.ROUND_HALF_UP)
															.doubleValue();

													String transSpeed = numKBL
															+ "KB" + "/" + tsKBL
															+ "KB";
													mFileTransProgress
															.setTransSpeed(transSpeed);
													// The handler and the broadcast hear only of rises
													// of at least one percent, so a callback that leaves
													// the value at 52 sends nothing.
													if ((progress - download
															.get(notificationId)) >= 1) {
														download.put(
																notificationId,
																progress);
														Message message = myHandler
																.obtainMessage(
																		MESSAGE_UPDATEPROGRESS,
																		progress);
														Bundle b = new Bundle();
														b.putString(
																"originalFileName",
																originalFileName);
														message.setData(b);
														message.arg1 = notificationId;
														myHandler
														// 发送消息
																.sendMessage(message);

														Intent intent = new Intent();
														intent.setAction(ACTION_UPDATEPROGRESS_DOWNLOAD);
														intent.putExtra(
																"fileTransProgress",
																mFileTransProgress);
														context.sendBroadcast(intent);
													}
													// Saved after the check so that the next callback
													// computes its delta from this percent.
													downlownedFileLenPercentOfCurrentSplit = percent;

												}
											});
								} catch (Throwable e) {
									// A failure of this block ends the whole file with
									// MESSAGE_DOWNLOAD_EXCEPTION, and the remaining blocks are not
									// fetched.
									Message message = myHandler.obtainMessage(
											MESSAGE_DOWNLOAD_EXCEPTION,
											originalFileName + "下载失败：网络异常！");
									Bundle data = new Bundle();
									data.putString("originalFileName",
											originalFileName);
									data.putSerializable(
											"splitedFilelistsWithdownloadInfo",
											(Serializable) splitedFilelistsWithdownloadInfo);
									message.setData(data);
									message.arg1 = notificationId;
									myHandler.sendMessage(message);
									return;
								}
							} else if (destination.equals("Qiniu")) {
								// 下载七牛云
								HttpHelper httpHelper = new HttpHelper(
										new HttpHelper.ProgressListener() {

											// Each value passed in is treated as newly transferred
											// bytes and added to the file's running total; the
											// percent, the size text and the throttling then
											// follow the Jinshan callback.
											@Override
											public void transferred(double num) {
												if (downlownedFileLen
														.get(notificationId) == null)
													downlownedFileLen.put(
															notificationId, 0.0);
												double lastdownlownedFile = downlownedFileLen
														.get(notificationId);
												downlownedFileLen
														.put(notificationId,
																num
																		+ lastdownlownedFile);
												int progress = (int) (downlownedFileLen
														.get(notificationId)
														/ totalSize * 100.0);
												mFileTransProgress
														.setTransProgress(progress);
												double tsKB = totalSize / 1024.0;
												double tsKBL = new BigDecimal(
														tsKB)
														.setScale(
																1,
																BigDecimal.ROUND_HALF_UP)
														.doubleValue();

												double numKB = downlownedFileLen
														.get(notificationId) / 1024.0;
												double numKBL = new BigDecimal(
														numKB)
														.setScale(
																1,
																BigDecimal.ROUND_HALF_UP)
														.doubleValue();

												String transSpeed = numKBL
														+ "KB" + "/" + tsKBL
														+ "KB";
												mFileTransProgress
														.setTransSpeed(transSpeed);
												if ((progress - download
														.get(notificationId)) >= 1) {
													download.put(
															notificationId,
															progress);
													Message message = myHandler
															.obtainMessage(
																	MESSAGE_UPDATEPROGRESS,
																	progress);
													Bundle b = new Bundle();
													b.putString(
															"originalFileName",
															originalFileName);
													message.setData(b);
													message.arg1 = notificationId;
													myHandler
													// 发送消息
															.sendMessage(message);

													Intent intent = new Intent();
													intent.setAction(ACTION_UPDATEPROGRESS_DOWNLOAD);
													intent.putExtra(
															"fileTransProgress",
															mFileTransProgress);
													context.sendBroadcast(intent);

													// For Qiniu blocks completion comes from the byte
													// total: the FINISHED message goes out only when the
													// truncated percent reaches exactly 100, which needs
													// the received total to reach totalSize.
													if (progress == 100) {
														Message msg_download_finish = myHandler
																.obtainMessage(
																		MESSAGE_DOWNLOAD_FINISHED,
																		oFile);
														msg_download_finish.arg1 = notificationId;
														b.putSerializable(
																"splitedFilelistsWithdownloadInfo",
																(Serializable) tempSplitedFilelistsWithdownloadInfo);
														msg_download_finish
																.setData(b);
														myHandler
																.sendMessage(msg_download_finish);
													}
												}

											}
										});
								// The offset is block number times the split size derived from the
								// original file's size, cast to long before multiplying; block 3
								// with a split size of 4,194,304 starts at byte 12,582,912.
								SplitFileInfo splitFileInfoqiniu = splitedFilelists
										.get(0);
								OriginalFile oFile1 = splitFileInfoqiniu
										.getOriginalFile();

								// 计算上传分块时的分块大小
								final int SPLIT_SIZE = GenerateSplitFileSize
										.getSplitFileSize(oFile1.getFileSize());
								// A blocking call; a ConnectException or another IOException from
								// it ends the file through the catch blocks below.
								httpHelper
										.downloadFileFromHttp(
												sfInfoForDownload.getSplitFile()
														.getUrl(),
												AppConfigAddress.destinationOfLocalAddressForStoreDownloadFile,
												oFile1.getFileName(),
												(long) sfInfoForDownload
														.getSplitFile()
														.getBlockNum()
														* SPLIT_SIZE, 0);
							} else if (destination.equals("Qiniu2")) {
								// 下载七牛云
								HttpHelper httpHelper = new HttpHelper(
										new HttpHelper.ProgressListener() {
											// Same progress and completion logic as the Qiniu
											// listener, plus a progress log line.
											@Override
											public void transferred(double num) {
												if (downlownedFileLen
														.get(notificationId) == null)
													downlownedFileLen.put(
															notificationId, 0.0);
												double lastdownlownedFile = downlownedFileLen
														.get(notificationId);
												downlownedFileLen
														.put(notificationId,
																num
																		+ lastdownlownedFile);
												int progress = (int) (downlownedFileLen
														.get(notificationId)
														/ totalSize * 100.0);
												mFileTransProgress
														.setTransProgress(progress);
												double tsKB = totalSize / 1024.0;
												double tsKBL = new BigDecimal(
														tsKB)
														.setScale(
																1,
																BigDecimal.ROUND_HALF_UP)
														.doubleValue();

												double numKB = downlownedFileLen
														.get(notificationId) / 1024.0;
												double numKBL = new BigDecimal(
														numKB)
														.setScale(
																1,
																BigDecimal.ROUND_HALF_UP)
														.doubleValue();

												String transSpeed = numKBL
														+ "KB" + "/" + tsKBL
														+ "KB";
												mFileTransProgress
														.setTransSpeed(transSpeed);
												if ((progress - download
														.get(notificationId)) >= 1) {
													download.put(
															notificationId,
															progress);
													Message message = myHandler
															.obtainMessage(
																	MESSAGE_UPDATEPROGRESS,
																	progress);
													Bundle b = new Bundle();
													b.putString(
															"originalFileName",
															originalFileName);
													message.setData(b);
													message.arg1 = notificationId;
													myHandler
															.sendMessage(message);
													Intent intent = new Intent();
													intent.setAction(ACTION_UPDATEPROGRESS_DOWNLOAD);
													intent.putExtra(
															"fileTransProgress",
															mFileTransProgress);
													context.sendBroadcast(intent);
													Log.i("七牛进度",
															String.valueOf(progress));

													if (progress == 100) {
														Message msg_download_finish = myHandler
																.obtainMessage(
																		MESSAGE_DOWNLOAD_FINISHED,
																		oFile);
														msg_download_finish.arg1 = notificationId;
														b.putSerializable(
																"splitedFilelistsWithdownloadInfo",
																(Serializable) tempSplitedFilelistsWithdownloadInfo);
														msg_download_finish
																.setData(b);
														myHandler
																.sendMessage(msg_download_finish);
													}
												}

											}
										});
								SplitFileInfo splitFileInfoqiniu = splitedFilelists
										.get(0);
								OriginalFile oFile1 = splitFileInfoqiniu
										.getOriginalFile();

								// 计算上传分块时的分块大小
								final int SPLIT_SIZE = GenerateSplitFileSize
										.getSplitFileSize(oFile1.getFileSize());
								httpHelper
										.downloadFileFromHttp(
												sfInfoForDownload.getSplitFile()
														.getUrl(),
												AppConfigAddress.destinationOfLocalAddressForStoreDownloadFile,
												oFile1.getFileName(),
												(long) sfInfoForDownload
														.getSplitFile()
														.getBlockNum()
														* SPLIT_SIZE, 0);
							}
						}
					} catch (final ConnectException e) {

						// ConnectException must be caught before IOException because it is a
						// subclass of it. A refused connection is reported as
						// MESSAGE_DOWNLOAD_NETEXCEPTION, and that path drops the whole queue after
						// three failures.
						Message message = myHandler
								.obtainMessage(MESSAGE_DOWNLOAD_NETEXCEPTION,
										originalFileName + "下载失败：网络异常！");
						Bundle data = new Bundle();
						data.putString("originalFileName", originalFileName);
						data.putSerializable(
								"splitedFilelistsWithdownloadInfo",
								(Serializable) splitedFilelistsWithdownloadInfo);
						message.setData(data);
						message.arg1 = notificationId;
						myHandler.sendMessage(message);
					} catch (final IOException e) {
						// Other I/O failures count as a failure of this file: after three, the
						// handler drops only this file and goes on to the next.
						Message message = myHandler
								.obtainMessage(MESSAGE_DOWNLOAD_EXCEPTION,
										originalFileName + "下载失败：文件传输异常"
												+ e.getMessage());
						Bundle data = new Bundle();
						data.putString("originalFileName", originalFileName);
						data.putSerializable(
								"splitedFilelistsWithdownloadInfo",
								(Serializable) splitedFilelistsWithdownloadInfo);
						message.setData(data);
						message.arg1 = notificationId;
						myHandler.sendMessage(message);
						return;

					} catch (Exception e) {
						// Any other exception follows the same per-file failure path, with the
						// exception message in the text.
						Message message = myHandler
								.obtainMessage(MESSAGE_DOWNLOAD_EXCEPTION,
										originalFileName + "下载失败,"
												+ e.getMessage());
						Bundle data = new Bundle();
						data.putString("originalFileName", originalFileName);
						data.putSerializable(
								"splitedFilelistsWithdownloadInfo",
								(Serializable) splitedFilelistsWithdownloadInfo);
						message.setData(data);
						message.arg1 = notificationId;
						myHandler.sendMessage(message);
					}
				}
			}

		});
	}

	/**
	 * Runs on the main looper and is the only place the queue moves forward. Each message carries
	 * the notification id in arg1. The three ending messages first delete the block files named in
	 * the message bundle, then update the maps, the notification and the queue.
	 */
	class MyHandler extends Handler {

		private Context context;

		public MyHandler(Looper looper, Context c) {
			super(looper);
			context = c;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
				case MESSAGE_UPDATEPROGRESS:
					// 通知栏显示进度

					PendingIntent contentIntent = PendingIntent.getActivity(
							DownloadService.this, msg.arg1,
							new Intent(context, TransmissionActivity.class), 0);
					// The percent is read from download rather than from msg.obj; both hold the
					// same value when the message is sent.
					romoteView = new RemoteViews(context.getPackageName(),
							R.layout.noti_progressbar_for_downloadservice);
					romoteView
							.setTextViewText(
									R.id.tv_description_noti_progressbar_for_downloadservice,
									"正在下载，剩余" + downloadQueue.size() + "个文件");
					romoteView
							.setTextViewText(
									R.id.tv_progresss_noti_progressbar_for_downloadservice,
									"当前文件: " + download.get(msg.arg1) + "%");
					// Reuses the static notification from downloadNewFile, swapping in the new
					// content view before posting it again under the same id.
					notification.contentView = romoteView;
					nm.notify(msg.arg1, notification);
					break;
				case MESSAGE_DOWNLOAD_FINISHED:
					// Only block files are removed; the target file is kept as the finished
					// download.
					deleteSplitsWithinLocal(msg);

					OriginalFile oFile = (OriginalFile) msg.obj;
					// Adds the finished file to the stored download history and saves it right
					// away.
					TransmissionItem transmissionItem = new TransmissionItem();
					transmissionItem.setFileName(oFile.getFileName());
					transmissionItem.setFileSize(oFile.getFileSize());
					transmissionItem
							.setFileThumbnailUrl(AppConfigAddress.thumbLocalAddress
									+ oFile.getFileThumbnailName());
					transmissionItem.setFileType(oFile.getFileType());
					transmissionItem.setUploadedTime(oFile.getUploadedTime());
					DownloadTransmissionItemLab downloadTransmissionItemLab = new DownloadTransmissionItemLab(
							context);
					downloadTransmissionItemLab
							.addTransmissionItem(transmissionItem);
					downloadTransmissionItemLab.saveTransmissionItems();

					// Clearing both maps lets the same id be downloaded again later.
					download.remove(msg.arg1);
					downlownedFileLen.remove(msg.arg1);
					nm.cancel(msg.arg1);
					// Removes the head, which is the file that just finished, so the next
					// downloadTask peeks at the following file.
					downloadQueue.poll();
					reDownloadCount = 0;

					// With nothing left, the cancelled id is reused for a summary notification,
					// and the user's space usage is queried again.
					if (downloadQueue.size() == 0) {

						PendingIntent contentIntent1 = PendingIntent.getActivity(
								DownloadService.this, msg.arg1,
								new Intent(context, TransmissionActivity.class),
								0);
						romoteView = new RemoteViews(context.getPackageName(),
								R.layout.noti_progressbar_for_downloadservice);
						romoteView
								.setTextViewText(
										R.id.tv_description_noti_progressbar_for_downloadservice,
										"任务已完成，点击查看");
						romoteView
								.setTextViewText(
										R.id.tv_progresss_noti_progressbar_for_downloadservice,
										"下载成功");
						notification.contentView = romoteView;
						notification.flags = Notification.FLAG_AUTO_CANCEL;
						notification.tickerText = "任务已完成";
						nm.notify(msg.arg1, notification);

						// 重新查一次用户空间使用情况
						UserSpace userSpace = new UserSpace(context);
						userSpace.getSpacePortionN();

					} else {
						downloadTask();
					}
					break;
				case MESSAGE_DOWNLOAD_NETEXCEPTION:
					// 重试三次
					deleteSplitsWithinLocal(msg);

					// Cleans up as for any failure; the partial target file is deleted as well, so
					// a retry starts from a newly created file.
					download.remove(msg.arg1);
					downlownedFileLen.remove(msg.arg1);
					File tempFileForDel = new File(
							AppConfigAddress.destinationOfLocalAddressForStoreDownloadFile
									+ msg.getData().getString(
											"originalFileName"));

					if (tempFileForDel.exists())
						tempFileForDel.delete();
					nm.cancel(msg.arg1);
					// The counter belongs to the service instance. It counts the head file's failures
					// and returns to 0 when a file finishes or is given up.
					DownloadService.this.reDownloadCount++;
					// Failures 1 and 2 retry the same head through downloadTask; failure 3 clears
					// the whole queue, not just this file, and resets the counter.
					if (reDownloadCount >= 3) {
						downloadQueue.clear();
						CommonUtils
								.Toast(this.context, "对不起，网络异常，请稍后重试。");
						reDownloadCount = 0;

					} else {
						downloadTask();
					}
					break;

				case MESSAGE_DOWNLOAD_EXCEPTION:
					// 重试三次
					deleteSplitsWithinLocal(msg);

					DownloadService.download.remove(msg.arg1);
					downlownedFileLen.remove(msg.arg1);
					String originalFile = AppConfigAddress.destinationOfLocalAddressForStoreDownloadFile
							+ msg.getData().getString("originalFileName");
					File tempFile = new File(originalFile);

					if (tempFile.exists()) {
						tempFile.delete();
					}
					nm.cancel(msg.arg1);
					DownloadService.this.reDownloadCount++;
					// After three failures only the head is dropped and the counter reset. With
					// fewer, the head remains, and the branch below retries it because the queue
					// is not empty.
					if (reDownloadCount >= 3) {
						DownloadService.downloadQueue.poll();
						CommonUtils.Toast(context, "对不起，当前文件下载失败");
						reDownloadCount = 0;
					}

					// The summary notification appears only once the queue is empty, whether its
					// files finished or were given up.
					if (downloadQueue.size() == 0) {

						PendingIntent contentIntent2 = PendingIntent.getActivity(
								DownloadService.this, msg.arg1,
								new Intent(context, TransmissionActivity.class),
								0);
						romoteView = new RemoteViews(context.getPackageName(),
								R.layout.noti_progressbar_for_downloadservice);
						romoteView
								.setTextViewText(
										R.id.tv_description_noti_progressbar_for_downloadservice,
										"任务已完成，点击查看");
						romoteView
								.setTextViewText(
										R.id.tv_progresss_noti_progressbar_for_downloadservice,
										"若有失败任务，请重试");
						notification.contentView = romoteView;
						notification.flags = Notification.FLAG_AUTO_CANCEL;
						notification.tickerText = "任务已完成";
						nm.notify(msg.arg1, notification);
					} else {
						downloadTask();
					}
					break;
				default:
					break;
				}
			}
		}

		/**
		 * Deletes each block file named in the message's list from the download directory; a null
		 * list, as sent when the lookup failed, deletes nothing.
		 */
		private void deleteSplitsWithinLocal(Message msg) {

			List<SplitFileInfoForDownload> splitedFilelistsWithdownloadInfos = (List<SplitFileInfoForDownload>) msg
					.getData().getSerializable(
							"splitedFilelistsWithdownloadInfo");
			if (splitedFilelistsWithdownloadInfos != null)
				for (SplitFileInfoForDownload splitFileInfoForDownload : splitedFilelistsWithdownloadInfos) {
					if (splitFileInfoForDownload.getSplitFile() == null) // a block with an unknown destination has no file
						continue;
					String splitFileLocalUrl = AppConfigAddress.destinationOfLocalAddressForStoreDownloadFile
							+ splitFileInfoForDownload.getSplitFile()
									.getBlockName();
					File splitFile = new File(splitFileLocalUrl);
					if (splitFile.exists())
						splitFile.delete();
				}

		}

	}

	/**
	 * 从下载队列中取一个文件，将其下载到本地
	 */
	public static void downloadTask() {
		// Without a network connection the whole queue is discarded rather than kept for later, so
		// callers must queue the files again.
		if (!CommonUtils.isNetWorkConnected(context)) {
			Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
			downloadQueue.clear();
		} else {
			// peek leaves the file at the head until MyHandler polls it, so the notification's
			// remaining count includes the current file and a retry finds the same file again.
			List<SplitFileInfo> splitedFilelists = downloadQueue.peek();
			if (splitedFilelists != null)
				downloadNewFile(splitedFilelists);
		}
	}

	/**
	 * 将下载任务加入下载队列
	 */
	public static void addFileToDownloadQueue(
			List<SplitFileInfo> splitedFilelists) {
		// Only adds to the queue; nothing downloads until downloadTask is called. The deque has no
		// size limit here, so offer succeeds.
		downloadQueue.offer(splitedFilelists);
	}

	/**
	 * 下载队列中是否有元素
	 * 
	 * @return
	 */
	public static boolean isEmptyOfDownloadQueue() {
		// True only when no file is waiting or downloading, since the head stays queued while it
		// downloads.
		return downloadQueue.size() <= 0;
	}

}
