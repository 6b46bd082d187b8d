/*
 * Records one file transfer for display or hand-off: an id, a progress type, an icon string, the
 * file name, a speed string, an int progress and a location. Its three constructors fill more
 * fields step by step, and any int left unset stays 0. It is Serializable, so instances can be
 * passed whole where serialized objects are expected.
 */
package cn.ixleria.bean;

import java.io.Serializable;

public class FileTransProgress implements Serializable {

    private int id;
    private int progressType;
    private String fileIconRes;
    private String fileName;
    /**
     * The speed is kept as a string, so it is neither computed nor parsed here.
     */
    private String transSpeed;
    /**
     * No range is enforced; the constructors and the setter store any int, including negative
     * ones.
     */
    private int transProgress;
    /**
     * None of the constructors sets this field, so it reads 0 until setFileLocation is called.
     */
    private int fileLocation;

    /**
     * Shortest form: id, progressType and fileLocation all stay 0.
     */
    public FileTransProgress(String fileIconRes, String fileName, String transSpeed, int transProgress) {
        this.fileIconRes = fileIconRes;
        this.fileName = fileName;
        this.transSpeed = transSpeed;
        this.transProgress = transProgress;
    }

    /**
     * Adds the progress type but leaves id and fileLocation at 0.
     */
    public FileTransProgress(int progressType, String fileIconRes, String fileName, String transSpeed, int transProgress) {
        this.progressType = progressType;
        this.fileIconRes = fileIconRes;
        this.fileName = fileName;
        this.transSpeed = transSpeed;
        this.transProgress = transProgress;
    }

    /**
     * Sets every field except fileLocation.
     */
    public FileTransProgress(int id, int progressType, String fileIconRes, String fileName, String transSpeed, int transProgress) {
        this.id = id;
        this.progressType = progressType;
        this.fileIconRes = fileIconRes;
        this.fileName = fileName;
        this.transSpeed = transSpeed;
        this.transProgress = transProgress;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProgressType() {
        return progressType;
    }

    public void setProgressType(int progressType) {
        this.progressType = progressType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getTransProgress() {
        return transProgress;
    }

    public void setTransProgress(int transProgress) {
        this.transProgress = transProgress;
    }

    public String getFileIconRes() {
        return fileIconRes;
    }

    public void setFileIconRes(String fileIconRes) {
        this.fileIconRes = fileIconRes;
    }

    public String getTransSpeed() {
        return transSpeed;
    }

    public void setTransSpeed(String transSpeed) {
        this.transSpeed = transSpeed;
    }

    public int getFileLocation() {
        return fileLocation;
    }

    public void setFileLocation(int fileLocation) {
        this.fileLocation = fileLocation;
    }
}
