/*
 * Uploads queued local files one at a time by cutting each file into chunks and sending every
 * chunk to the cloud storage that the app's server names for it, either Qiniu or Kingsoft KS3. The
 * static entry points add files to a queue and start the file at its head. A single-thread
 * executor reads the chunks, asks the server for a destination and token per chunk, and uploads
 * each one; the storage callbacks record per-chunk progress and success in maps shared by that
 * file's task. When every chunk has reported, a message goes to MyHandler on the service's looper,
 * which writes the index database, removes the file from the queue and starts the next one.
 * Failures go through the same handler, which retries the head file until three failures have been
 * counted. Progress reaches the user both through a status-bar notification and through an
 * ACTION_UPDATEPROGRESS_UPLOAD broadcast.
 */
package cn.ixleria.service.comprehensive;

import android.annotation.SuppressLint;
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
import cn.ixleria.bean.TransmissionItem;
import cn.ixleria.config.AppConfigAddress;
import cn.ixleria.config.ServerURL;
import cn.ixleria.control.database.DBManager;
import cn.ixleria.ui.activity.MainActivity;
import cn.ixleria.ui.activity.TransmissionActivity;
import cn.ixleria.util.BatchDelFileSystemItem;
import cn.ixleria.util.CommonUtils;
import cn.ixleria.util.DiskCacheByYLH;
import cn.ixleria.util.Encyption;
import cn.ixleria.util.GenerateSplitFileSize;
import cn.ixleria.util.HttpsHelper;
import cn.ixleria.util.OperateFile;
import cn.ixleria.util.UserSpace;
import cn.ixleria.util.jsonlab.UploadTransmissionItemLab;

import com.ksyun.ks3.exception.Ks3Error;
import com.ksyun.ks3.services.AuthListener;
import com.ksyun.ks3.services.Ks3Client;
import com.ksyun.ks3.services.handler.PutObjectResponseHandler;
import com.ksyun.ks3.services.request.PutObjectRequest;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Most state is static so that the static entry points can reach it, but context, myHandler, nm
 * and location are only assigned in onCreate. The service therefore has to be created before
 * uploadTask or uploadNewFile is called.
 */
@SuppressLint("SimpleDateFormat")
public class UploadService extends Service {

	// 发出的广播类型，用于更新进度
	public static final String ACTION_UPDATEPROGRESS_UPLOAD = "cn.ixleria.service.UploadService.ACTION_UPDATEPROGRESS_UPLOAD";
	// 消息类型指令
	protected static final int MESSAGE_UPLOAD_FINISHED = 0;//文件上传完毕相关操作
	protected static final int MESSAGE_UPLOAD_EXCEPTION = 1;//文件上传异常相关操作
	protected static final int MESSAGE_UPDATEPROGRESS_UPLOAD = 2;//更新进度消息
	/**
	 * Its obj is the per-chunk success map, and its data Bundle holds the OriginalFile under
	 * "oFile" and the chunk list under "splitFileLists"; arg1 carries the notification id, as in
	 * every other message type.
	 */
	protected static final int MESSAGE_UPLOAD_COMPLETE_STATE = 3;//判断是否执行文件写入索引数据库操作消息
	protected static final int MESSAGE_UPLOAD_NETEXCEPTION = 4;// 网络异常消息

	private static final int QUERYQUOTASRESPONSE = 5;

	/**
	 * Created in onCreate on the looper of the thread that runs onCreate, so every message that
	 * worker threads and upload callbacks send through it is handled on that one looper.
	 */
	static MyHandler myHandler;
	private static NotificationManager nm;
	/**
	 * A single Notification object shared by all uploads; each new file replaces it, and the
	 * handler's progress and summary updates always edit the most recently built one.
	 */
	private static Notification notification;
	static RemoteViews romoteView;
	/**
	 * Maps the notification id of each file being uploaded to the last percentage reported for it.
	 * An entry is added at 0 when a file starts and removed when the handler finishes or gives up
	 * that attempt, so progress callbacks that arrive after removal are ignored.
	 */
	static Map<Integer, Integer> uploadIds = new HashMap<Integer, Integer>(); // 存放此刻正进行上传的文件的notificationId
	/**
	 * With one thread, the chunk-reading loops of different files never overlap and run in
	 * submission order, although the Qiniu puts they start may still finish afterwards.
	 */
	private static ExecutorService executorService = Executors
			.newFixedThreadPool(1);
	/**
	 * Read from the "address" preference in onCreate, with an empty string as default, and sent to
	 * the server as the LOCATION cookie with every token request.
	 */
	public static String location = null; // 默认访问的服务器ID

	/**
	 * The head is the file currently being uploaded. uploadTask only peeks at it, and only the
	 * handler removes it, after success or after the third counted failure.
	 */
	private static BlockingQueue<OriginalFile> uploadQueue = // 待上传文件队列
	new LinkedBlockingDeque<OriginalFile>();

	static Context context;
	/**
	 * Counts failures handled by MyHandler. It returns to 0 when a file finishes or when a file or
	 * the queue is given up.
	 */
	int reUploadCount = 0; // 当上传失败当文件需要重新上传时的上传次数统计

	/**
	 * Returning null means the service cannot be bound; callers use it only through its static
	 * methods.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Fills in the static notification manager, context, handler and server location that every
	 * static method relies on.
	 */
	@Override
	public void onCreate() {

		super.onCreate();
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		context = this;
		myHandler = new MyHandler(Looper.myLooper(), this);

		SharedPreferences pf = PreferenceManager
				.getDefaultSharedPreferences(context);
		location = pf.getString("address", "");// 设置默认访问地址
	}

