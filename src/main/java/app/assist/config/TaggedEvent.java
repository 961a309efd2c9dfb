/*
 * Parses one tagged-event JSON object by reading four string keys. optString makes absent keys
 * empty strings, and a null input yields null.
 */
package app.assist.config;

import org.json.JSONObject;

public class TaggedEvent {
    TaggedEvent (String identifier, String type, String condition, String value) {

    }

    public static TaggedEvent fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        String identifier = json.optString("identifier");
        String condition = json.optString("condition");
        String type = json.optString("type");
        String value = json.optString("value");
        return new TaggedEvent(identifier, type, condition, value);
    }

}
