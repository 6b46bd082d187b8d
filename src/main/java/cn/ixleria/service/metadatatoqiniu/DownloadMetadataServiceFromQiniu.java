/*
 * Fetches the blocks of one stored file into a single file under the external-storage preview
 * folder and then opens it for viewing. downloadNewFile pre-sizes the target file, and downFile
 * queues one pool task that first asks the logical server for a download URL per block over HTTPS
 * with session cookies, then writes each block at its byte offset. The task reports back only
 * through messages to a handler on the service's looper, which opens the viewer on success or
 * deletes the partial file on failure or cancel. onCreate must run before the static methods,
 * since it sets the static context, handler and location they read, and one static cancel flag is
 * shared by every running task.
 */
package cn.ixleria.service.metadatatoqiniu;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import cn.ixleria.bean.OriginalFile;
import cn.ixleria.bean.SplitFileInfo;
import cn.ixleria.config.ServerURL;
import cn.ixleria.ui.activity.CompleteImageShowActivity;
import cn.ixleria.util.CommonUtils;
import cn.ixleria.util.HttpHelper;
import cn.ixleria.util.HttpsHelper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service to download the split files of a preview file from qiniu server
 * <br><p>All split files are written into one cached file in the preview folder.
 * <br><p>If any exception occurs while downloading or the download is canceled,
 * <br>the cached file will be deleted.
 */
public class DownloadMetadataServiceFromQiniu extends Service {

    /**
     * Set in onCreate to the running service; downFile and the URL lookup read it for the network
     * check, toasts and preferences, so calling the static methods before the service is created
     * fails.
     */
    public static Context context;

    /** Fixed thread pool */
    private static ExecutorService executorService = Executors.newFixedThreadPool(5);

    @Override
    public IBinder onBind(Intent intent) {return null;}

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * Created in onCreate; pool threads post all results through it so toasts, file deletion and
     * activity launches run on the service's looper thread.
     */
    private static MyHandler myHandler;

