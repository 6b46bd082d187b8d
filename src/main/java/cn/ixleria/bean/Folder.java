/*
 * Plain data record for one folder row, holding its id, name, creation time, root flag and parent
 * id, with a getter and setter for each field and no checks on the values.
 */
package cn.ixleria.bean;

/**
 * A folder row. A folder at the root has isRoot 1 and fatherId -111.
 */
public class Folder {

    private int id;

    private String folderName;

    private String createdTime;

    private int isRoot;

    /**
     * MainActivity reads this through getFatherId to move the file view up one level.
     */
    private int fatherId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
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
