/*
 * Plain mutable record of one item in a file tree: an id, name, size, type, thumbnail name, upload
 * time, a root flag and a parent id. Each field has a getter and setter that pass values through
 * with no checks.
 */
package cn.ixleria.bean;

public class FileSystemItem {

    private int id;

    private String itemName;

    /**
     * The size is a double, and no unit is fixed by this class.
     */
    private double fileSize;

    private String itemType;

    private String itemThumbnailName;

    /**
     * The time is kept as a string, so no format or time zone is parsed or checked here.
     */
    private String uploadedTime;

    /**
     * An int rather than a boolean; the accessors accept and return any value unchanged.
     */
    private int isRoot;

    /**
     * Holds another item's id as a plain int that defaults to 0; nothing here checks that such an
     * item exists.
     */
    private int fatherId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public double getFileSize() {
        return fileSize;
    }

    public void setFileSize(double fileSize) {
        this.fileSize = fileSize;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getItemThumbnailName() {
        return itemThumbnailName;
    }

    public void setItemThumbnailName(String itemThumbnailName) {
        this.itemThumbnailName = itemThumbnailName;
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
}
