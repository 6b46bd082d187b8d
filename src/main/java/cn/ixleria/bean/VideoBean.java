/*
 * Holds one video file entry in public fields: path, MIME type, size, thumbnail path, title and a
 * checked flag. All are set by the constructor and can be changed directly afterwards.
 */
package cn.ixleria.bean;

public class VideoBean {

    /// url = file path
    public String filePath;
    public String mimeType;
    public long size;
    public String thumbPath;    // 缩略图路径
    public String title;        // 文件名
    /**
     * Starts as the value passed in; nothing in this class changes it later.
     */
    public boolean isChecked;

    public VideoBean(String filePath, String mimeType, long size, String thumbPath,
                     String title, boolean isChecked) {
        this.filePath = filePath;
        this.mimeType = mimeType;
        this.size = size;
        this.thumbPath = thumbPath;
        this.title = title;
        this.isChecked = isChecked;
	}

	/**
	 * Lists every field, including thumbPath, in declaration order for logging.
	 */
	@Override
	public String toString() {
		return "VedioBean [filePath=" + filePath + ", mimeType=" + mimeType
				+ ", size=" + size + ", thumbPath=" + thumbPath + ", title=" + title
				+ ", isChecked=" + isChecked + "]";
	}

}
