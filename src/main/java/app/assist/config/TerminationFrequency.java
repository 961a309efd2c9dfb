/*
 * Holds two counts read from JSON, nSession and nDismissedByUser, as sessionCount and
 * dismissedCount; a null object gives null.
 */
package app.assist.config;

import org.json.JSONObject;

public class TerminationFrequency {
    public final int sessionCount;
    public final int dismissedCount;

    public TerminationFrequency(int sessionCount, int dismissedCount) {
        this.sessionCount = sessionCount;
        this.dismissedCount = dismissedCount;
    }

    public static TerminationFrequency fromJson(JSONObject json) {
        if (json == null) return null;
        // Each missing key becomes -1: {"nSession":3} gives sessionCount 3 and dismissedCount -1.
        int sessionCount = json.optInt("nSession", -1);
        int dismissedCount = json.optInt("nDismissedByUser", -1);
        return new TerminationFrequency(sessionCount, dismissedCount);
    }
}
