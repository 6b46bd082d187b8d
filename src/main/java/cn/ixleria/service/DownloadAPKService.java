/*
 * Downloads an APK from the URL in the start intent, shows its percent progress in a notification,
 * and opens the package installer on the saved file when done. onHandleIntent uses the static
 * download map to refuse a second concurrent download. downloadNewApk then copies the HTTP body to
 * PrivacyCloud/PrivacyCloud.apk on external storage on its own thread. That thread only posts
 * messages to progressHandler, which redraws the notification, reports failure, or calls update.
 * The map entry keyed by downloadId is removed on failure or before installing, so a later intent
 * can download again.
 */
package cn.ixleria.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.ixleria.R;
import cn.ixleria.ui.activity.AboutActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载新apk服务
 */
public class DownloadAPKService extends IntentService {
	
	private Context context;
	private int progress = 0;
	/**
	 * Used both as the map key marking a running download and as the notification id, so removing
	 * or cancelling by this value ends both.
	 */
	private final int downloadId= 1001;//下载通知的ID
	private static final int  MESSAGE_UPDATEPROGRESS = 0x00000;		//软件升级时作为Handler士的标识。更新进度 
	protected static final int MESSAGE_DOWNLOADAPKEXCEPTION = 0x00001;//下载出现异常 message 的what值
	protected static final int MESSAGE_DOWNLOADFINISH = 0x00002;//下载完成 message 的what值
	
	/**
	 * Static, so it is shared by every instance of the service in the process; the stored value is
	 * the last progress percent that was pushed to the notification.
	 */
	private static Map<Integer,Integer> download=new HashMap<Integer,Integer>();//用来存放正在下载的应用的distinctId，及其对应的下载进度；
    NotificationManager nm;
    Notification notification;
    RemoteViews romoteView;
    PendingIntent contentIntent;
    
   
    
