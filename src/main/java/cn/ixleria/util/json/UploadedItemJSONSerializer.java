/*
 * Reads and writes UploadedItem lists with the file handling of TransmissionJSONSerializer: the
 * inherited loadArray and saveArray do the I/O, and a missing file loads as an empty list.
 */
package cn.ixleria.util.json;

import android.content.Context;

import cn.ixleria.bean.UploadedItem;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传项的json文件读写，文件读写同TransmissionJSONSerializer
 */
public class UploadedItemJSONSerializer extends TransmissionJSONSerializer {

    public UploadedItemJSONSerializer(Context c, String f) {
        super(c, f);
    }

    /**
     * Items in file order; an item that does not parse is skipped.
     */
    public List<UploadedItem> loadUploadedItems() throws IOException, JSONException {
        List<UploadedItem> uploadedItems = new ArrayList<UploadedItem>();
        JSONArray array = loadArray();
        for (int i = 0; i < array.length(); i++) {
            try {
                // Only a JSONException from one item is caught; any other exception from the
                // UploadedItem constructor ends the whole load.
                uploadedItems.add(new UploadedItem(array.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return uploadedItems;
    }

    public void saveUploadedItems(List<UploadedItem> uploadedItems) throws JSONException, IOException {
        JSONArray array = new JSONArray();
        for (UploadedItem u : uploadedItems)
            array.put(u.toJSON());
        // Rewrites the whole file, with the items in list order.
        saveArray(array);
    }
}
