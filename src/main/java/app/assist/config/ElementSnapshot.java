/*
 * Captures a web element's tag name, its index, and per-key maps of attributes, inner HTML, inner
 * text and values, all read from JSON. Each getter returns null for a null or empty key, or when
 * its map is null or empty, so callers can query any key without checking the maps first.
 */
package app.assist.config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.tracking.JsonUtils;

public class ElementSnapshot {
    public final String tagName;
    /**
     * Each outer key maps to the string map built from the JSON object under that key in
     * "attributes"; when "attributes" is absent, fromJson stores an empty map, not null.
     */
    public final Map<String, Map<String, String>> attributes;
    public final Map<String, String> innerHtml;
    public final Map<String, String> innerText;
    public final Map<String, String> values;

    private static final String[] TAG_KEYS = {"tagName"};
    /**
     * -1 when the JSON has no "index".
     */
    public final int index;

    public ElementSnapshot(String tagName, Map<String, Map<String, String>> attributes, boolean activeElement,
                           Map<String, String> innerHtml, Map<String, String> innerText,
                           Map<String, String> values, String url, int index) {
        this.tagName = tagName;
        this.attributes = attributes;
        this.innerHtml = innerHtml;
        this.innerText = innerText;
        this.values = values;
        this.index = index;
    }

    public static ElementSnapshot fromJson(JSONObject json) throws JSONException {
        // tagName is the only required key; when it is missing, parsing throws before anything
        // else is read.
        JsonUtils.requireKeys(json, TAG_KEYS);
        String tagName = json.getString("tagName");

        JSONObject attributesJson = json.optJSONObject("attributes");
        Map<String, Map<String, String>> attributes = new HashMap<>();
        if (attributesJson != null) {
            Iterator<String> keys = attributesJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getJSONObject throws when any value under "attributes" is not an object, which
                // fails the whole parse.
                attributes.put(key, JsonUtils.toStringMap(attributesJson.getJSONObject(key)));
            }
        }

        boolean activeElement = json.optBoolean("activeElement", false);
        // A missing key hands null to JsonUtils.toStringMap; whatever that returns, the has*
        // methods below treat null and empty maps alike.
        Map<String, String> innerHtml = JsonUtils.toStringMap(json.optJSONObject("innerHtml"));
        Map<String, String> innerText = JsonUtils.toStringMap(json.optJSONObject("innerText"));
        // The JSON key is "value" (singular), but it fills the values map.
        Map<String, String> values = JsonUtils.toStringMap(json.optJSONObject("value"));
        String url = json.optString("url");

        int index = json.optInt("index", -1);
        return new ElementSnapshot(tagName, attributes, activeElement, innerHtml, innerText, values, url, index);
    }

    public Map<String, String> getAttribute(String key) {
        // For example, getAttribute("") returns null even if the map holds an entry under "".
        if (!hasAttributes() || key == null || key.isEmpty()) return null;
        return attributes.get(key);
    }

    public boolean hasAttributes() {
        return attributes != null && !attributes.isEmpty();
    }

    public String getInnerHtml(String key) {
        if (!hasInnerHtml() || key == null || key.isEmpty()) return null;
        return innerHtml.get(key);
    }

    public boolean hasInnerHtml() {
        return innerHtml != null && !innerHtml.isEmpty();
    }

    public String getInnerText(String key) {
        if (!hasInnerText() || key == null || key.isEmpty()) return null;
        return innerText.get(key);
    }

    public boolean hasInnerText() {
        return innerText != null && !innerText.isEmpty();
    }

    public String getValue(String key) {
        if (!hasValues() || key == null || key.isEmpty()) return null;
        return values.get(key);
    }

    public boolean hasValues() {
        return values != null && !values.isEmpty();
    }
}
