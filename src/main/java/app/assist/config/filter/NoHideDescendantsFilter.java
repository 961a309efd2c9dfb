/*
 * Follows the same parse-and-write pattern as ClassNameFilter for the "filterByNoHideDescendants"
 * entry of ViewFilterConfig, but the constructor is private, so instances come only from fromJson.
 */
package app.assist.config.filter;

import app.ui.tracking.JsonUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoHideDescendantsFilter {
    public final Set<String> classNames;

    private NoHideDescendantsFilter(Set<String> classNames) {
        this.classNames = classNames;
    }

    public static NoHideDescendantsFilter fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Set<String> classNames;
        try {
            classNames = JsonUtils.getStringSet(jsonObject, "classNames", true);
        } catch (JSONException e) {
            classNames = null;
        }
        // A JSONException or an absent key falls back to an empty set; only a null input object
        // yields null.
        if (classNames == null) {
            classNames = new HashSet<>();
        }
        return new NoHideDescendantsFilter(classNames);
    }

    /**
     * Writes the set back under "classNames"; a null filter gives null, which ViewFilterConfig's
     * putOpt then leaves out.
     */
    static JSONObject toJson(NoHideDescendantsFilter filter) throws JSONException {
        if (filter == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = JsonUtils.toJsonArray(filter.classNames);
        jsonObject.put("classNames", jsonArray);
        return jsonObject;
    }
}
