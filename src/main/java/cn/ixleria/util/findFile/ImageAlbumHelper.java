/*
 * Groups every image in the media library into albums by bucket id. Rows arrive newest first. A
 * HashMap from bucket id to album finds an album already made, and the albums list keeps them in
 * the order they first appear.
 */
package cn.ixleria.util.findFile;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import cn.ixleria.bean.ImageAlbumBean;
import cn.ixleria.bean.ImageBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 从媒体库读取图片，按相册(bucket)分组
 */
public class ImageAlbumHelper {
    private Context mContext;

    private ImageAlbumHelper(Context context) {
        mContext = context;
    }

    public static ImageAlbumHelper newInstance(Context context) {
        return new ImageAlbumHelper(context);
    }

    /**
     * Albums in the order of their newest image, so the first is the one added to last. Each
     * album's cover is its newest image. A null context gives an empty list.
     */
    public List<ImageAlbumBean> getFolders() {
        List<ImageAlbumBean> albums = new ArrayList<ImageAlbumBean>();
        if (mContext == null)
            return albums;
        Cursor c = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
                        MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (c == null)
            return albums;
        Map<String, ImageAlbumBean> buckets = new HashMap<String, ImageAlbumBean>();
        while (c.moveToNext()) {
            ImageBean image = new ImageBean();
            image.path = c.getString(0);
            image.size = c.getLong(1);
            String bucketId = c.getString(2);
            // A null bucket id is a valid HashMap key, so all images without one share a single
            // album.
            ImageAlbumBean album = buckets.get(bucketId);
            if (album == null) {
                // Made at the bucket's first row, its newest image, whose path becomes the cover;
                // e.g. rows A(b1), B(b2), C(b1) give albums b1 [A, C] and b2 [B].
                album = new ImageAlbumBean(c.getString(3), 0, new ArrayList<ImageBean>(), image.path);
                buckets.put(bucketId, album);
                albums.add(album);
            }
            album.sets.add(image);
            // Starts at 0 and rises with each added image, so it stays equal to sets.size().
            album.count++;
        }
        c.close();
        return albums;
    }
}
