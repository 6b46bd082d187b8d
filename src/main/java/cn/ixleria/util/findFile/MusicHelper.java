/*
 * Lists the media library's audio files as MusicBean items, newest modified first; newInstance
 * only stores the context and getMusicFile runs a single query.
 */
package cn.ixleria.util.findFile;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import cn.ixleria.bean.MusicBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 从媒体库读取音乐文件
 */
public class MusicHelper {
    private Context mContext;

    private MusicHelper(Context context) {
        mContext = context;
    }

    public static MusicHelper newInstance(Context context) {
        return new MusicHelper(context);
    }

    /**
     * Newest first. A null context gives an empty list.
     */
    public List<MusicBean> getMusicFile() {
        List<MusicBean> musics = new ArrayList<MusicBean>();
        if (mContext == null)
            return musics;
        Cursor c = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.MIME_TYPE,
                        MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.TITLE},
                null, null, MediaStore.Audio.Media.DATE_MODIFIED + " desc");
        // A null cursor also gives an empty list.
        if (c == null)
            return musics;
        while (c.moveToNext()) {
            // Indices follow the projection order: path, MIME type, size, title; false is passed
            // for every item.
            musics.add(new MusicBean(c.getString(0), c.getString(1), c.getLong(2), c.getString(3), false));
        }
        // All rows are already copied into beans, so the list stays usable after the cursor is
        // closed.
        c.close();
        return musics;
    }
}
