/*
 * Holds a base URL and a set of content strings, which fromJson parses and merge combines across
 * several entries. The constructor keeps the set it is given rather than a copy, so changes a
 * caller later makes to that set show through content.
 */
package app.assist.config;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.tracking.JsonUtils;

public class ContentUrls {
    public final String baseUrl;
    public final Set<String> content;

    public ContentUrls(String baseUrl, Set<String> content) {
        this.baseUrl = baseUrl;
        this.content = content;
    }

    /**
     * Returns the union of every entry's content, with baseUrl taken from the last entry. A null
     * or empty list gives null, and an entry with null content makes addAll throw
     * NullPointerException.
     */
    public static ContentUrls merge(List<ContentUrls> webContents) {
        if (webContents == null || webContents.isEmpty()) return null;
        // A HashSet drops duplicates, so content ["a","b"] and ["b","c"] merge to {"a","b","c"},
        // in no fixed order.
        Set<String> content = new HashSet<>();
        String baseUrl = null;
        for (ContentUrls webContent : webContents) {
            // Overwritten on every pass, so a null baseUrl in the last entry wins over earlier
            // non-null ones.
            baseUrl = webContent.baseUrl;
            content.addAll(webContent.content);
        }
        return new ContentUrls(baseUrl, content);
    }

    /**
     * "baseUrl" is required, so getString throws JSONException when it is absent.
     */
    public static ContentUrls fromJson(JSONObject obj) throws JSONException {
        if (obj == null) return null;
        String baseUrl = obj.getString("baseUrl");
        Set<String> content = JsonUtils.getStringSet(obj, "content", false);
        return new ContentUrls(baseUrl, content);
    }

}
