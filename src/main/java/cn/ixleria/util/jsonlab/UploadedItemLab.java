/*
 * Holds the uploaded items of the signed-in user, loaded from a JSON file named by the user's
 * unique id plus ".json". The items are shared through one static instance that get() rebuilds
 * whenever the current user id changes. Items added with addUploadedItem stay in memory until
 * saveUploadedItems writes the full list through UploadedItemJSONSerializer. A load failure starts
 * the user with an empty list.
 */
package cn.ixleria.util.jsonlab;

import android.content.Context;
import android.util.Log;

import cn.ixleria.bean.UploadedItem;
import cn.ixleria.util.CommonUtils;
import cn.ixleria.util.json.UploadedItemJSONSerializer;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：读取上传项集合的json文件、保存上传项信息到json文件
 * 备注：每个用户有自己的json文件
 */
public class UploadedItemLab {

    private static UploadedItemLab sUploadedItemLab;

    private Context mContext;
    private String mUsername;
    private UploadedItemJSONSerializer mSerializer;

    private List<UploadedItem> uploadedItems;


    /**
     * Private, so get() is the only way to build an instance and the per-user check in get()
     * always applies.
     */
    private UploadedItemLab(Context c) {
        String username= CommonUtils.getUserUniqueId(c);
        // Kept so get() can compare it with the current id and tell whether this instance belongs
        // to the signed-in user.
        mUsername = username;
        mContext = c;
        //根据文件名从指定的目录下读取json文件，并且解析json数据
        mSerializer = new UploadedItemJSONSerializer(c,username+".json");
        try {
            uploadedItems = mSerializer.loadUploadedItems();
        } catch (Exception e) {
            uploadedItems = new ArrayList<UploadedItem>();
            e.printStackTrace();
        }

    }

    /**
     * Creates one shared instance on first use, built on the application context, and again when
     * another user is signed in, so each user reads and saves their own file.
     */
    public static UploadedItemLab get(Context c) {
        // If user A's instance exists and B is now signed in, the ids differ and B's file is
        // loaded. Unsaved items held for A are then dropped.
        if (sUploadedItemLab == null || !sUploadedItemLab.mUsername.equals(CommonUtils.getUserUniqueId(c))) {
            sUploadedItemLab = new UploadedItemLab(c.getApplicationContext());
        }
        return sUploadedItemLab;

    }



    //添加一个上传对象
    public void addUploadedItem(UploadedItem u){
        // There is no size cap here, unlike the transmission lists, which keep only ten.
        uploadedItems.add(u);
    }



    //保存上传项,返回true或false
    public boolean saveUploadedItems() {
        // Writes the whole list each time; on failure it logs and returns false, and the in-memory
        // list is kept.
        try {
            mSerializer.saveUploadedItems(uploadedItems);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("uploadedItems", e.toString());
            return false;
        }
    }

    //获取上传项
    public List<UploadedItem> getUploadedItems(){
        return uploadedItems;
    }

}
