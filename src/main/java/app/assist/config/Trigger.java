/*
 * Parses from JSON when an item should fire: a type string, a delay for "delay" triggers, and an
 * event string map for "event" triggers. The query methods compare the type, or the event's
 * "value" entry, against fixed strings.
 */
package app.assist.config;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.tracking.JsonUtils;

public class Trigger {
    public String type;
    public String delay;
    public Map<String, String> event;

    public Trigger(String type, String delay, Map<String, String> event) {
        this.type = type;
        this.delay = delay;
        this.event = event;
    }

    public static Trigger fromJson(JSONObject json) throws JSONException {
        if (json == null) return null;
        // A missing type becomes an empty string, so neither branch below runs and both delay and
        // event stay null.
        String type = json.optString("type");
        String delay = null;
        if (type.equals("delay")) {
            String delayString = json.optString("delay");
            // An empty delay string leaves delay null.
            if (!delayString.isEmpty()) delay = delayString;
        }
        Map<String, String> event = null;
        if (type.equals("event")) {
            // getJSONObject throws when an event trigger has no "event" object; an empty object
            // gives a trigger whose event is null.
            JSONObject eventJson = json.getJSONObject("event");
            if (eventJson == null || eventJson.length() == 0) return new Trigger(type, delay, null);
            event = JsonUtils.toStringMap(eventJson);
        }
        return new Trigger(type, delay, event);
    }

    /**
     * Returns -1 when delay is null or not a whole number: "1500" gives 1500, but "1.5s" gives -1.
     */
    public long getDelayMillis() {
        long val = -1;
        try {
            val = Long.parseLong(delay);
        } catch (NumberFormatException e) {
            // Ignore
        }
        return val;
    }

    public boolean isDelay() {
        return "delay".equals(type);
    }

    /**
     * This check and isShowAui both read the event map's "value" entry, so a null or empty event
     * gives false.
     */
    public boolean isOptIn() {
        if (event == null || event.isEmpty()) return false;
        String value = event.get("value");
        return "optIn".equals(value);
    }

    public boolean isShowAui() {
        if (event == null || event.isEmpty()) return false;
        String value = event.get("value");
        return "showAUI".equals(value);
    }

    public boolean isDelayOrInstant() {
        return "delay".equals(type) || "instant".equals(type);
    }
}
