/*
 * Lists music files from a background scan and queues the checked ones for upload. showMusic runs
 * MusicHelper on a worker thread and posts the result to handler, which loads it into the
 * MusicSelectAdapter. On the upload button, each checked MusicBean becomes an OriginalFile, and
 * their summed size is compared with the stored remaining space. If it fits, the list goes to
 * UploadService and the screen closes.
 */
package cn.ixleria.ui.fragment;

import android.app.Activity;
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
import cn.ixleria.bean.MusicBean;
import cn.ixleria.bean.OriginalFile;
import cn.ixleria.control.adapter.MusicSelectAdapter;
import cn.ixleria.service.comprehensive.UploadService;
import cn.ixleria.util.CommonUtils;
import cn.ixleria.util.ProduceSHA1;
import cn.ixleria.util.findFile.MusicHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChooseFile_MusicFragment extends Fragment {

    private ListView lvShowMusic;
    private MusicSelectAdapter adapter;
    private LinearLayout llUpload ;
    /**
     * What-code shared by showMusic's message and handler's case.
     */
    final int SCAN_OK = 0x1001;
    /**
     * Holds the last scan result; null until handler receives it.
     */
    List<MusicBean> mMusicList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choosefile_music, container, false);
        lvShowMusic = (ListView) view.findViewById(R.id.lv_show_music_fragment_choosefile_music);
        adapter = new MusicSelectAdapter(getActivity(), lvShowMusic);
        lvShowMusic.setAdapter(adapter);
        // The scan starts before the upload listener is set, and the list is empty until handler
        // fills it.
        showMusic();

        llUpload = (LinearLayout) view.findViewById(R.id.ll_upload_fragment_choosefile_music);
        llUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the network check fails, only a toast is shown; nothing is queued and the
                // screen stays open.
                if(CommonUtils.isNetWorkConnected(getActivity())) {
                    List<OriginalFile> oFilesList = new ArrayList<OriginalFile>();
                    double wholeSize = 0;
                    List<MusicBean> musicBeans = adapter.getMusicBeans();
                    for (MusicBean musicBean : musicBeans) {
                        if (musicBean.isChecked) {
                            OriginalFile originalFile = new OriginalFile();
                            originalFile.setLocalUrl(musicBean.filePath);

                            String filePath = musicBean.filePath;
                            // The name is the text after the last "/", and the type below is the
                            // text after the last ".". For "/sdcard/Music/song.mp3" they are
                            // "song.mp3" and "mp3".
                            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                            originalFile.setFileName(fileName);

                            originalFile.setFileSize(musicBean.size);
                            wholeSize += musicBean.size;

                            // IOException and OutOfMemoryError are only printed, and the file is
                            // still queued without a hash set.
                            try {
                                originalFile.setFileHash(ProduceSHA1.getFileSha1(musicBean.filePath));
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            String fileType = filePath.substring(filePath.lastIndexOf(".") + 1);
                            originalFile.setFileType(fileType);
                            originalFile.setFileThumbnailName("thum_" + fileName);

                            Date now = new Date();
                            SimpleDateFormat sdt = new SimpleDateFormat("yyyy-MM-dd");
                            originalFile.setUploadedTime(sdt.format(now).toString());

                            int currentfolderId = FilesFragment.currentfolderId;
                            // An id of -111 makes isRoot 1 and any other id gives 0; the id is
                            // kept as father id.
                            if (currentfolderId == -111) {
                                originalFile.setIsRoot(1);
                            } else {
                                originalFile.setIsRoot(0);
                            }
                            originalFile.setFatherId(currentfolderId);
                            oFilesList.add(originalFile);
                        }
                    }
                    // 检测空间是否足够
                    float remainingSpace = PreferenceManager.getDefaultSharedPreferences(getActivity()).getFloat("remainingSpace", 1024 * 1024 * 1024);
                    // The preference falls back to 1073741824 when unset. With 800 remaining and
                    // checked sizes 500 and 400, the 900 total exceeds it, so a toast shows and
                    // the method returns without queuing or closing.
                    if (remainingSpace < wholeSize) {
                        CommonUtils.Toast(getActivity(), "空间不足，请升级空间");
                        return;
                    } else {
                        // Because emptiness is sampled before adding, uploadTask is called only
                        // when this add fills an empty queue.
                        boolean isEmptyOfUploadQueueBeforeAdd = UploadService.isEmptyOfUploadQueue();
                        if (oFilesList.size() > 0) {
                            CommonUtils.Toast(getActivity(), getResources().getString(R.string.tv_uploading));
                            UploadService.addFileToUploadQueue(oFilesList);
                            if (isEmptyOfUploadQueueBeforeAdd) {
                                UploadService.uploadTask();
                            }
                        }
                    }
                    // Also reached when nothing was checked.
                    getActivity().onBackPressed();
                }else{
                    Toast.makeText(getActivity(),"网络不可用",Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    /**
     * The no-argument constructor makes messages run on the Looper of the thread that built the
     * fragment, not on the scan thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SCAN_OK:
                    mMusicList = (List<MusicBean>) msg.obj;
                    // A null or empty list leaves the adapter unchanged.
                    if (mMusicList != null && mMusicList.size() != 0) {
                        adapter.taggle(mMusicList);
                    }
                    break;
            }
        }
    };

    private void showMusic() {
        // Captured before the thread starts, so the worker uses this activity rather than calling
        // getActivity.
        final Activity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = SCAN_OK;
                msg.obj = MusicHelper.newInstance(activity).getMusicFile();
                msg.sendToTarget();
            }
        }).start();
    }
}
