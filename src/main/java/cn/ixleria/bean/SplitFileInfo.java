/*
 * Describes one block of a file that was split into blocks. It holds the owning OriginalFile,
 * upload time, block count, block size, block name, the target cloud and a URL, each behind a
 * getter and setter with no checks.
 */
package cn.ixleria.bean;

import java.io.Serializable;

public class SplitFileInfo implements Serializable {
    private OriginalFile originalFile;  // 所属文件
    private String uploadedTime;
    private int blockNum;         // 文件所划分块的总数量
    /**
     * The size is a double, and no unit is fixed here.
     */
    private double blockSize;
    private String blockName;
    private String whichCloud;    // 存储到哪个云空间
    /**
     * The block's location string; its form is not checked.
     */
    private String url;

    public OriginalFile getOriginalFile() {
        return originalFile;
    }

    /**
     * Stores the reference as given, so several blocks can point at one shared OriginalFile
     * object.
     */
    public void setOriginalFile(OriginalFile originalFile) {
        this.originalFile = originalFile;
    }

    public int getBlockNum() {
        return blockNum;
    }

    public void setBlockNum(int blockNum) {
        this.blockNum = blockNum;
    }

    public double getBlockSize() {
        return blockSize;
    }

    public void setBlockSize(double blockSize) {
        this.blockSize = blockSize;
    }

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    public String getUploadedTime() {
        return uploadedTime;
    }

    public void setUploadedTime(String uploadedTime) {
        this.uploadedTime = uploadedTime;
    }

    public String getWhichCloud() {
        return whichCloud;
    }

    public void setWhichCloud(String whichCloud) {
        this.whichCloud = whichCloud;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
