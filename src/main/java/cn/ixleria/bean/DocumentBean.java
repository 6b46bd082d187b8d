/*
 * Holds one document entry in public fields: path, MIME type, size, title and a checked flag, all
 * set by the one constructor and open to direct change afterwards.
 */
package cn.ixleria.bean;

public class DocumentBean{
    /// url = file path
    public String filePath;
    public String mimeType;
    public long size;
    public String title;
    /**
     * Starts as the value passed in; nothing in this class changes it later.
     */
    public boolean isChecked;

    public DocumentBean(String filePath, String mimeType, long size,
                        String title, boolean isChecked) {
        this.filePath = filePath;
        this.mimeType = mimeType;
        this.size = size;
        this.title = title;
        this.isChecked = isChecked;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, for logging.
        return "VedioBean [filePath=" + filePath + ", mimeType=" + mimeType
                + ", size=" + size + ", title=" + title + ", isChecked="
                + isChecked + "]";
    }

}