	/**
	 * Starts the upload of one file: it draws a notification id, shows a progress notification at
	 * 0%, broadcasts an initial FileTransProgress and hands the file to uploadFile on the
	 * executor.
	 */
	public static void uploadNewFile(OriginalFile oFile) {

		// 1.为通知栏设定值
		int notificationId = new Random().nextInt(1000);
		// The id comes from 0 to 999. If it is already held by an upload in progress, the method
		// does nothing at all: no notification, no upload, and the queue head stays where it is.
		if (!uploadIds.containsKey(notificationId)) {

			notification = new NotificationCompat.Builder(context).setAutoCancel(true).build();
			notification.icon = R.drawable.icon_launcher_fornoti;
			// The count includes the file being started, because uploadTask peeks at the head
			// without removing it; with three files queued the ticker reads three remaining.
			notification.tickerText = "正在上传，剩余" + uploadQueue.size() + "个文件";
			romoteView = new RemoteViews(context.getPackageName(),
					R.layout.noti_progressbar_for_uploadservice);
			romoteView.setTextViewText(
					R.id.tv_description_noti_progressbar_for_uploadservice,
					"正在上传，剩余" + uploadQueue.size() + "个文件");
			romoteView
					.setTextViewText(R.id.tv_progresss_noti_progressbar_for_uploadservice,"当前文件:  0%");
			notification.contentView = romoteView;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// Using the notification id as the request code keeps the PendingIntents of different
			// notifications from replacing each other.
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					notificationId,
					new Intent(context, TransmissionActivity.class), 0); // 当用户点击通知窗口的时候，进入指定activity查看上传结果
			notification.contentIntent = contentIntent;
			// The 0 entry is the baseline the progress callbacks compare against, so the first
			// update is sent once a file reaches 1%.
			uploadIds.put(notificationId, 0); // 加入uploadIds列表

			nm.notify(notificationId, notification);
			// 数据待发送的广播
			FileTransProgress fileTransProgress = new FileTransProgress(
					notificationId, 0, AppConfigAddress.thumbLocalAddress
							+ oFile.getFileThumbnailName(), oFile.getFileName(),"",0);
			// Lets the transfer screen create its card for this file before any chunk progress
			// arrives.
			Intent intent = new Intent();
			intent.setAction(ACTION_UPDATEPROGRESS_UPLOAD);
			intent.putExtra("fileTransProgress", fileTransProgress);
			context.sendBroadcast(intent);

			// 上传操作在另一线程中执行，以防阻塞主线程
			uploadFile(notificationId, oFile);
		}
	}


	/**
	 * Queues a task that chunks and uploads the file at oFile's local path. The three fields of
	 * that task are shared by all of its chunks and callbacks, and a single completion message is
	 * sent only after the number of chunks that reported a result equals the chunk count.
	 */
	private static void uploadFile(final int notificationId, final OriginalFile oFile) {

		// The size recorded in the OriginalFile, not the length on disk, is the denominator for
		// every progress percentage; the chunking itself uses file.length().
		final double totalSize = oFile.getFileSize();
		// 上传待传文件
		final String uploadedFullPath = oFile.getLocalUrl();
		executorService.execute(new Runnable() {

			// One progress object per file, updated and rebroadcast by the progress callbacks of
			// all its chunks.
			FileTransProgress mFileTransProgress = new FileTransProgress(notificationId,0, AppConfigAddress.thumbLocalAddress+ oFile.getFileThumbnailName(), oFile.getFileName(),"",0);

			// Bytes sent so far per storage key, each value being chunk length times the chunk's
			// progress fraction; summing all the values gives the whole file's uploaded byte
			// count.
			Map<String,Double> splitFileUploadPercent = new HashMap<String,Double>();
			// Result per storage key. Completion is declared when the map's size equals
			// sumOfSplits, so each chunk must receive a distinct key from the server, and a chunk
			// that never reports keeps the file from completing.
			Map<String,Boolean> splitFileUploadCompleteState = new HashMap<String,Boolean>();
			@Override
			public void run() {
				// Any exception from reading or from upload ends the loop for this file; the catch
				// blocks turn it into a handler message that counts as one failure.
				try {
					File file = new File(uploadedFullPath);
					InputStream is = new BufferedInputStream(new FileInputStream(file));
					long len = file.length(); // 获得文件的字节数
					// The chunk size depends only on the recorded file size; GenerateSplitFileSize
					// decides the actual value.
					int SPLIT_SIZE = GenerateSplitFileSize.getSplitFileSize(oFile.getFileSize()); // 依据文件大小，调用工具类方法返回 切片文件大小

					int i = 0;
					List<SplitFileInfo> splitFileLists = new ArrayList<SplitFileInfo>();
					int sumOfSplits;
					// Chunk count is the ceiling of len / SPLIT_SIZE. For example, 10,500,000
					// bytes with a 4,194,304-byte split gives two full chunks and one of 2,111,392
					// bytes, so 3. An empty file gives 0 chunks and fails as a transfer error.
					if (len % SPLIT_SIZE == 0) {
						sumOfSplits = (int) (len / SPLIT_SIZE);
					} else {
						sumOfSplits = (int) (len / SPLIT_SIZE) + 1;
					}

					// Chunks are read and uploaded strictly in order, and i is the block number
					// stored with each one.
					for (long offset = 0; offset < len; offset += SPLIT_SIZE) {
						// The test is strict, so when exactly SPLIT_SIZE bytes remain they fall
						// into the final-chunk branch below, which then allocates the same size.
						if (len - offset > SPLIT_SIZE) {
							byte[] buffer = new byte[SPLIT_SIZE];
							// 读取源文件
							is.read(buffer);

							// 依照相应的规则给定fileName
							Date uploadedTime = new Date();

							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
							// The hashed text is the file name, a dash, the block number and the
							// time to the second. It differs between chunks and between attempts
							// made in different seconds, and the hash is used as the block name
							// sent to the server.
							String blockNameSHA = Encyption.SHA1(oFile.getFileName() + "-" + i
									+ sdf1.format(uploadedTime).toString());// 文件名现在已经被sha加密过。

							SplitFileInfo sfInfo = new SplitFileInfo();
							sfInfo.setBlockNum(i);// 设置碎片块号
							sfInfo.setBlockSize(SPLIT_SIZE); // 设置当前切片的大小
							sfInfo.setBlockName(blockNameSHA);
							sfInfo.setUploadedTime(sdf.format(uploadedTime).toString());
							sfInfo.setWhichCloud("");
							sfInfo.setUrl("");
							sfInfo.setOriginalFile(oFile); // 设置此切片文件对应的原始文件对象
							splitFileLists.add(sfInfo);

							// upload returns once the chunk's transfer has been started, or for
							// KS3 once the synchronous put returns, so the next chunk is not read
							// until then.
							upload(oFile, sfInfo.getBlockName(), buffer, sfInfo.getBlockSize(), sumOfSplits, splitFileLists);

						} else {
							// The last chunk gets a buffer of exactly the remaining bytes, and its
							// SplitFileInfo records that smaller size.
							byte[] buffer = new byte[(int) (len - offset)];
							is.read(buffer);
							// 依照相应的规则给定fileName
							Date uploadedTime = new Date();
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
							String blockNameSHA = Encyption.SHA1(oFile.getFileName() + "-" + i
									+ sdf1.format(uploadedTime).toString());
							SplitFileInfo sfInfo = new SplitFileInfo();
							sfInfo.setBlockNum(i);// 设置碎片块号
							sfInfo.setBlockSize(buffer.length); // 设置当前切片的大小
							sfInfo.setBlockName(blockNameSHA);
							sfInfo.setUploadedTime(sdf.format(uploadedTime).toString());
							sfInfo.setWhichCloud("");
							sfInfo.setUrl("");

							sfInfo.setOriginalFile(oFile); // 设置此切片文件对应的原始文件对象

							splitFileLists.add(sfInfo);
							upload(oFile, sfInfo.getBlockName(), buffer,
									sfInfo.getBlockSize(), sumOfSplits,
									splitFileLists);
						}
						i++;
					}
					// An empty file skips the loop, and the check below turns it into a file
					// transfer error.
					is.close();
					if (sumOfSplits == 0)
						throw new IOException("空文件");
				} catch (ConnectException e) {
					// A ConnectException is reported as a network failure, which the handler
					// counts toward clearing the whole queue rather than dropping one file.
					Message message = myHandler.obtainMessage(MESSAGE_UPLOAD_NETEXCEPTION,
							oFile.getFileName() + "上传失败：网络异常！"); // 发送上传未完成指令
					message.arg1 = notificationId;
					myHandler.sendMessage(message);
				} catch (IOException e) {
					// Other IOExceptions, including the empty-file case, count toward dropping
					// only this file.
					Message message = myHandler.obtainMessage(MESSAGE_UPLOAD_EXCEPTION , oFile.getFileName()
							+ "上传失败：文件传输异常"); // 发送上传未完成指令
					message.arg1 = notificationId;
					myHandler.sendMessage(message);
				} catch (Exception e) {
					// Server rejections, such as a missing or expired login, and JSON errors
					// arrive here, and their message text is shown in the failure message.
					Message message = myHandler.obtainMessage(
							MESSAGE_UPLOAD_EXCEPTION, oFile.getFileName()
									+ "上传失败," + e.getMessage()); // 发送上传未完成指令
					message.arg1 = notificationId;
					myHandler.sendMessage(message);
				}
			}

			// Uploads one chunk in two steps: an HTTPS request to the app's server returns JSON
			// whose "destination" chooses the storage, and the chunk is then sent there with the
			// returned credentials. A destination other than Qiniu, Qiniu2 or Jinshan uploads
			// nothing and records no result for the chunk, so that file never reaches the
			// completion count.
			private void upload(final OriginalFile oFile,
					final String splitFileName, byte[] buffer,
					final double spliteFileLen, final int sumOfSplits,
					final List<SplitFileInfo> splitFileLists) throws Exception {
				// 第一步：从自己的服务器执行操作，获取token、destination和第三方文件名等
				// 请求服务器的URI地址
				String url = ServerURL.URIofGetuploadTokenFromQiniu
						+ splitFileName;
				// 根据url获取
				HttpsHelper httpsHelper = new HttpsHelper();
				// The request URL is the token endpoint with the hashed block name appended, which
				// is how the server learns which block it is issuing a key for.
				httpsHelper.prepareHttpsConnection(url);

				// 下面进行拼接sessionid和userName，实现Session保持状态
				SharedPreferences sharedPreferences2 = PreferenceManager
						.getDefaultSharedPreferences(context);
				String sessionId = sharedPreferences2.getString("SESSIONID", "");
				String strJSESSIONID = sharedPreferences2.getString("JSESSIONID", "");
				SharedPreferences sharedPreferences = context
						.getSharedPreferences(
								"privacycloud.sessiondb",
								Context.MODE_PRIVATE);
				String username = sharedPreferences.getString("username", "");
				// With no stored session id or username, the chunk is neither requested nor
				// uploaded; the exception reaches the generic catch in run, like an expired session.
				if (sessionId.equals("") || username.equals("")) {
					// 程序重启之后，第一次上传文件的时候，返回在此
					throw new Exception("请重新登录系统，再进行上传操作");
				} else {
					// The cookie header carries location, session id, username and JSESSIONID in
					// one string, for example LOCATION=x;SESSIONID=s;USERNAME=u;JSESSIONID=j.
					String locationCookies = "LOCATION=" + location + ";";
					httpsHelper.setCookies(locationCookies + "SESSIONID="
							+ sessionId + ";" + "USERNAME=" + username+";JSESSIONID="+strJSESSIONID);
					// This call blocks the executor thread until the server answers; the answer is
					// compared with the not-logged-in text before it is parsed as JSON.
					String response = httpsHelper.connect();

					if ("error[8]: user is not log in".equals(response)) {
						// session已经过期，服务器拒绝操作，重新登录系统再进行操作。
						throw new Exception("请重新登录系统，再进行上传操作");
					}

					// 解析response数据
					JSONObject obj = new JSONObject(response);
					// getString throws if the field is missing, which ends the file's loop as a
					// generic failure.
					String destination = obj.getString("destination");
					// 以下为第二步：根据destination从第三方执行上传操作
					if (destination.equals("Qiniu")) {
						// The token and key come from the server for this chunk; the key becomes
						// the map key in both tracking maps.
						String qiniuToken = obj.getString("token"); // 七牛上传用的token
						String qiniuKey = obj.getString("key") ; // 七牛存储中文件的文件名

						UploadManager uploadManager = new UploadManager();
						// UploadManager.put starts the transfer and returns; the completion and
						// progress handlers report later, so several chunks of one file may be in
						// flight at the same time.
						uploadManager.put(buffer, qiniuKey, qiniuToken, new UpCompletionHandler() {

							// 上传完成之后执行的操作。即对上传完成时当结果标记一下。如果所有的结果都为true，则将指令发送给主线程进行索引数据库的操作。
							@Override
							public void complete(String key, ResponseInfo info, JSONObject response) {
								// 1.为key标记一下
								if (info.isOK()) {
									// Failure is recorded as false rather than left out, so a
									// failed chunk still counts toward the total and the handler
									// can see the failure.
									splitFileUploadCompleteState.put(key, true);
								} else {
									splitFileUploadCompleteState.put(key, false);
								}

								// 2.如果splitFileUploadCompleteState的size等于sumOfSplits，则发送指令通知主线程执行数据库操作，并且判断结果。
								if (splitFileUploadCompleteState.size() == sumOfSplits) {
									// The map itself is placed in the message, not a copy,
									// together with the chunk list that the handler needs for the
									// database or for deletion.
									Message message = myHandler.obtainMessage(MESSAGE_UPLOAD_COMPLETE_STATE,splitFileUploadCompleteState); // 发送上传完成指令
									Bundle bundle = new Bundle();
									bundle.putSerializable("oFile", oFile);
									bundle.putSerializable("splitFileLists",(Serializable) splitFileLists);
									message.setData(bundle);
									message.arg1 = notificationId;
									myHandler.sendMessage(message);
								}

							}
						}, new UploadOptions(null, null, false,
								new UpProgressHandler() {

									// percent is treated as the fraction of this chunk sent, and
									// replacing the key's entry keeps the sum from counting the
									// same chunk twice.
									public void progress(String key, double percent) {
										Log.i("qiniu",splitFileName + "碎片进度: " + percent);
										// 计算整个文件已上传的字节数

										splitFileUploadPercent.put(key,spliteFileLen * percent);
										// For example, with totalSize 10,500,000 and one
										// 4,194,304-byte chunk half sent, the sum is 2,097,152,
										// which gives (int) 19.97 = 19%.
										Double alreadyUploaded = 0.0;
										for (Map.Entry<String, Double> entry : splitFileUploadPercent.entrySet()) {
											Double d = entry.getValue();
											alreadyUploaded = alreadyUploaded + d;
										}
										// 此处用已上传的值作为进度条进度
										int progress = (int) ((alreadyUploaded / totalSize) * 100); // 因为totalSize是整个文件的实际大小，利用碎片的进程来表示整个文件的进程

										mFileTransProgress.setTransProgress(progress);
										double tsKB = totalSize / 1024.0; // 字节转成KB单位
										BigDecimal bd = new BigDecimal(tsKB);
										// Both sizes are shown in KB to one decimal place, half
										// up, so the same example reads 2048.0KB/10253.9KB.
										double tsKBL = bd.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue();
										double numKB = alreadyUploaded / 1024.0;
										BigDecimal bd1 = new BigDecimal(numKB);
										double numKBL = bd1.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue();
										String transSpeed = numKBL + "KB"+ "/" + tsKBL + "KB";
										mFileTransProgress.setTransSpeed(transSpeed);

										// 当在uploadIds缓存中有相应的notificationId值时，才进行相应的进度更新操作
										if (uploadIds.containsKey(notificationId)) {
											// Only a rise of at least one whole percent above the
											// stored value sends a notification update and
											// broadcast; a smaller or backwards change is dropped.
											if (progress - uploadIds.get(notificationId) >= 1) { // 当进度有1%更新的时候才相应发送一下更新进度的消息
												// 更新uploadIds的进度
												uploadIds.put(notificationId,progress);
												// The percentage goes in obj, but the handler
												// displays the value stored in uploadIds just above.
												Message message = myHandler.obtainMessage(MESSAGE_UPDATEPROGRESS_UPLOAD,progress);
												Bundle bundle = new Bundle();
												bundle.putString("originalFileName",oFile.getFileName());
												message.setData(bundle);
												message.arg1 = notificationId;
												myHandler.sendMessage(message); // 发送更新通知图片进度信息

												// 此处发送更新广播到TransmissionActivity.java中，用于更新卡片所对应的进度。
												Intent intent = new Intent();
												intent.setAction(ACTION_UPDATEPROGRESS_UPLOAD);
												intent.putExtra("fileTransProgress",mFileTransProgress);
												context.sendBroadcast(intent);
											}
										}
									}
								}, null)); // 七牛的上传端口

					} else if (destination.equals("Qiniu2")) {

						// The Qiniu2 destination is handled exactly like Qiniu, with the same
						// completion and progress logic.
						String qiniuToken = obj.getString("token"); // 七牛上传用的token
						String qiniuKey = obj.getString("key") ; // 七牛存储中文件的文件名

						UploadManager uploadManager = new UploadManager();
						// Identical to the Qiniu branch; a change to either branch probably has to
						// be made in both.
						uploadManager.put(buffer, qiniuKey, qiniuToken, new UpCompletionHandler() {

							// 上传完成之后执行的操作。即对上传完成时当结果标记一下。如果所有的结果都为true，则将指令发送给主线程进行索引数据库的操作。
							@Override
							public void complete(String key, ResponseInfo info, JSONObject response) {
								// 1.为key标记一下
								if (info.isOK()) {
									splitFileUploadCompleteState.put(key, true);
								} else {
									splitFileUploadCompleteState.put(key, false);
								}

								// 2.如果splitFileUploadCompleteState的size等于sumOfSplits，则发送指令通知主线程执行数据库操作，并且判断结果。
								if (splitFileUploadCompleteState.size() == sumOfSplits) {
									Message message = myHandler.obtainMessage(MESSAGE_UPLOAD_COMPLETE_STATE,splitFileUploadCompleteState); // 发送上传完成指令
									Bundle bundle = new Bundle();
									bundle.putSerializable("oFile", oFile);
									bundle.putSerializable("splitFileLists",(Serializable) splitFileLists);
									message.setData(bundle);
									message.arg1 = notificationId;
									myHandler.sendMessage(message);
								}

							}
						}, new UploadOptions(null, null, false,
								new UpProgressHandler() {

									public void progress(String key, double percent) {
										Log.i("qiniu",splitFileName + "碎片进度: " + percent);
										// 计算整个文件已上传的字节数

										splitFileUploadPercent.put(key,spliteFileLen * percent);
										Double alreadyUploaded = 0.0;
										for (Map.Entry<String, Double> entry : splitFileUploadPercent.entrySet()) {
											Double d = entry.getValue();
											alreadyUploaded = alreadyUploaded + d;
										}
										// 此处用已上传的值作为进度条进度
										int progress = (int) ((alreadyUploaded / totalSize) * 100); // 因为totalSize是整个文件的实际大小，利用碎片的进程来表示整个文件的进程

										mFileTransProgress.setTransProgress(progress);
										double tsKB = totalSize / 1024.0; // 字节转成KB单位
										BigDecimal bd = new BigDecimal(tsKB);
										double tsKBL = bd.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue();
										double numKB = alreadyUploaded / 1024.0;
										BigDecimal bd1 = new BigDecimal(numKB);
										double numKBL = bd1.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue();
										String transSpeed = numKBL + "KB"+ "/" + tsKBL + "KB";
										mFileTransProgress.setTransSpeed(transSpeed);

										// 当在uploadIds缓存中有相应的notificationId值时，才进行相应的进度更新操作
										if (uploadIds.containsKey(notificationId)) {
											if (progress - uploadIds.get(notificationId) >= 1) { // 当进度有1%更新的时候才相应发送一下更新进度的消息
												// 更新uploadIds的进度
												uploadIds.put(notificationId,progress);
												Message message = myHandler.obtainMessage(MESSAGE_UPDATEPROGRESS_UPLOAD,progress);
												Bundle bundle = new Bundle();
												bundle.putString("originalFileName",oFile.getFileName());
												message.setData(bundle);
												message.arg1 = notificationId;
												myHandler.sendMessage(message); // 发送更新通知图片进度信息

												// 此处发送更新广播到TransmissionActivity.java中，用于更新卡片所对应的进度。
												Intent intent = new Intent();
												intent.setAction(ACTION_UPDATEPROGRESS_UPLOAD);
												intent.putExtra("fileTransProgress",mFileTransProgress);
												context.sendBroadcast(intent);
											}
										}
									}
								}, null));

					} else if (destination.equals("Jinshan")) {
						// 金山云上传操作

						File uploadingFile = File.createTempFile("uploadingFile",null);
						// The KS3 request takes a File, so the chunk is first written to a
						// temporary file, which is deleted after the put.
						OutputStream output = new FileOutputStream(uploadingFile);// 写入临时文件
						output.write(buffer);
						output.close(); // 关闭输出流

						String bucketname = obj.getString("bucket");
						String callbackurl = obj.getString("callbackurl");
						final String key = obj.getString("key");
						final String token = obj.getString("token");
						String date = obj.getString("date");
						String callbackbody = obj.getString("callbackbody");

						// The signature for every request is the token the server returned; the
						// listener ignores the method, headers and resource it is given.
						Ks3Client client = new Ks3Client(new AuthListener() {
							@Override
							public String onCalculateAuth(String httpMethod,
									String contentMd5,
									String contentType,

									String date, String canonicalizedKs3Headers,
									String canonicalizedResource) {
								return token;
							}
						}, context);

						// The date used in the request is the server's, which matches the
						// signature the server computed, and the callback URL and body are passed
						// through unchanged.
						PutObjectRequest putObjectRequest = new PutObjectRequest(
								bucketname, key, uploadingFile, date);
						putObjectRequest.setCallBackUrl(callbackurl);
						putObjectRequest.setCallBackBody(callbackbody);
						try {
							// The synchronous put blocks the executor thread, so KS3 chunks of one
							// file upload one after another, unlike Qiniu chunks.
							client.syncPutObject(putObjectRequest,
									new PutObjectResponseHandler() {

										@Override
										public void onTaskFailure(int statesCode, Ks3Error error,
												Header[] responceHeaders, String response,
												Throwable throwable) {
											Log.i("UPLOAD_FAILED", "upload failed");
											// A failed KS3 chunk is recorded as false under its
											// key, exactly like a failed Qiniu chunk.
											splitFileUploadCompleteState.put(key,false);

											// 2.如果splitFileUploadCompleteState的size等于sumOfSplits，则发送指令通知主线程执行数据库操作，并且判断结果。
											if (splitFileUploadCompleteState.size() == sumOfSplits) {
												Message message = myHandler.obtainMessage(MESSAGE_UPLOAD_COMPLETE_STATE,splitFileUploadCompleteState); // 发送上传完成指令
												Bundle bundle = new Bundle();
												bundle.putSerializable("oFile",oFile);
												bundle.putSerializable("splitFileLists",(Serializable) splitFileLists);
												message.setData(bundle);
												message.arg1 = notificationId;
												myHandler.sendMessage(message);
											}

										}

										@Override
										public void onTaskCancel() {
											Log.i("Cancel", "upload canceled");
										}

										@Override
										public void onTaskFinish() {
											Log.i("FINISH", "upload finished");
										}

										@Override
										public void onTaskStart() {
											Log.i("START", "upload start");
										}

										@Override
										public void onTaskSuccess(
												int arg0,
												Header[] arg1) {

											Log.i("UPLOAD_SUCCESS",
													"upload success");
											// Success is recorded, and when this is the last chunk
											// to report, the same completion message as the Qiniu
											// branches is sent.
											splitFileUploadCompleteState.put(key,
													true);
											// 2.如果splitFileUploadCompleteState的size等于sumOfSplits，则发送指令通知主线程执行数据库操作，并且判断结果。
											if (splitFileUploadCompleteState
													.size() == sumOfSplits) {
												Message message = myHandler
														.obtainMessage(
																MESSAGE_UPLOAD_COMPLETE_STATE,
																splitFileUploadCompleteState); // 发送上传完成指令
												Bundle bundle = new Bundle();
												bundle.putSerializable(
														"oFile", oFile);
												bundle.putSerializable(
														"splitFileLists",
														(Serializable) splitFileLists);
												message.setData(bundle);
												message.arg1 = notificationId;
												myHandler.sendMessage(message);
											}

										}

										@Override
										public void onTaskProgress(double progress) {

											// KS3 progress is treated as a percentage and
											// converted to a fraction so that the byte sum is
											// computed the same way as for Qiniu.
											double resultProgress = progress / 100;
											Log.i("金山", splitFileName + "碎片进度: "
													+ resultProgress);
											// 计算整个文件已上传的字节数

											splitFileUploadPercent.put(key,
													spliteFileLen
															* resultProgress);
											Double alreadyUploaded = 0.0;
											for (Map.Entry<String, Double> entry : splitFileUploadPercent
													.entrySet()) {
												Double d = entry.getValue();
												alreadyUploaded = alreadyUploaded
														+ d;
											}
											// 此处用已上传的值作为进度条进度
											int bfbI = (int) ((alreadyUploaded / totalSize) * 100); // 因为totalSize是整个文件的实际大小，利用碎片的进程来表示整个文件的进程

											mFileTransProgress.setTransProgress(bfbI);
											double tsKB = totalSize / 1024.0; // 字节转成KB单位
											BigDecimal bd = new BigDecimal(tsKB);
											double tsKBL = bd.setScale(1,
													BigDecimal.ROUND_HALF_UP).doubleValue();
											double numKB = alreadyUploaded / 1024.0;
											BigDecimal bd1 = new BigDecimal(numKB);
											double numKBL = bd1.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue();
											String transSpeed = numKBL + "KB"+ "/" + tsKBL + "KB";
											mFileTransProgress.setTransSpeed(transSpeed);

											// 当在uploadIds缓存中有相应的notificationId值时，才进行相应的进度更新操作
											if (uploadIds.containsKey(notificationId)) {
												// The same one-percent throttle as the Qiniu
												// branches, applied to the KS3 figure.
												if (bfbI
														- uploadIds.get(notificationId) >= 1) { // 当进度有1%更新的时候才相应发送一下更新进度的消息
													// 更新uploadIds的进度
													uploadIds.put(
															notificationId, bfbI);
													Message message = myHandler
															.obtainMessage(
																	MESSAGE_UPDATEPROGRESS_UPLOAD,
																	bfbI);
													Bundle bundle = new Bundle();
													bundle.putString(
															"originalFileName",
															oFile.getFileName());
													message.setData(bundle);
													message.arg1 = notificationId;
													myHandler.sendMessage(message); // 发送更新通知图片进度信息
													// 此处发送更新广播到TransmissionActivity.java中，用于更新卡片所对应的进度。

													Intent intent = new Intent();
													intent.setAction(ACTION_UPDATEPROGRESS_UPLOAD);
													intent.putExtra("fileTransProgress",mFileTransProgress);
													context.sendBroadcast(intent);

												}
											}

										}

									});
						} catch (Throwable e) {
							e.printStackTrace();
							// A throw from the KS3 client counts as one file failure, although the
							// chunks that follow are still read and uploaded by the loop.
							Message message = myHandler.obtainMessage(MESSAGE_UPLOAD_EXCEPTION , oFile.getFileName()
									+ "上传失败：线程异常！"); // 发送上传出错消息
							message.arg1 = notificationId;
							myHandler.sendMessage(message);
						}
						// The delete runs after the put returns or after the catch, so the
						// temporary file is removed in both cases.
						uploadingFile.delete(); // the chunk has been sent
					}
				}
			}
		});
	}

	// 上传任务
	public static void uploadTask() {
		// 执行上传操作的前提是，一定要防备上传失败或者网络不通。
		// 无网的情况下，不进行上传操作，并清空上传队列
		if (!CommonUtils.isNetWorkConnected(context)) {
			// When offline, the whole queue is dropped instead of retried, and no notification is
			// changed.
			Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
			uploadQueue.clear();
		} else {
			// Because the head stays in the queue, repeated calls start the same file again; the
			// handler removes it only after success or after giving up.
			OriginalFile originalFile = uploadQueue.peek();// 不移除对头。当文件正确上传之后再移除
			if (originalFile != null){
				uploadNewFile(originalFile);
			}

		}
	}

	// 将待上传的文件添加到上传队列中
	public static void addFileToUploadQueue(List<OriginalFile> originalFiles) {
		// Only enqueues; nothing is uploaded until uploadTask is called.
		for (OriginalFile originalFile : originalFiles) {
			uploadQueue.offer(originalFile);
		}
	}

	/**
	 * Reports emptiness from the size, which includes the file currently being uploaded.
	 */
	public static boolean isEmptyOfUploadQueue() {
		if (uploadQueue.size() > 0) {
			return false;
		}
		return true;
	}

	// 收集子线程中的消息
	class MyHandler extends Handler {

		/**
		 * The service itself, passed in by onCreate; it is used for toasts, broadcasts and the
		 * database.
		 */
		private Context context;

		public MyHandler(Looper looper, Context context) {
			super(looper);
			this.context = context;
		}

		/**
		 * All queue advancement happens here: each terminal message removes the notification,
		 * updates reUploadCount and either calls uploadTask for the head or shows a summary
		 * notification once the queue is empty.
		 */
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			if (msg != null) {
				switch (msg.what) {
				// Arrives once per attempt, after every chunk has reported success or failure.
				case MESSAGE_UPLOAD_COMPLETE_STATE: // 一定是某一个文件已经完成了文件的上传操作

					Map<String, Boolean> splitFileUploadCompleteState = (Map<String, Boolean>) msg.obj;

					OriginalFile oFile = (OriginalFile) msg.getData()
							.getSerializable("oFile");
					List<SplitFileInfo> splitFileLists = (List<SplitFileInfo>) msg
							.getData().getSerializable("splitFileLists");

					// 判断文件是否上传成功
					boolean isComplete = false;
					// isComplete ends true only if every entry is true; a single false stops the
					// loop with false.
					for (Map.Entry<String, Boolean> entry : splitFileUploadCompleteState
							.entrySet()) {

						Boolean b = entry.getValue();
						if (b.booleanValue() == false) {
							isComplete = false;
							break;
						}
						isComplete = true;
					}

					// An incomplete file goes through the same retry counting as
					// MESSAGE_UPLOAD_EXCEPTION, and its chunk list is used for cleanup only when
					// it is finally dropped.
					if (!isComplete) { // 文件上传不完全时，待上传的文件将重新进行上传操作

						uploadIds.remove(msg.arg1);
						nm.cancel(msg.arg1);
						reUploadCount++;
						// The counter is shared by all message types and reset only on success or
						// on giving up, so the first two failures retry the head file and the
						// third removes it.
						if (reUploadCount >= 3) {// 仅当重新上传次数大于3次时，将当前队列中的重新上传文件移除
							uploadQueue.poll();
							CommonUtils.Toast(context, "对不起，当前文件上传失败");
							reUploadCount = 0;

							// 删除已上传的碎片文件；需要发送网络请求，所以不能在主线程中执行
							final List<SplitFileInfo> splitFileListsTmp = splitFileLists;
							// Deletion needs a network request, so it runs on its own thread; any
							// exception from it is ignored.
							new Thread() {
								@Override
								public void run() {
									String splitFileNames = "";
									for (SplitFileInfo spi : splitFileListsTmp) {
										String bn = spi.getBlockName();
										splitFileNames = splitFileNames + bn + ";";
									}
									BatchDelFileSystemItem bdfs = new BatchDelFileSystemItem(
											context);
									try {
										// Block names are joined with ";" after each one, for
										// example a;b; followed by &uploadFailed=1.
										bdfs.sendSplitFileNamesToLogicalServerForDel(splitFileNames
												+ "&uploadFailed=1");
									} catch (Exception e) {
									}
								}
							}.start();
						}

						// With nothing left, a summary notification replaces the cancelled one
						// under the same id, with a hint that failed tasks can be retried.
						if (uploadQueue.size() == 0) {

							// 此处更改通知栏，显示上传结果（失败或者成功）
							PendingIntent contentIntent = PendingIntent
									.getActivity(UploadService.this,
											msg.arg1, new Intent(context,
													MainActivity.class), 0);
							notification.contentIntent = contentIntent;
							romoteView = new RemoteViews(context
									.getPackageName(),
									R.layout.noti_progressbar_for_uploadservice);
							romoteView
									.setTextViewText(
											R.id.tv_description_noti_progressbar_for_uploadservice,
											"任务已完成，点击查看");
							romoteView
									.setTextViewText(
											R.id.tv_progresss_noti_progressbar_for_uploadservice,
											"若有失败任务，请重试");
							notification.contentView = romoteView;
							notification.flags = Notification.FLAG_AUTO_CANCEL;
							nm.notify(msg.arg1, notification);
							return;
						} else {
							// Restarts the head, which is the same file unless it was just
							// removed, with a new notification id and new block names.
							uploadTask();
						}
						return;
					}

					// All chunks succeeded: the metadata goes into the user's database before the
					// transfer record and preview copy are made.
					String userId = CommonUtils.getUserUniqueId(context);// 获得用户唯一标识符
					// 进行本地数据库操作
					DBManager dbManager = new DBManager(context, userId);
					// The chunk list, including the hashed block names and sizes, is what the
					// database stores to rebuild the file later.
					dbManager.insertMetadata(oFile, splitFileLists);

					TransmissionItem transmissionItem = new TransmissionItem();
					transmissionItem.setFileName(oFile.getFileName());
					transmissionItem.setFileSize(oFile.getFileSize());
					transmissionItem.setFileThumbnailUrl(AppConfigAddress.thumbLocalAddress
							+ oFile.getFileThumbnailName());
					transmissionItem.setFileType(oFile.getFileType());
					transmissionItem.setUploadedTime(oFile.getUploadedTime());

					// The finished file is added to the persisted upload history that the transfer
					// screen reads.
					UploadTransmissionItemLab uploadTransmissionItemLab = new UploadTransmissionItemLab(context);
					uploadTransmissionItemLab
							.addTransmissionItem(transmissionItem);// 添加到上传任务缓存中

					uploadTransmissionItemLab.saveTransmissionItems(); // 将uploadTransmissionItemLab序列化到文件中
					// 将图片复制到预览缓存文件夹中用于快速预览
					if (oFile.getFileType().equals("jpg")
							|| oFile.getFileType().equals("JPG")
							|| oFile.getFileType().equals("png")
							|| oFile.getFileType().equals("PNG")
							|| oFile.getFileType().equals("jpeg")
							|| oFile.getFileType().equals("JPEG")) {

						// Only the six spellings checked above trigger the copy; a type such as
						// Jpg is not copied into the preview cache.
						String cacheDirName = AppConfigAddress.previewLocalAddress
								+ File.separator;
						String cacheFileName = cacheDirName + File.separator
								+ oFile.getFileName();
						if (!new File(cacheDirName).exists()) { // 若预览文件夹不存在，则创建它
							OperateFile.createDirFile(cacheDirName);
						}
						// 复制上传文件到预览文件夹中
						OperateFile.copyFileByFileChannel(oFile.getLocalUrl(),
								cacheFileName);
					}

					// 检查图片缓存大小
					DiskCacheByYLH.checkDiskCache();

					// Removal from the queue is deferred to a separate message, so it runs after
					// this message returns.
					Message message = myHandler
							.obtainMessage(MESSAGE_UPLOAD_FINISHED); // 通过此消息将做取消进度条等操作。
					message.arg1 = msg.arg1;
					myHandler.sendMessage(message);
					// 发送消息，从uploadQueue中移除当前的文件，并且更改UI（例如：取消通知）
					break;

				// Success ends here: the notification is removed, the file list is told to reload,
				// and the head is taken off the queue.
				case MESSAGE_UPLOAD_FINISHED:

					uploadIds.remove(msg.arg1);
					nm.cancel(msg.arg1);
					// 发送广播，重新启动FilesFragment中的FileLoaderByOriginalFileCallbacks，以刷新视图
					Intent i = new Intent();
					// The action string must match what the file list's receiver registers for.
					i.setAction("com.cloud.ui.FilesFragment.ACTION_RESTART_ORIGINALFILELOADER");
					context.sendBroadcast(i);

					// The counter is reset only together with this poll, so failures of one file
					// do not carry over to the next.
					uploadQueue.poll();// 队列头文件已经正确上传：移除队列头文件
					reUploadCount = 0;
					// The summary reuses the id that was just cancelled, replacing the finished
					// file's progress notification.
					if (uploadQueue.size() == 0) {

						// 此处更改通知栏，显示上传结果（失败或者成功）
						PendingIntent contentIntent = PendingIntent
								.getActivity(UploadService.this, msg.arg1,
										new Intent(context, MainActivity.class),
										0);
						notification.contentIntent = contentIntent;
						romoteView = new RemoteViews(context.getPackageName(),
								R.layout.noti_progressbar_for_uploadservice);
						romoteView
								.setTextViewText(
										R.id.tv_description_noti_progressbar_for_uploadservice,
										"任务已完成，点击查看");
						romoteView
								.setTextViewText(
										R.id.tv_progresss_noti_progressbar_for_uploadservice,
										"上传成功");
						notification.contentView = romoteView;
						notification.flags = Notification.FLAG_AUTO_CANCEL;
						notification.tickerText = "任务已完成";
						nm.notify(msg.arg1, notification);
						// Once all uploads have succeeded, the user's used and total space are
						// fetched again.
						UserSpace userSpace = new UserSpace(context);
						userSpace.getSpacePortionN(); 		// 获取用户的已用空间和总空间
						return;
					} else {
						uploadTask();
					}
					break;

				// Same bookkeeping as an incomplete upload, except that no uploaded chunks are
				// sent for deletion.
				case MESSAGE_UPLOAD_EXCEPTION:
					uploadIds.remove(msg.arg1);
					nm.cancel(msg.arg1);

					reUploadCount++;
					// On the third counted failure, only the head file is given up; the rest of
					// the queue continues.
					if (reUploadCount >= 3) {// 仅当重新上传次数大于3次时，将当前队列中的重新上传文件移除
						uploadQueue.poll();
						CommonUtils.Toast(context, "对不起，当前文件上传失败");
						reUploadCount = 0;
					}

					if (uploadQueue.size() == 0) {

						// 此处更改通知栏，显示上传结果（失败或者成功）
						PendingIntent contentIntent = PendingIntent
								.getActivity(UploadService.this, msg.arg1,
										new Intent(context, MainActivity.class),
										0);
						notification.contentIntent = contentIntent;
						romoteView = new RemoteViews(context.getPackageName(),
								R.layout.noti_progressbar_for_uploadservice);
						romoteView
								.setTextViewText(
										R.id.tv_description_noti_progressbar_for_uploadservice,
										"任务已完成，点击查看");
						romoteView
								.setTextViewText(
										R.id.tv_progresss_noti_progressbar_for_uploadservice,
										"若有失败任务，请重试");
						notification.contentView = romoteView;
						notification.flags = Notification.FLAG_AUTO_CANCEL;
						notification.tickerText = "任务已完成";
						nm.notify(msg.arg1, notification);
					} else {
						uploadTask();
					}
					break;

				// Network failures are retried like other failures, but the third one empties the
				// whole queue without a summary notification.
				case MESSAGE_UPLOAD_NETEXCEPTION:
					uploadIds.remove(msg.arg1);
					nm.cancel(msg.arg1);

					reUploadCount++;
					if (reUploadCount >= 3) {// 仅当重新上传次数大于3次时，将上传队列清空
						uploadQueue.clear();
						CommonUtils.Toast(context, "对不起，网络异常，请稍后重试。");
						reUploadCount = 0;
					} else {
						// uploadTask checks the connection first, so a retry while still offline
						// clears the queue right away.
						uploadTask();
					}
					break;

				/**
				 * 更新进度消息 收到更新进度消息时，将改变notification的样式
				 */
				case MESSAGE_UPDATEPROGRESS_UPLOAD:
					// Redraws the shared notification with the remaining count and the percentage
					// stored in uploadIds, under the id of the file that reported.
					PendingIntent contentIntent2 = PendingIntent.getActivity(
							UploadService.this, msg.arg1, new Intent(context,
									TransmissionActivity.class), 0);
					romoteView = new RemoteViews(context.getPackageName(),
							R.layout.noti_progressbar_for_uploadservice); // 实例化RemoteView
					romoteView
							.setTextViewText(
									R.id.tv_description_noti_progressbar_for_uploadservice,
									"正在上传，剩余" + uploadQueue.size() + "个文件");
					// If the id was removed by a failure message handled before this one, this
					// shows null instead of a number.
					romoteView
							.setTextViewText(
									R.id.tv_progresss_noti_progressbar_for_uploadservice,
									"当前文件: "+uploadIds.get(msg.arg1)+ "%");

					notification.contentView = romoteView;
					// Reposting under the same id updates the existing notification instead of
					// adding a new one.
					nm.notify(msg.arg1, notification);
					break;

				default:
					break;
				}
			}
		}
	}

}
