package cn.ixleria.bean;

/**
 * One image on the device. size is in bytes, and isChecked holds the picker's selection.
 */
public class ImageBean {

    public String path;         // 图片路径
    public long size;           // 文件大小
    public boolean isChecked;

}