    /**
     * Volatile so a set from stopDownload on another thread is seen by the pool loop. Only the
     * canceled-message handler clears it, and since it is static, one stop affects every running
     * task.
     */
    private static volatile boolean cancelDownload = false;
    /**
     * Of these codes, the handler acts on 1, 2 and 5; any other falls to its default branch.
     */
    protected static final int MESSAGE_UPDATEPROGRESS=0;
    protected static final int MESSAGE_DOWNLOAD_FINISHED=1;
    protected static final int MESSAGE_DOWNLOAD_EXCEPTION=2;
    protected static final int MESSAGE_MERGESEUCCESS=3;
    protected static final int MESSAGE_MERGE_EXCEPTION=4;
    protected static final int MESSAGE_DOWNLOAD_CANCELED=5;
    public static final String ACTION_CANCEL_PREVIEWPROGRESS = "cn.ixleria.service.DownloadMetadataServiceFromQiniu.ACTION_CANCEL_PREVIEWPROGRESS";
    /**
     * Value of the "address" preference, empty when unset; sent as the LOCATION cookie with every
     * URL request.
     */
    public static String location = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Looper.myLooper() here is the thread running onCreate, which for a service is the main
        // thread, so message handling happens there.
        myHandler = new MyHandler(Looper.myLooper(), this);
        context = this;
        location = PreferenceManager.getDefaultSharedPreferences(this).getString("address", "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The list must be non-empty, since its first entry supplies the target file's name and size
     * for every block.
     */
    public static void downloadNewFile(final List<SplitFileInfo> splitedFilelists, final int notificationId) {
        String uri = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "PrivacyCloud" + File.separator + "preview" + File.separator;
        File downloadFileFolder = new File(uri);
        if (!downloadFileFolder.exists()) {
            downloadFileFolder.mkdirs();
        }
        // Create the original file with its full size
        OriginalFile oFile = splitedFilelists.get(0).getOriginalFile();
        // Refuses names such as "../x" that would resolve outside the preview folder; nothing is
        // created or downloaded in that case and no message is sent.
        if (!isInsidePreviewFolder(downloadFileFolder, oFile.getFileName())) {
            return;
        }
        File file = new File(uri, oFile.getFileName());//取得原始文件
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // Setting the full length up front lets each block be written at its own offset; a
            // failure here is only logged and the download still starts.
            try (RandomAccessFile raf = new RandomAccessFile(file, "rwd")) {
                raf.setLength(oFile.getFileSize());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        downFile(splitedFilelists, notificationId);
    }

    /**
     * Method that downloads the split files in a background thread
     */
    private static void downFile(final List<SplitFileInfo> splitedFilelists, final int notificationId) {

        // Runs on the caller's thread before any task is queued; with no network only a toast is
        // shown and the pre-sized file is left in place.
        if (!CommonUtils.isNetWorkConnected(context)) {
            Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }

        // Original file required by user
        final OriginalFile oFile = splitedFilelists.get(0).getOriginalFile();
        final String originalFileName = oFile.getFileName();
        // Start a task that downloads all split files one after another
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                List<SplitFileInfo> splitedFilelistsWithdownloadUrl = null;

                try {
                    // Any failure while fetching URLs becomes a generic failure message, which
                    // makes the handler delete the cached file.
                    splitedFilelistsWithdownloadUrl = getDownloadURIofQiniuFromLogicalServer(splitedFilelists);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Message msg = myHandler.obtainMessage(MESSAGE_DOWNLOAD_EXCEPTION, "下载失败，稍后重试");
                    msg.getData().putString("originalFileName", originalFileName);
                    myHandler.sendMessage(msg);
                    return;
                }

                if(splitedFilelistsWithdownloadUrl == null){
                    Message msg = myHandler.obtainMessage(MESSAGE_DOWNLOAD_EXCEPTION, "下载失败，稍后重试");
                    msg.getData().putString("originalFileName", originalFileName);
                    myHandler.sendMessage(msg);
                    return;
                }

                try {
                    for (SplitFileInfo sfInfo : splitedFilelistsWithdownloadUrl) {
                        // The flag is checked only between blocks, so a block already being
                        // fetched completes before the loop stops.
                        if (cancelDownload) {
                            break;
                        }
                        HttpHelper httpHelper = new HttpHelper();
                        String fileSavedPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                                + File.separator + "PrivacyCloud" + File.separator + "preview" + File.separator;
                        OriginalFile oFile = splitedFilelists.get(0).getOriginalFile();
                        // Calculate original offset
                        double len = oFile.getFileSize();
                        int SPLIT_SIZE = 1024 * 1024;
                        if (0 < len && len < 1024 * 1024) {
                            SPLIT_SIZE = (int) (len / 3D);
                        } else if (1024 * 1024 <= len && len < 128 * 1024 * 1024) {
                            SPLIT_SIZE = 1024 * 1024;
                        } else if (len >= 128 * 1024 * 1024) {
                            SPLIT_SIZE = 4 * 1024 * 1024;
                        }
                        // The cast to long before multiplying keeps offsets past 2 GiB from
                        // overflowing int arithmetic.
                        long startPos = (long) sfInfo.getBlockNum() * SPLIT_SIZE;
                        long endPos = 0L;
                        httpHelper.downloadFileFromHttp(
                                sfInfo.getUrl(),
                                fileSavedPath,
                                oFile.getFileName(),
                                startPos,
                                endPos);
                    }
                    // Reached after the last block or after a cancel break; the flag is read again
                    // so a stop that arrives after the final check still ends as canceled.
                    if (!cancelDownload) {
                        // Notify UI split files downloaded
                        Message msg = myHandler.obtainMessage(MESSAGE_DOWNLOAD_FINISHED, splitedFilelists);
                        Bundle bundle = new Bundle();
                        bundle.putString("originalFileName", originalFileName);
                        msg.setData(bundle);
                        myHandler.sendMessage(msg);
                    } else {
                        // Preview canceled by the user, clean up the cached file
                        Message msg = myHandler.obtainMessage(MESSAGE_DOWNLOAD_CANCELED, splitedFilelists);
                        Bundle bundle = new Bundle();
                        bundle.putString("originalFileName", originalFileName);
                        msg.setData(bundle);
                        myHandler.sendMessage(msg);
                    }

                } catch (ConnectException e) {
                    Message msg = myHandler.obtainMessage(MESSAGE_DOWNLOAD_EXCEPTION,
                            originalFileName + "预览失败：网络异常！");
                    Bundle bundle = new Bundle();
                    bundle.putString("originalFileName", originalFileName);
                    msg.setData(bundle);
                    msg.arg1 = notificationId;
                    myHandler.sendMessage(msg);
                } catch (IOException e) {
                    Message msg = myHandler.obtainMessage(MESSAGE_DOWNLOAD_EXCEPTION,
                            originalFileName + "预览失败：文件传输异常");
                    Bundle bundle = new Bundle();
                    bundle.putString("originalFileName", originalFileName);
                    msg.setData(bundle);
                    msg.arg1 = notificationId;
                    myHandler.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = myHandler.obtainMessage(MESSAGE_DOWNLOAD_EXCEPTION,
                            originalFileName + "预览失败," + e.getMessage());
                    Bundle bundle = new Bundle();
                    bundle.putString("originalFileName", originalFileName);
                    msg.setData(bundle);
                    msg.arg1 = notificationId;
                    myHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Fills in each entry's URL in place and returns the same list, sending one HTTPS request per
     * block in list order.
     */
    private static List<SplitFileInfo> getDownloadURIofQiniuFromLogicalServer(List<SplitFileInfo> splitedFilelists) throws KeyManagementException, NoSuchAlgorithmException, IOException {

        for(int i=0;i<splitedFilelists.size();i++){
            SplitFileInfo tempSf = splitedFilelists.get(i);
            HttpsHelper helper = new HttpsHelper();
            // A reply without a URL, or none, stops the requests and fails the download.
            try {
                helper.prepareHttpsConnection(ServerURL.URIofDownloadFileFromQiniu + tempSf.getBlockName());

                // Cookies contain session information.
                String session_id = PreferenceManager.getDefaultSharedPreferences(context).getString("SESSIONID", "");
                String strJSESSIONID =  PreferenceManager.getDefaultSharedPreferences(context).getString("JSESSIONID","");
                SharedPreferences share = context.getSharedPreferences("privacycloud.sessiondb", Context.MODE_PRIVATE);
                String username = share.getString("username", "");
                // With no stored SESSIONID or username the method returns at once, so this entry
                // and every later one keep whatever URL they had before.
                if(session_id.equals("") || username.equals("") ){
                    return splitedFilelists;
                }

                // The cookie header joins location, session id, username and JSESSIONID into one
                // string, each pair ended by a semicolon.
                String locationCookies = "LOCATION=" + location + ";";
                helper.setCookies(locationCookies + "SESSIONID=" + session_id + ";"+
                "USERNAME=" + username+ ";"+
                "JSESSIONID="+strJSESSIONID);

                String response = helper.connect();
                try {
                    // Catch the downloadUrl
                    JSONObject jObj = new JSONObject(response);
                    String downloadUrl = jObj.getString("downloadUrl");
                    tempSf.setUrl(downloadUrl);
                    Log.i("qiniudownload", "download url received for " + tempSf.getBlockName());
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not JSON or lacks downloadUrl becomes an IOException whose
                    // message is the raw reply, rethrown by the catch below.
                    throw new IOException(response, e);
                }
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
        return splitedFilelists;
    }

    /**
     * Method that requests cancellation of the running download
     */
    public static void stopDownload(){
        // Does not interrupt the task; the loop sees the flag before its next block. If no
        // download is running the flag stays set, and the next download stops before its first
        // block.
        cancelDownload = true;
    }

    /**
     * Checks that the given file name resolves to a location inside the given folder
     */
    private static boolean isInsidePreviewFolder(File folder, String fileName) {
        if (fileName == null) {
            return false;
        }
        try {
            // The trailing separator keeps a sibling such as "preview2", or the folder itself,
            // from passing the prefix test. Canonical paths resolve "..", so "../x" maps outside
            // the folder and fails; any IOException also counts as outside.
            String base = folder.getCanonicalPath() + File.separator;
            return new File(folder, fileName).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Non-static inner class, so it can call stopSelf and startActivity on the service that
     * created it.
     */
    @SuppressLint("HandlerLeak")
    class MyHandler extends Handler
    {
        private Context context;

        public MyHandler(Looper looper, Context context)
        {
            super(looper);
            this.context = context;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            // The same broadcast goes out on success and on failure, but not on cancel.
            Intent intent = new Intent();
            intent.setAction(ACTION_CANCEL_PREVIEWPROGRESS);
            intent.putExtra("cancel", 1);

            if (msg == null) return;
            switch (msg.what) {
                case MESSAGE_DOWNLOAD_FINISHED: {
                    DownloadMetadataServiceFromQiniu.this.stopSelf();
                    context.sendBroadcast(intent);
                    Intent intent1 = new Intent(context, CompleteImageShowActivity.class);
                    // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String previewUrl = Environment.getExternalStorageDirectory().getAbsolutePath()
                            + File.separator + "PrivacyCloud" + File.separator + "preview" + File.separator;
                    // The path is rebuilt from the preview folder and the name carried in the
                    // message data, matching where downloadNewFile created the file.
                    intent1.putExtra(CompleteImageShowActivity.ORIGINALFILE_PATH
                            , previewUrl + msg.getData().getString("originalFileName"));
                    DownloadMetadataServiceFromQiniu.this.startActivity(intent1);
                    break;
                }

                case MESSAGE_DOWNLOAD_EXCEPTION : {
                    context.sendBroadcast(intent);
                    // msg.obj holds the text set by the task, so every failure message must carry
                    // one.
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    DownloadMetadataServiceFromQiniu.this.stopSelf();
                    String previewFolder = Environment.getExternalStorageDirectory().getAbsolutePath()
                            + File.separator + "PrivacyCloud" + File.separator + "preview" + File.separator;
                    String originalFileName = msg.getData().getString("originalFileName");
                    String originalFile = previewFolder + originalFileName;
                    File file = new File(originalFile);
                    // Repeats the folder check before deleting, since the name comes from message
                    // data; a missing file is skipped.
                    if (isInsidePreviewFolder(new File(previewFolder), originalFileName) && file.exists()) {
                        file.delete();
                    }
                    break;
                }

                case MESSAGE_DOWNLOAD_CANCELED: {
                    // Clearing the flag here lets later downloads run; no broadcast or toast is
                    // sent for a cancel.
                    cancelDownload = false;
                    DownloadMetadataServiceFromQiniu.this.stopSelf();
                    String previewFolder = Environment.getExternalStorageDirectory().getAbsolutePath()
                            + File.separator + "PrivacyCloud" + File.separator + "preview" + File.separator;
                    String originalFileName = msg.getData().getString("originalFileName");
                    String originalFile = previewFolder + originalFileName;
                    File file = new File(originalFile);
                    if (isInsidePreviewFolder(new File(previewFolder), originalFileName) && file.exists()) {
                        file.delete();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
