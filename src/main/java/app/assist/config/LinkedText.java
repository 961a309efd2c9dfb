/*
 * Holds a link with its URL, name, optional text and text-to-speech flag. tooltip and caption are
 * public and can be set after parsing.
 */
package app.assist.config;

import app.ui.tracking.JsonUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkedText {
    public final String url, name, text;
    public final boolean ttsEnabled;
    public String tooltip, caption;

    public LinkedText(String url, String name, String text, boolean ttsEnabled) {
        this.url  = url;
        this.name = name;
        this.text = text;
        this.ttsEnabled = ttsEnabled;
    }

    public static LinkedText fromJson(JSONObject json) throws JSONException {
        // A missing key yields the sentinel default, and a JSON null yields the string "null" from
        // optString. Both become a null url. "name" is required, and getString throws if it is
        // absent.
        String url = json.optString("url", "URL_NOT_AVAILABLE");
        if ("null".equals(url) || "URL_NOT_AVAILABLE".equals(url)) {
            url = null;
        }
        String name = json.getString("name");
        String text = JsonUtils.getOptionalString(json, "text");
        boolean ttsEnabled = json.optBoolean("isTTSEnabled", false);

        return new LinkedText(url, name, text, ttsEnabled);
    }

    public void setTooltip(String tip) {
        this.tooltip = tip;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
