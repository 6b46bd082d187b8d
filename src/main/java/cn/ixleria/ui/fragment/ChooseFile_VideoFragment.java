/*
 * Lists the device's videos for multi-selection and queues the checked ones for upload.
 * onCreateView binds a VideoSelectAdapter to the list and calls showVideo. showVideo scans for
 * videos on a worker thread and posts the result as a SCAN_OK message, which the handler stores in
 * mVideoList and gives to the adapter. Clicking the upload bar while the network is connected
 * turns each checked VideoBean into an OriginalFile and compares their summed size with the cached
 * remainingSpace preference. It then adds them to UploadService's queue, starts the upload task
 * only if that queue was empty beforehand, and closes the screen.
 */
package cn.ixleria.ui.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.ixleria.R;
import cn.ixleria.bean.OriginalFile;
import cn.ixleria.bean.VideoBean;
import cn.ixleria.control.adapter.VideoSelectAdapter;
import cn.ixleria.service.comprehensive.UploadService;
import cn.ixleria.util.CommonUtils;
import cn.ixleria.util.ProduceSHA1;
import cn.ixleria.util.findFile.VideoHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 选择多个视频
 * Fragment
 */
public class ChooseFile_VideoFragment extends Fragment {
    private ListView lvShowVideo;//展示视频目录的列表
    private LinearLayout llUpload;//上传
    private VideoSelectAdapter adapter;//适配器
    /**
     * Latest scan result from the handler; it stays null until the first SCAN_OK message arrives.
     */
    List<VideoBean> mVideoList;
    /**
     * Message code that ties showVideo's background result to this handler.
     */
    final int SCAN_OK = 0x1001;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * handleMessage runs there and not on the scan thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (SCAN_OK == msg.what) {
                mVideoList = (List<VideoBean>) msg.obj;
                // A null or empty scan leaves the adapter untouched, so the list keeps whatever it
                // showed before.
                if (mVideoList == null || mVideoList.size() == 0) {
                    return;
                }
                adapter.taggle(mVideoList);
            }
        }

        ;
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choosefile_video, container, false);
        lvShowVideo = (ListView) view.findViewById(R.id.lv_show_video_fragment_choosefile_video);
        // The adapter holds the checked state, and the click handler reads it back through
        // getVideoBeans.
        adapter = new VideoSelectAdapter(getActivity(), lvShowVideo);
        lvShowVideo.setAdapter(adapter);
        // Starts the asynchronous scan; the list stays empty until the handler receives the
        // result.
        showVideo();//初始化视频列表
        llUpload = (LinearLayout) view.findViewById(R.id.ll_upload_fragment_choosefile_video);
        llUpload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CommonUtils.isNetWorkConnected(getActivity())) {//只要网络连接就上传
                    List<OriginalFile> oFilesList = new ArrayList<OriginalFile>();
                    List<VideoBean> videoBeans = adapter.getVideoBeans();
                    // Running total of checked sizes, in the same unit as videoBean.size, compared
                    // with remainingSpace below.
                    double wholeSize=0;
                    for (VideoBean videoBean : videoBeans) {
                        if (videoBean.isChecked) {
                            OriginalFile originalFile = new OriginalFile();

                            originalFile.setLocalUrl(videoBean.filePath);

                            String filePath = videoBean.filePath;
                            // Name and type are the text after the last '/' and the last '.';
                            // /sdcard/DCIM/a.mp4 gives a.mp4 and mp4. A path with no '.' makes
                            // lastIndexOf return -1, so the type becomes the whole path.
                            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                            String fileType = filePath.substring(filePath.lastIndexOf(".") + 1);

                            originalFile.setFileName(fileName);
                            originalFile.setFileSize(videoBean.size);
                            wholeSize=wholeSize+videoBean.size;

                            // If hashing throws IOException or OutOfMemoryError, the trace is
                            // printed and the file is still queued with no hash set.
                            try {
                                originalFile.setFileHash(ProduceSHA1.getFileSha1(videoBean.filePath));
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            originalFile.setFileType(fileType);
                            originalFile.setFileThumbnailName("thum_" + fileName);

                            // Upload time is the local calendar date in yyyy-MM-dd form, with no
                            // time of day.
                            Date now = new Date();
                            SimpleDateFormat sdt = new SimpleDateFormat("yyyy-MM-dd");
                            originalFile.setUploadedTime(sdt.format(now).toString());

                            // The target folder is the value FilesFragment last stored. When it
                            // equals -111 the file gets isRoot 1; any other id gets isRoot 0.
                            // Either way the id is stored as fatherId.
                            int currentfolderId = FilesFragment.currentfolderId;
                            if (currentfolderId == -111) {
                                originalFile.setIsRoot(1);
                            } else {
                                originalFile.setIsRoot(0);
                            }
                            originalFile.setFatherId(currentfolderId);
                            oFilesList.add(originalFile);
                        }
                    }
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // Reads the value MenuFragment caches after a quota query. Before any query
                    // the default is 1024*1024*1024 = 1,073,741,824 bytes.
                    float remainingSpace = pref.getFloat("remainingSpace", 1024 * 1024 * 1024);//设置默认为1G 以byte为单位
                    // The check uses the total of all checked files, so an oversized selection
                    // cancels the whole batch and nothing is queued.
                    if(remainingSpace<wholeSize){
                        CommonUtils.Toast(getActivity(),"空间不足，请升级空间");
                        return;
                    }

                    // Read before adding, because the queue cannot be empty afterwards. uploadTask
                    // starts only when it was empty; otherwise no new task is started here.
                    boolean isEmptyOfUploadQueueBeforeAdd = UploadService.isEmptyOfUploadQueue();//是否未开始上传任务
                    if (oFilesList.size() > 0) {
                        CommonUtils.Toast(getActivity(), getResources().getString(R.string.tv_uploading));
                        UploadService.addFileToUploadQueue(oFilesList);//将新到来的文件插入队列待处理
                        if (isEmptyOfUploadQueueBeforeAdd == true) {//未开始上传任务
                            UploadService.uploadTask();
                        }
                    }
                    // Returns to the previous screen after queuing, and also when nothing was
                    // checked.
                    getActivity().onBackPressed();
                } else {
                    Toast.makeText(getActivity(), "网络不可用", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    /**
     * 展示视频
     */
    private void showVideo() {// 显示视频目录
        // Captured before the thread starts, so the worker does not call getActivity itself.
        final Activity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = SCAN_OK;
                // The scan runs on this worker thread, and its list becomes msg.obj for the
                // handler.
                msg.obj = VideoHelper.newInstance(activity).getVideoFile();//传向handler的参数
                msg.sendToTarget();
            }
        }).start();
    }
}
