/*
 * Lists the media library's video files as VideoBean items, newest modified first; newInstance
 * only stores the context and getVideoFile runs a single query.
 */
package cn.ixleria.util.findFile;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import cn.ixleria.bean.VideoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 从媒体库读取视频文件
 */
public class VideoHelper {
    private Context mContext;

    private VideoHelper(Context context) {
        mContext = context;
    }

    public static VideoHelper newInstance(Context context) {
        return new VideoHelper(context);
    }

    /**
     * Newest first. thumbPath is left null. A null context gives an empty list.
     */
    public List<VideoBean> getVideoFile() {
        List<VideoBean> videos = new ArrayList<VideoBean>();
        if (mContext == null)
            return videos;
        Cursor c = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.MIME_TYPE,
                        MediaStore.Video.Media.SIZE, MediaStore.Video.Media.TITLE},
                null, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");
        // A null cursor also gives an empty list.
        if (c == null)
            return videos;
        while (c.moveToNext()) {
            // Indices follow the projection order (path, MIME type, size, title); the title goes
            // in the fifth argument, after the null fourth one.
            videos.add(new VideoBean(c.getString(0), c.getString(1), c.getLong(2), null, c.getString(3), false));
        }
        c.close();
        return videos;
    }
}
