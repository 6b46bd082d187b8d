/*
 * Keeps one user's download transmission items as an in-memory list. The list is loaded from a
 * JSON file named by the user's unique id plus "DownloadTransmission.json", through
 * TransmissionJSONSerializer. Callers add or remove items, and nothing reaches the file until
 * saveTransmissionItems writes the whole list back. If loading throws, the list starts empty, so
 * the first save creates the file's content from scratch.
 */
package cn.ixleria.util.jsonlab;

import android.content.Context;
import android.util.Log;

import cn.ixleria.bean.TransmissionItem;
import cn.ixleria.util.CommonUtils;
import cn.ixleria.util.json.TransmissionJSONSerializer;

import java.util.ArrayList;
import java.util.List;

public class DownloadTransmissionItemLab {

    private static DownloadTransmissionItemLab sTransmissionItemLab;

    private Context mContext;
    private TransmissionJSONSerializer mSerializer;

    private List<TransmissionItem> transmissionItems;


    /**
     * Each instance reads the file afresh, so two instances for the same user hold separate lists
     * and the later save overwrites the earlier one.
     */
    public DownloadTransmissionItemLab(Context c) {
        String username= CommonUtils.getUserUniqueId(c);
        mContext = c;
        //根据文件名从指定的目录下读取json文件，并且解析json数据
        mSerializer = new TransmissionJSONSerializer(c,username+"DownloadTransmission.json");
        try {
            transmissionItems = mSerializer.loadTransmissionItems();
        } catch (Exception e) {
            transmissionItems = new ArrayList<TransmissionItem>();
            e.printStackTrace();
        }

    }



    //添加一个下载传送项
    public void addTransmissionItem(TransmissionItem t){
        transmissionItems.add(t);

        //不要超过10条
        int count=transmissionItems.size();
        if(count>10)
            transmissionItems=transmissionItems.subList(count-10, count);

    }

    //删除一个下载传送项
    public void removeTransmissionItem(TransmissionItem t){
        transmissionItems.remove(t);
    }



    //保存下载项,返回true或false
    public boolean saveTransmissionItems() {
        try {
            mSerializer.saveTransmissionItems(transmissionItems);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("transmissionItems", e.toString());
            return false;
        }
    }

    /**
     * 获取下载传送项
     * */
    public List<TransmissionItem> getTransmissionItems(){
        // Returns the live list, so changes made by the caller are what the next save writes.
        return transmissionItems;
    }

    /**
     * 删除json文件
     * */
    public void deleteTransmissionJsonFile(){
        mSerializer.deleteJsonFile();
    }
}
