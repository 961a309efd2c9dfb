/*
 * Holds one link from a project config to another by target id, with an optional name and
 * description. ConfigPayload.findPath follows these target ids to collect connected configs.
 */
package app.assist.config;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.KeyNames;

public class ConfigLink {
    public String name;
    public final String targetId;
    public String description;

    public ConfigLink(String name, String targetId, String description) {
        this.name = name;
        this.targetId = targetId;
        this.description = description;
    }

    public static ConfigLink fromJson(JSONObject json) throws JSONException {
        if (json == null) return null;

        String name = json.optString(KeyNames.PROJECT_LINK_NAME);
        // The target id is the only required key, and getString throws when it is absent; name and
        // description fall back to optString's empty string.
        String targetId = json.getString(KeyNames.PROJECT_LINK_TARGET_ID);
        String description = json.optString(KeyNames.PROJECT_LINK_DESCRIPTION);

        return new ConfigLink(name, targetId, description);
    }
}
