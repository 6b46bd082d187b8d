/*
 * Holds one audio file entry in public fields: path, MIME type, size, title and a checked flag,
 * all set by the constructor and changeable directly afterwards.
 */
package cn.ixleria.bean;

public class MusicBean {

    /// url = file path
    public String filePath;
    public String mimeType;
    public long size;
    public String title;
    /**
     * Starts as the value passed in; nothing in this class changes it later.
     */
    public boolean isChecked;

    public MusicBean(String filePath, String mimeType, long size, String title,
                     boolean isChecked) {
        this.filePath = filePath;
        this.mimeType = mimeType;
        this.size = size;
        this.title = title;
        this.isChecked = isChecked;
	}

	/**
	 * Lists every field in declaration order, for logging.
	 */
	@Override
	public String toString() {
		return "VedioBean [filePath=" + filePath + ", mimeType=" + mimeType
				+ ", size=" + size + ", title=" + title + ", isChecked="
				+ isChecked + "]";
	}

}
