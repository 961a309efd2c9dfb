/*
 * Holds a set of class-name strings read from and written to a JSON object under the "classNames"
 * key; ViewFilterConfig uses fromJson and toJson for its "doNotFilter" entry, which is why toJson
 * is package-private.
 */
package app.assist.config.filter;

import app.ui.tracking.JsonUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassNameFilter {
    public final Set<String> classNames;

    public ClassNameFilter(Set<String> classNames) {
        this.classNames = classNames;
    }

    public static ClassNameFilter fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Set<String> classNames;
        try {
            classNames = JsonUtils.getStringSet(jsonObject, "classNames", true);
        } catch (JSONException e) {
            classNames = null;
        }
        // A null input object gives a null filter, but a missing or unreadable "classNames" value
        // gives a filter with an empty set, so callers can iterate without a null check.
        if (classNames == null) {
            classNames = new HashSet<>();
        }
        return new ClassNameFilter(classNames);
    }

    static JSONObject toJson(ClassNameFilter classNameFilter) throws JSONException {
        if (classNameFilter == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        JSONArray jsonArray = JsonUtils.toJsonArray(classNameFilter.classNames);
        json.put("classNames", jsonArray);
        return json;
    }
}
