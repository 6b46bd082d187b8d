/*
 * Serializable data record describing one whole file: its id, name, byte size, hash, type,
 * thumbnail name, upload time, place in the folder tree and a local path. Every field has a plain
 * getter and setter; only the size setter converts its argument.
 */
package cn.ixleria.bean;

import java.io.Serializable;

/**
 * The metadata of a whole file, before it is split into blocks. The size is held in bytes as a
 * long; the setter takes a double because the database and FileSystemItem hold it as one.
 */
public class OriginalFile implements Serializable {

    private int id;

    private String fileName;

    private long fileSize;

    private String fileHash;

    private String fileType;

    private String fileThumbnailName;

    private String uploadedTime;

    /**
     * Same root convention as Folder: isRoot and fatherId place the file in the folder tree.
     */
    private int isRoot;

    private int fatherId;

    /**
     * The field is not transient, so Java serialization still writes it.
     */
    private String localUrl;    // 本地路径，不存入数据库

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * The cast truncates toward zero, so 1023.9 is stored as 1023; NaN becomes 0, and values
     * beyond the long range clamp to Long.MIN_VALUE or Long.MAX_VALUE.
     */
    public void setFileSize(double fileSize) {
        this.fileSize = (long) fileSize;
    }

    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileThumbnailName() {
        return fileThumbnailName;
    }

    public void setFileThumbnailName(String fileThumbnailName) {
        this.fileThumbnailName = fileThumbnailName;
    }

    public String getUploadedTime() {
        return uploadedTime;
    }

    public void setUploadedTime(String uploadedTime) {
        this.uploadedTime = uploadedTime;
    }

    public int getIsRoot() {
        return isRoot;
    }

    public void setIsRoot(int isRoot) {
        this.isRoot = isRoot;
    }

    public int getFatherId() {
        return fatherId;
    }

    public void setFatherId(int fatherId) {
        this.fatherId = fatherId;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }
}
