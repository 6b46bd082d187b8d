/*
 * Describes one transferred file and converts it to and from a JSONObject under six fixed keys. A
 * new item gets a random UUID, and the other fields are filled through setters. toJSON writes the
 * fields under these keys, and the JSON constructor reads the same keys back, so a saved item can
 * be rebuilt with the same id.
 */
package cn.ixleria.bean;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TransmissionItem {

    /**
     * Both toJSON and the JSON constructor use these keys, so renaming one changes the stored
     * format and makes older saved JSON unreadable.
     */
    private static final String JSON_ID = "id";
    private static final String JSON_FILENAME = "filename";
    private static final String JSON_FILESIZE = "filesize";
    private static final String JSON_FILETYPE = "filetype";
    private static final String JSON_FILETHUMBNAILURL = "filethumbnailurl";
    private static final String JSON_UPLOADEDTIME = "uploadedtime";

    private UUID mId;
    // 文件名
    private String mFileName;
    // 文件大小
    private double mFileSize;
    // 文件类型
    private String mFileType;
    // 文件缩略图->通过 url 获取
    private String mFileThumbnailUrl;
    // 文件上传时间
    private String mUploadedTime;

    public TransmissionItem() {
        // Each item made this way gets its own random id; the other fields stay null or 0 until
        // set.
        mId = UUID.randomUUID();
    }

    public TransmissionItem(JSONObject json) throws JSONException {
        // Fails with JSONException if any key is missing, and with IllegalArgumentException if the
        // id is not a valid UUID string.
        mId = UUID.fromString(json.getString(JSON_ID));
        mFileName = json.getString(JSON_FILENAME);
        // getDouble accepts a JSON number or a numeric string, for example "12.5".
        mFileSize = json.getDouble(JSON_FILESIZE);
        mFileType = json.getString(JSON_FILETYPE);
        mFileThumbnailUrl = json.getString(JSON_FILETHUMBNAILURL);
        mUploadedTime = json.getString(JSON_UPLOADEDTIME);
    }

    /**
     * org.json's put drops a key whose value is null, so an item with, say, no file name is
     * written without "filename", and the JSON constructor then throws when reading it back.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(JSON_ID, mId.toString());
        json.put(JSON_FILENAME, mFileName);
        json.put(JSON_FILESIZE, mFileSize);
        json.put(JSON_FILETYPE, mFileType);
        json.put(JSON_FILETHUMBNAILURL, mFileThumbnailUrl);
        json.put(JSON_UPLOADEDTIME, mUploadedTime);
        return json;
    }

    public UUID getId() {
        return mId;
    }

    public String getFileName() {
        return mFileName;
    }

    public double getFileSize() {
        return mFileSize;
    }

    public String getFileType() {
        return mFileType;
    }

    public String getFileThumbnailUrl() {
        return mFileThumbnailUrl;
    }

    public String getUploadedTime() {
        return mUploadedTime;
    }

    /**
     * Replaces the item's identity, which is what toJSON writes under "id".
     */
    public void setId(UUID id) {
        this.mId = id;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public void setFileSize(double fileSize) {
        this.mFileSize = fileSize;
    }

    public void setFileType(String fileType) {
        this.mFileType = fileType;
    }

    public void setFileThumbnailUrl(String fileThumbnailUrl) {
        this.mFileThumbnailUrl = fileThumbnailUrl;
    }

    public void setUploadedTime(String uploadedTime) {
        this.mUploadedTime = uploadedTime;
    }
}
