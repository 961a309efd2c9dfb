/*
 * Wraps a session scope type read from JSON. A null object gives null, and a missing "type"
 * becomes "EVERY_SESSION".
 */
package app.assist.config;

import org.json.JSONObject;

public class SessionScope {
    public final String type;

    private SessionScope(String type) {
        this.type = type;
    }

    public static SessionScope fromJson(JSONObject json) {
        if (json == null) return null;
        String type = json.optString("type", "EVERY_SESSION");
        return new SessionScope(type);
    }
}
