package cn.ixleria.bean;

import java.util.List;

/**
 * One photo album (a folder of images). count is the number of images in sets, and thumbnail is
 * the path of the cover image.
 */
public class ImageAlbumBean {

    public String folderName;   // 相册名
    public int count;           // 图片数量
    public List<ImageBean> sets;
    public String thumbnail;    // 封面图片路径

    public ImageAlbumBean(String folderName, int count, List<ImageBean> sets, String thumbnail) {
        this.folderName = folderName;
        this.count = count;
        this.sets = sets;
        this.thumbnail = thumbnail;
    }

}
