/*
 * Pairs a UUID with a URL and converts the pair to and from a JSONObject under the keys "id" and
 * "url".
 */
package cn.ixleria.bean;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadedItem {

    private static final String JSON_ID = "id";
    private static final String JSON_URL = "url";

    private UUID id;
    private String url;

    public UUID getId() {
        return id;
    }

    /**
     * A new item gets a random id, and its URL stays null until setUrl is called.
     */
    public UploadedItem() {
        id = UUID.randomUUID();
    }

    /**
     * Throws JSONException if either key is missing, and IllegalArgumentException if the id is not
     * a valid UUID string.
     */
    public UploadedItem(JSONObject json) throws JSONException {
        id = UUID.fromString(json.getString(JSON_ID));
        url = json.getString(JSON_URL);
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject jobject = new JSONObject();
        jobject.put(JSON_ID, id.toString());
        // org.json's put drops a key whose value is null, so an item written before setUrl has no
        // "url" key and cannot be read back through the JSON constructor.
        jobject.put(JSON_URL, url);
        return jobject;
    }

    public String getUrl() {
        return url;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
