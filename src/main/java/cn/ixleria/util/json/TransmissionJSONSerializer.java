/*
 * Keeps a list of TransmissionItem objects as one JSON array in a file in the app's private
 * storage. loadArray and saveArray do the file I/O. They are package-visible so
 * UploadedItemJSONSerializer can reuse them for its own item type. The typed load and save methods
 * only convert between items and JSON objects, and each save rewrites the whole file.
 */
package cn.ixleria.util.json;

import android.content.Context;

import cn.ixleria.bean.TransmissionItem;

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
 * 传输项的json文件读写。文件在应用私有目录下，fileName不能含路径分隔符
 */
public class TransmissionJSONSerializer {

    private Context mContext;
    private String mFilename;

    public TransmissionJSONSerializer(Context c, String f) {
        mContext = c;
        mFilename = f;
    }

    /**
     * Items in file order. A missing file gives an empty list, and an item that does not parse is
     * skipped.
     */
    public List<TransmissionItem> loadTransmissionItems() throws IOException, JSONException {
        List<TransmissionItem> transmissionItems = new ArrayList<TransmissionItem>();
        JSONArray array = loadArray();
        // Only errors from a single item are caught here; a file whose content is not a JSON array
        // still throws from loadArray.
        for (int i = 0; i < array.length(); i++) {
            try {
                transmissionItems.add(new TransmissionItem(array.getJSONObject(i)));
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return transmissionItems;
    }

    /**
     * Overwrites the file with a JSON array of the items, in list order.
     */
    public void saveTransmissionItems(List<TransmissionItem> transmissionItems) throws JSONException, IOException {
        JSONArray array = new JSONArray();
        for (TransmissionItem t : transmissionItems)
            array.put(t.toJSON());
        saveArray(array);
    }

    /**
     * 读取文件中的json数组，文件不存在时为空数组
     */
    JSONArray loadArray() throws IOException, JSONException {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(mContext.openFileInput(mFilename), "UTF-8"));
            StringBuilder jsonString = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without their breaks; JSON strings cannot hold raw line breaks,
                // so only whitespace between tokens is lost.
                jsonString.append(line);
            }
            return new JSONArray(jsonString.toString());
        } catch (FileNotFoundException e) {
            // 第一次使用时文件不存在
            return new JSONArray();
        } finally {
            // Closing in finally covers a JSONException from parsing too; reader is still null
            // when the file was not found.
            if (reader != null)
                reader.close();
        }
    }

    void saveArray(JSONArray array) throws IOException {
        Writer writer = null;
        try {
            // MODE_PRIVATE truncates the file, so the written array replaces the old content.
            writer = new OutputStreamWriter(mContext.openFileOutput(mFilename, Context.MODE_PRIVATE), "UTF-8");
            writer.write(array.toString());
        } finally {
            if (writer != null)
                writer.close();
        }
    }

    /**
     * 删除json文件
     */
    public boolean deleteJsonFile() {
        // False when nothing was deleted, including when the file does not exist.
        return mContext.deleteFile(mFilename);
    }
}
