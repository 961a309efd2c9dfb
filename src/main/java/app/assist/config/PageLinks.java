/*
 * Reads a pagination link object from JSON and keeps its next link; a null object gives null.
 */
package app.assist.config;

import org.json.JSONException;
import org.json.JSONObject;

public class PageLinks {
    public final String next;

    private PageLinks(String next, String prev) {
        this.next = next;
    }

    public static PageLinks fromJson(JSONObject json) throws JSONException {
        if (json == null) return null;
        // Both "next" and "prev" must be present, or getString throws.
        String next = json.getString("next");
        String prev = json.getString("prev");
        return new PageLinks(next, prev);
    }
}
