/*
 * Lists the media library's document files of the eight MIME types in MIME_TYPES as DocumentBean
 * items, newest modified first. newInstance only stores the context. getDocumentFile runs one
 * query on the external files table and maps each row to a bean.
 */
package cn.ixleria.util.findFile;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import cn.ixleria.bean.DocumentBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 从媒体库读取文档(pdf/txt/doc/docx/xls/xlsx/ppt/pptx)
 */
public class DocumentHelper {
    /**
     * The types DocumentSelectAdapter shows an icon for. Only these are listed, so mimeType is
     * never null.
     */
    private static final String[] MIME_TYPES = {"application/pdf", "text/plain",
            "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation"};

    private Context mContext;

    private DocumentHelper(Context context) {
        mContext = context;
    }

    public static DocumentHelper newInstance(Context context) {
        return new DocumentHelper(context);
    }

    /**
     * Newest first. A null context gives an empty list.
     */
    public List<DocumentBean> getDocumentFile() {
        List<DocumentBean> documents = new ArrayList<DocumentBean>();
        if (mContext == null)
            return documents;
        Cursor c = mContext.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MIME_TYPE,
                        MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.TITLE},
                MediaStore.Files.FileColumns.MIME_TYPE + " in (?,?,?,?,?,?,?,?)", MIME_TYPES,
                MediaStore.Files.FileColumns.DATE_MODIFIED + " desc");
        // A null cursor also gives an empty list.
        if (c == null)
            return documents;
        while (c.moveToNext()) {
            // Indices follow the projection order: path, MIME type, size, title; false is passed
            // for every row.
            documents.add(new DocumentBean(c.getString(0), c.getString(1), c.getLong(2), c.getString(3), false));
        }
        c.close();
        return documents;
    }
}
