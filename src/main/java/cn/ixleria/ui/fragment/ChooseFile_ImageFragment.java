/*
 * Shows device images album by album in a grid and queues the checked ones for upload, starting
 * UploadService first. showImage scans albums on a worker thread and posts them to handler, which
 * shows the first album and builds the album popup from mImageAlbumList. The album button toggles
 * that popup and dims the window while it is open; picking an album swaps the grid's album. The
 * upload button builds one OriginalFile per checked image of the shown album and saves a thumbnail
 * for each. It then checks the summed size against the stored remaining space, queues the list and
 * closes the screen.
 */
package cn.ixleria.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.ixleria.R;
import cn.ixleria.bean.ImageAlbumBean;
import cn.ixleria.bean.ImageBean;
import cn.ixleria.bean.OriginalFile;
import cn.ixleria.control.adapter.ImageAlbumAdapter;
import cn.ixleria.control.adapter.ImageSelectAdapter;
import cn.ixleria.service.comprehensive.UploadService;
import cn.ixleria.util.CommonUtils;
import cn.ixleria.util.DiskCacheByYLH;
import cn.ixleria.util.ProduceSHA1;
import cn.ixleria.util.Thumbnail;
import cn.ixleria.util.findFile.ImageAlbumHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChooseFile_ImageFragment extends Fragment {
    /**
     * Lets the grid adapter ask the fragment how many images are selected; the implementation
     * passed in onCreateView returns the selected field.
     */
    public interface OnImageSelectedCountListener {
        int getImageSelectedCount();
    }

    private GridView gvShowImage;
    ImageSelectAdapter adapter;
    private LinearLayout llUpload;
    private LinearLayout llImageAlbum;
    final static int SCAN_OK = 0x1001;
    int selected = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //启动上传服务
        Intent intent_upload = new Intent(getActivity(), UploadService.class);
        // The service is started on every view creation, before the upload button can queue files
        // through UploadService's static methods.
        getActivity().startService(intent_upload);

        View view = inflater.inflate(R.layout.fragment_choosefile_image, container, false);

        llUpload = (LinearLayout) view.findViewById(R.id.ll_upload_fragment_choosefile_image);
        llUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network connection only a toast appears.
                if(CommonUtils.isNetWorkConnected(getActivity())) {
                    List<OriginalFile> oFilesList = new ArrayList<OriginalFile>();
                    double wholeSize = 0;
                    // Only the album the adapter currently shows is walked, so the result depends
                    // on which album was picked last.
                    ImageAlbumBean selectedImageAlbum = adapter.getImageAlbumBean();
                    List<ImageBean> imageBeans = selectedImageAlbum.sets;
                    for (ImageBean imageBean : imageBeans) {
                        if (imageBean.isChecked) {
                            OriginalFile originalFile = new OriginalFile();
                            originalFile.setLocalUrl(imageBean.path);

                            String filePath = imageBean.path;
                            // For "/sdcard/DCIM/photo.jpg" fileName is "photo.jpg" and fileType
                            // below is "jpg". With no "/" or ".", lastIndexOf gives -1 and the
                            // whole path is kept.
                            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                            originalFile.setFileName(fileName);

                            originalFile.setFileSize(imageBean.size);
                            wholeSize += imageBean.size;

                            // Hash failures are printed and swallowed, and the image is still
                            // queued without setFileHash being called.
                            try {
                                originalFile.setFileHash(ProduceSHA1.getFileSha1(imageBean.path));
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            String fileType = filePath.substring(filePath.lastIndexOf(".") + 1);
                            originalFile.setFileType(fileType);


                            // The thumbnail is written on the click thread for each checked image,
                            // before the cache folder check and before its name is recorded.
                            Thumbnail.saveThumbnail(imageBean.path);

                            //检查缩略图缓存文件夹
                            DiskCacheByYLH.checkThumbFolderCache();

                            // Only a name is stored, "thum_" plus the file name, e.g.
                            // "thum_photo.jpg".
                            originalFile.setFileThumbnailName("thum_" + fileName);

                            Date now = new Date();
                            SimpleDateFormat sdt = new SimpleDateFormat("yyyy-MM-dd");
                            originalFile.setUploadedTime(sdt.format(now).toString());

                            // isRoot is 1 only for a currentfolderId of -111; that id is the
                            // father id either way.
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
                    // 检测空间是否足够
                    float remainingSpace = PreferenceManager.getDefaultSharedPreferences(getActivity()).getFloat("remainingSpace", 1024 * 1024 * 1024);
                    // The threshold defaults to 1073741824 when the preference is missing. With
                    // 500 remaining and checked sizes 200 and 400, wholeSize is 600, so a toast
                    // shows and the method returns. Nothing is queued and the screen stays open.
                    if (remainingSpace < wholeSize) {
                        CommonUtils.Toast(getActivity(), "空间不足，请升级空间");
                        return;
                    } else {
                        // Sampled before adding, so uploadTask is called only when this add turns
                        // an empty queue non-empty.
                        boolean isEmptyOfUploadQueueBeforeAdd = UploadService.isEmptyOfUploadQueue();
                        if (oFilesList.size() > 0) {
                            CommonUtils.Toast(getActivity(), getResources().getString(R.string.tv_uploading));
                            UploadService.addFileToUploadQueue(oFilesList);
                            if (isEmptyOfUploadQueueBeforeAdd) {
                                UploadService.uploadTask();
                            }
                        }
                    }
                    // Runs after queuing and also when no image was checked.
                    getActivity().onBackPressed();
                }else{
                    Toast.makeText(getActivity(),"网络不可用",Toast.LENGTH_SHORT).show();
                }
            }
        });

        llImageAlbum = (LinearLayout) view.findViewById(R.id.ll_imagealbum_fragment_choosefile_image);
        llImageAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is null until a scan finds at least one album, and until then clicks
                // do nothing. Otherwise the button shows a hidden popup and dismisses a visible
                // one.
                if (popWindowForImageAlbum != null && !popWindowForImageAlbum.isShowing()) {
                    final View decorView = getActivity().getWindow().getDecorView();
                    int height = decorView.getHeight();
                    WindowManager.LayoutParams ll = getActivity().getWindow().getAttributes();
                    // Dimming to 0.3 is undone by the popup's OnDismissListener, which resets
                    // alpha to 1.
                    ll.alpha = 0.3f;
                    getActivity().getWindow().setAttributes(ll);
                    // The y offset is the decor view height minus the pixel value dip2px returns
                    // for 548. A 1920-pixel height and a 1650 result give y = 270.
                    popWindowForImageAlbum.showAtLocation((View) getActivity().findViewById(android.R.id.content), Gravity.NO_GRAVITY, 0, height - CommonUtils.dip2px(getActivity(), 548));
                } else if (popWindowForImageAlbum != null && popWindowForImageAlbum.isShowing()) {
                    popWindowForImageAlbum.dismiss();
                }

            }
        });

        gvShowImage = (GridView) view.findViewById(R.id.grid_show_image_fragment_choosefile_image);
        // Created after the listeners are set; the upload listener reads the adapter only on
        // click, by which time it is assigned.
        adapter = new ImageSelectAdapter(getActivity(), gvShowImage, new OnImageSelectedCountListener() {

            @Override
            public int getImageSelectedCount() {
                return selected;
            }
        });
        gvShowImage.setAdapter(adapter);
        // Starts the background scan; the grid stays empty until handler receives the albums.
        showImage();


        return view;
    }

    /**
     * showPopWindow reads this list, so it must be assigned before the popup is built.
     */
    List<ImageAlbumBean> mImageAlbumList;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SCAN_OK:
                    if (getActivity() == null) // the picker was left before the scan ended
                        break;
                    mImageAlbumList = (List<ImageAlbumBean>) msg.obj;
                    // With no albums, a placeholder album holding one default ImageBean and empty
                    // strings is shown, and no popup is created.
                    if (mImageAlbumList == null || mImageAlbumList.size() == 0) {
                        List<ImageBean> sets = new ArrayList<ImageBean>();
                        sets.add(new ImageBean());
                        ImageAlbumBean b = new ImageAlbumBean("", 0, sets, "");
                        adapter.taggle(b);
                    } else {
                        ImageAlbumBean b = mImageAlbumList.get(0);
                        adapter.taggle(b);
                        // Built only after mImageAlbumList is set, because showPopWindow feeds
                        // that list to the album adapter.
                        popWindowForImageAlbum = showPopWindow();
                    }
                    break;
            }
        }
    };

    private void showImage() {
        final Activity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = SCAN_OK;
                // The scan runs on this thread, and sendToTarget hands the list to handler, whose
                // no-argument constructor tied it to the fragment-creating thread's Looper.
                msg.obj = ImageAlbumHelper.newInstance(activity).getFolders();
                msg.sendToTarget();
            }
        }).start();
    }

    /**
     * Null until the first non-empty scan; replaced on each later non-empty result.
     */
    PopupWindow popWindowForImageAlbum;

    /**
     * Builds, without showing, a focusable, outside-touchable popup that lists every scanned
     * album.
     */
    private PopupWindow showPopWindow() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.image_album_selection_popwindow, null);
        // Full width; the height is the pixel value dip2px returns for 500.
        final PopupWindow mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dip2px(getActivity(), 500), true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        ListView mListView = (ListView) view.findViewById(R.id.lv_image_album_selection_popwindow);
        ImageAlbumAdapter imageAlbumAdpater = new ImageAlbumAdapter(getActivity(), mListView);
        mListView.setAdapter(imageAlbumAdpater);


        imageAlbumAdpater.taggle(mImageAlbumList);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams ll = getActivity().getWindow().getAttributes();
                ll.alpha = 1f;
                getActivity().getWindow().setAttributes(ll);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking an album replaces the grid's album and dismisses the popup, which also
                // restores the window alpha.
                ImageAlbumBean imageAlbumBean = (ImageAlbumBean) parent.getItemAtPosition(position);
                adapter.taggle(imageAlbumBean);
                mPopupWindow.dismiss();
            }
        });
        mPopupWindow.setAnimationStyle(R.style.PopupAnimationAlbum);
        return mPopupWindow;
    }
}
