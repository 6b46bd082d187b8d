/*
 * Bundles one SplitFileInfo with four strings (bucket, key, token and date, each named OfJinShan)
 * as one Serializable object. Each string is stored and returned exactly as set, with no parsing.
 */
package cn.ixleria.bean;

import java.io.Serializable;

public class SplitFileInfoForDownload implements Serializable {
    private SplitFileInfo splitFile;
    private String bucketOfJinShan;
    private String keyOfJinShan;
    /**
     * This field is not transient, so the token is written out along with the rest when the object
     * is serialized.
     */
    private String tokenOfJinShan;
    /**
     * The date is kept as a string, so no format is checked.
     */
    private String dateOfJinShan;

    public SplitFileInfo getSplitFile() {
        return splitFile;
    }

    /**
     * Stores the reference as given, so changes made to that SplitFileInfo later are seen through
     * this object.
     */
    public void setSplitFile(SplitFileInfo splitFile) {
        this.splitFile = splitFile;
    }

    public String getBucketOfJinShan() {
        return bucketOfJinShan;
    }

    public void setBucketOfJinShan(String bucketOfJinShan) {
        this.bucketOfJinShan = bucketOfJinShan;
    }
    public String getKeyOfJinShan() {
        return keyOfJinShan;
    }

    public void setKeyOfJinShan(String keyOfJinShan) {
        this.keyOfJinShan = keyOfJinShan;
    }

    public String getTokenOfJinShan() {
        return tokenOfJinShan;
    }

    public void setTokenOfJinShan(String tokenOfJinShan) {
        this.tokenOfJinShan = tokenOfJinShan;
    }

    public String getDateOfJinShan() {
        return dateOfJinShan;
    }

    public void setDateOfJinShan(String dateOfJinShan) {
        this.dateOfJinShan = dateOfJinShan;
    }
}
