package cn.ixleria.util.json;

import android.content.Context;

import cn.ixleria.bean.UploadedItem;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传项的json文件读写。文件在应用私有目录下，fileName不能含路径分隔符
 */
public class UploadedItemJSONSerializer {

    private Context mContext;
    private String mFilename;

    public UploadedItemJSONSerializer(Context c, String f) {
        mContext = c;
        mFilename = f;
    }

    /**
     * Items in file order. A missing file gives an empty list, and an item that does not parse is
     * skipped.
     */
    public List<UploadedItem> loadUploadedItems() throws IOException, JSONException {
        List<UploadedItem> uploadedItems = new ArrayList<UploadedItem>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(mContext.openFileInput(mFilename), "UTF-8"));
            StringBuilder jsonString = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                jsonString.append(line);
            }
            JSONArray array = new JSONArray(jsonString.toString());
            for (int i = 0; i < array.length(); i++) {
                try {
                    uploadedItems.add(new UploadedItem(array.getJSONObject(i)));
                } catch (JSONException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            // 第一次使用时文件不存在
        } finally {
            if (reader != null)
                reader.close();
        }
        return uploadedItems;
    }

    /**
     * Overwrites the file with a JSON array of the items, in list order.
     */
    public void saveUploadedItems(List<UploadedItem> uploadedItems) throws JSONException, IOException {
        JSONArray array = new JSONArray();
        for (UploadedItem u : uploadedItems)
            array.put(u.toJSON());
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(mContext.openFileOutput(mFilename, Context.MODE_PRIVATE), "UTF-8");
            writer.write(array.toString());
        } finally {
            if (writer != null)
                writer.close();
        }
    }
}
