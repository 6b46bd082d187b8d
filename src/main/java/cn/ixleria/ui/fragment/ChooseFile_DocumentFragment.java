/*
 * Lists document files found by a background scan and queues the checked ones for upload.
 * onCreateView binds a DocumentSelectAdapter to the list and calls showDocument. showDocument's
 * worker thread posts the scan result as a SCAN_OK message to handler, which loads it into the
 * adapter. The upload button turns each checked bean into an OriginalFile and compares their
 * summed size with the stored remaining space. If there is room, it hands the list to
 * UploadService and closes the screen.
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
import cn.ixleria.bean.DocumentBean;
import cn.ixleria.bean.OriginalFile;
import cn.ixleria.control.adapter.DocumentSelectAdapter;
import cn.ixleria.service.comprehensive.UploadService;
import cn.ixleria.util.CommonUtils;
import cn.ixleria.util.ProduceSHA1;
import cn.ixleria.util.findFile.DocumentHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChooseFile_DocumentFragment extends Fragment {

    private ListView lvShowDocument;
    private DocumentSelectAdapter adapter;
    private LinearLayout llUpload ;
    /**
     * Message code that showDocument puts on the scan message and handler matches.
     */
    final int SCAN_OK = 0x1001;
    /**
     * Last scan result, set by handler; null until the scan message arrives.
     */
    List<DocumentBean> mDocumentList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choosefile_document, container, false);
        lvShowDocument = (ListView) view.findViewById(R.id.lv_show_document_fragment_choosefile_document);
        adapter = new DocumentSelectAdapter(getActivity(), lvShowDocument);
        lvShowDocument.setAdapter(adapter);
        // The scan starts before the upload listener is attached, and the list stays empty until
        // handler receives the result.
        showDocument();

        llUpload = (LinearLayout) view.findViewById(R.id.ll_upload_fragment_choosefile_document);
        llUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network connection only a toast is shown; nothing is built or queued,
                // and the screen stays open.
                if(CommonUtils.isNetWorkConnected(getActivity())) {
                    List<OriginalFile> oFilesList = new ArrayList<OriginalFile>();
                    double wholeSize = 0;
                    List<DocumentBean> documentBeans = adapter.getDocumentBeans();
                    for (DocumentBean documentBean : documentBeans) {
                        if (documentBean.isChecked) {
                            OriginalFile originalFile = new OriginalFile();
                            originalFile.setLocalUrl(documentBean.filePath);

                            String filePath = documentBean.filePath;
                            // For "/sdcard/docs/report.pdf" fileName is "report.pdf" and fileType
                            // is "pdf". With no "/" or ".", lastIndexOf gives -1, so +1 yields 0
                            // and the whole path is kept.
                            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                            String fileType = filePath.substring(filePath.lastIndexOf(".") + 1);
                            originalFile.setFileName(fileName);

                            originalFile.setFileSize(documentBean.size);
                            wholeSize += documentBean.size;

                            // A hashing IOException or OutOfMemoryError is only printed, so
                            // setFileHash is skipped and the file is still queued.
                            try {
                                originalFile.setFileHash(ProduceSHA1.getFileSha1(documentBean.filePath));
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            originalFile.setFileType(fileType);
                            originalFile.setFileThumbnailName("thum_" + fileName);

                            Date now = new Date();
                            SimpleDateFormat sdt = new SimpleDateFormat("yyyy-MM-dd");
                            originalFile.setUploadedTime(sdt.format(now).toString());

                            int currentfolderId = FilesFragment.currentfolderId;
                            // isRoot is 1 only when FilesFragment.currentfolderId equals -111; in
                            // both cases that id becomes the father id.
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
                    // remainingSpace defaults to 1024 * 1024 * 1024 = 1073741824 when the
                    // preference is absent. With 500 stored and checked sizes 300 and 300,
                    // wholeSize is 600, so a toast shows and the method returns. Nothing is queued
                    // and the screen stays open.
                    if (remainingSpace < wholeSize) {
                        CommonUtils.Toast(getActivity(), "空间不足，请升级空间");
                        return;
                    } else {
                        // Emptiness is read before adding, so uploadTask is called only when the
                        // queue held nothing beforehand; otherwise the files are just appended.
                        boolean isEmptyOfUploadQueueBeforeAdd = UploadService.isEmptyOfUploadQueue();
                        if (oFilesList.size() > 0) {
                            CommonUtils.Toast(getActivity(), getResources().getString(R.string.tv_uploading));
                            UploadService.addFileToUploadQueue(oFilesList);
                            if (isEmptyOfUploadQueueBeforeAdd) {
                                UploadService.uploadTask();
                            }
                        }
                    }
                    // Reached after queuing and also when nothing was checked.
                    getActivity().onBackPressed();
                }else{
                    Toast.makeText(getActivity(),"网络不可用",Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that creates the
     * fragment, so the adapter update runs there rather than on the scan thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SCAN_OK:
                    mDocumentList = (List<DocumentBean>) msg.obj;
                    // A null or empty result leaves the adapter unchanged.
                    if (mDocumentList != null && mDocumentList.size() != 0) {
                        adapter.taggle(mDocumentList);
                    }
                    break;
            }
        }
    };

    private void showDocument() {
        // The activity is captured on the calling thread, so the worker never calls getActivity
        // itself.
        final Activity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = SCAN_OK;
                // DocumentHelper's scan runs on this new thread; the result travels in msg.obj and
                // sendToTarget delivers it to handler.
                msg.obj = DocumentHelper.newInstance(activity).getDocumentFile();
                msg.sendToTarget();
            }
        }).start();
    }
}
