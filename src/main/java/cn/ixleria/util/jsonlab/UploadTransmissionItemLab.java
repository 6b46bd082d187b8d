/*
 * Keeps one user's upload transmission items as an in-memory list. The list is loaded from a JSON
 * file named by the user's unique id plus "UploadTransmission.json", through
 * TransmissionJSONSerializer. Callers add or remove items, then call saveTransmissionItems to
 * write the whole list back. A failed load leaves an empty list, and the JSON file is never
 * deleted from here.
 */
package cn.ixleria.util.jsonlab;

import android.content.Context;
import android.util.Log;

import cn.ixleria.bean.TransmissionItem;
import cn.ixleria.util.CommonUtils;
import cn.ixleria.util.json.TransmissionJSONSerializer;

import java.util.ArrayList;
import java.util.List;

public class UploadTransmissionItemLab {

    private static UploadTransmissionItemLab sTransmissionItemLab;

    private Context mContext;
    private TransmissionJSONSerializer mSerializer;

    private List<TransmissionItem> transmissionItems;


    /**
     * A new instance rereads the file, so unsaved changes held in another instance are not seen.
     */
    public UploadTransmissionItemLab(Context c) {
        String username= CommonUtils.getUserUniqueId(c);
        mContext = c;
        //根据文件名从指定的目录下读取json文件，并且解析json数据
        mSerializer = new TransmissionJSONSerializer(c, username + "UploadTransmission.json");
        try {
            transmissionItems = mSerializer.loadTransmissionItems();
        } catch (Exception e) {
            transmissionItems = new ArrayList<TransmissionItem>();
            e.printStackTrace();
        }

    }



    //添加一个上传传送项
    public void addTransmissionItem(TransmissionItem t){
        transmissionItems.add(t);
        //不要超过10条
        int count=transmissionItems.size();
        // Trims to the ten most recent entries: at 12 items, subList(2, 12) keeps the last ten.
        if(count>10)
            transmissionItems=transmissionItems.subList(count-10, count);
    }

    //删除一个上传传送项
    public void removeTransmissionItem(TransmissionItem t){
        // Removal goes by the equals of TransmissionItem, and an absent item leaves the list
        // unchanged.
        transmissionItems.remove(t);
    }



    //保存上传项,返回true或false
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
     * 获取上传项
     * */
    public List<TransmissionItem> getTransmissionItems(){
        // The caller gets the list itself rather than a copy, and edits to it are saved with it.
        return transmissionItems;
    }

    /**
     * 不做任何处理，上传项的json文件不在此删除
     * */
    public void deleteTransmissionJsonFile(){
    }
}