	public DownloadAPKService() {
		super("cn.ixleria.service.DownloadNewApkService");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		context=this;
		nm=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    // Tapping the notification opens AboutActivity.
	    contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, AboutActivity.class), 
	    		PendingIntent.FLAG_UPDATE_CURRENT);
	    
	    notification = new NotificationCompat.Builder(this).setAutoCancel(false).build(); 
        notification.icon = R.drawable.icon_launcher;
        notification.tickerText = "星河云客户端开始下载";
        

        //下载通知栏view  
        romoteView = new RemoteViews(getPackageName(), R.layout.noti_progressbar); 
        notification.contentView =romoteView;
        notification.contentIntent = contentIntent;
        // The user cannot swipe the notification away; it is cancelled only on failure or in
        // update.
        notification.flags = Notification.FLAG_NO_CLEAR;
     
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Delegates to IntentService, which queues each intent for onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// 如果正在下载则忽略此次下载
		if(download.containsKey(downloadId)){
			Toast.makeText(context, "APK正在下载", Toast.LENGTH_SHORT).show();
			return;
		}else {
			// A missing downloadUrl extra makes URL construction throw, which ends in the failure
			// message path.
			downloadNewApk(intent.getStringExtra("downloadUrl"));
		}
	}

	/** 
	 * 下载新版本apk 
	 * @param downloadUrl 
	 */  
	  private void downloadNewApk(final String downloadUrl){ 
		 // Marked before the thread starts, so an intent handled meanwhile already sees the
		 // download as running.
		 download.put(downloadId, 0);
	    new Thread() {   
	    	public void run() {
	            try {  
	                URL url = new URL(downloadUrl);  
	                HttpURLConnection connection = (HttpURLConnection) url  
	                        .openConnection();  
	                try {
	                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) { 
	                    // 开启输入流获取安装包
	                    long totalSize = connection.getContentLength();
	                   
	                    InputStream is = connection.getInputStream();
	                    BufferedInputStream bis = new BufferedInputStream(is);
	                    File rootDir= new File(Environment.getExternalStorageDirectory()
	                        	.getAbsoluteFile()+File.separator+"PrivacyCloud");
	                    
	                    if(!rootDir.exists()){
	                    	rootDir.mkdir();
	                    }
	                    File file = new File(Environment.getExternalStorageDirectory()
	                        	.getAbsoluteFile()+File.separator+"PrivacyCloud"+File.separator+"PrivacyCloud.apk");
	                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));  
		                
	                    byte[] cache = new byte[1024];  
	                    Integer len;
	                    int downloadSize=0;	//当前下载数据大小
	                    while ((len = bis.read(cache)) !=-1) {
	                    	bos.write(cache, 0, len);  //文件写入本地
	                    	downloadSize += len;
	                    	// Integer percent of the advertised length, e.g. 512000 of 1024000
	                    	// bytes gives 0.5 × 100 = 50.
	                    	progress= (int) (((double) downloadSize/totalSize)*100);
	                    	
	                    	// Only a jump of more than 5 points is posted. From a stored 0, a
	                    	// progress of 5 is skipped and 6 is posted and stored, which limits
	                    	// notification redraws.
	                    	if(progress - download.get(downloadId) > 5){
	                    		download.put(downloadId, progress);
	                    		Message message = progressHandler.obtainMessage(
	                                    MESSAGE_UPDATEPROGRESS,progress);
		                    	message.arg1 = progress;
		                    	message.sendToTarget();
	                    	}
	                    }	
	                    
	                    bos.flush();
	                    bos.close();
	                    bis.close();
	                   
	                    // Sent only after the file is flushed and closed, so the installer sees
	                    // the complete file.
	                    Message message = progressHandler.obtainMessage(
	                            MESSAGE_DOWNLOADFINISH,"下载完成");  
	                    progressHandler.sendMessage(message); 
	                    
	                }else {//响应码不为200，为错误响应码
	                    // A non-200 status is turned into an IOException so that it shares the
	                    // failure message below.
	                    throw new IOException("响应码：" + connection.getResponseCode());
	                }  
	                } catch (IOException e) {
	                    e.printStackTrace();
	                    Message message = progressHandler.obtainMessage(
	                            MESSAGE_DOWNLOADAPKEXCEPTION,"下载失败：文件传输异常");
	                    // arg1 carries the map key and notification id, which the handler removes
	                    // and cancels.
	                    message.arg1 = downloadId;
	                    progressHandler.sendMessage(message);
	                }
	                connection.disconnect();
	            } catch (Exception e) { 
	                e.printStackTrace(); 
	                Message message = progressHandler.obtainMessage(
	                        MESSAGE_DOWNLOADAPKEXCEPTION,"下载失败：文件传输异常");
	                message.arg1 = downloadId;
	                progressHandler.sendMessage(message); 
	            }  
	        };
	    }.start();  
	  }  
	 
	  /**
	   * Created when the service is constructed on the main thread, so handleMessage runs there,
	   * not on the download thread.
	   */
	  Handler progressHandler = new Handler(){  
	        @Override  
	        public void handleMessage(Message msg) {  
	            if (msg.what == MESSAGE_UPDATEPROGRESS) {  
	            	// Each update builds a fresh RemoteViews and reposts under the same id,
	            	// replacing the previous progress view.
	            	romoteView = new RemoteViews(context.getPackageName(), R.layout.noti_progressbar); 
	            	romoteView.setProgressBar(R.id.pb_notification, 100, msg.arg1, false);  
	                romoteView.setTextViewText(R.id.tv_notification, "已下载"+msg.arg1+"%"); 
	                notification.contentView=romoteView;
	                nm.notify(downloadId, notification);
	            }else if(msg.what == MESSAGE_DOWNLOADAPKEXCEPTION){  
	               Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
	               download.remove(msg.arg1);
	               nm.cancel(msg.arg1);
	            }else if(msg.what==MESSAGE_DOWNLOADFINISH){
	            	//安装下载好的最新版本
	            	update();
	            }  
	           
	            super.handleMessage(msg);  
	        }  
	  };	  
	 
	  /** 
	  * 安装新版本apk 
	  */  
	  private void update() {  
	      Intent intent = new Intent(Intent.ACTION_VIEW);
	      // Clears the running flag first so another download intent is accepted after this one.
	      download.remove(downloadId);
	      // Removes the progress notification, along with any other notification this app has
	      // posted.
	      nm.cancelAll();
	      File apkFile=new File(Environment.getExternalStorageDirectory()
      	.getAbsoluteFile()+File.separator+"PrivacyCloud"+File.separator+"PrivacyCloud.apk");
	      // The file URI with the package-archive MIME type asks the system installer to open the
	      // APK.
	      intent.setDataAndType(Uri.fromFile(apkFile),"application/vnd.android.package-archive");  
	      // Required because the activity is started from a service context rather than an
	      // activity.
	      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	      context.startActivity(intent);  
	   }
}
