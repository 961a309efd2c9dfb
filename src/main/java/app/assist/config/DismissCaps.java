/*
 * Holds the display limits read from a dismiss-caps JSON object. It adds session and user-dismiss
 * counts and a completion flag to the per-app and per-flow limits inherited from ShowCaps.
 */
package app.assist.config;

import org.json.JSONObject;

public class DismissCaps extends ShowCaps {
	public final int sessionCap;
	public final int dismissCap;
	public final boolean untilAllFlowsCompleted;

	public DismissCaps(int perApp, int perFlow, int sessionCap, int dismissCap, boolean untilAllFlowsCompleted) {
		super(perApp, perFlow);
		this.sessionCap = sessionCap;
		this.dismissCap = dismissCap;
		this.untilAllFlowsCompleted = untilAllFlowsCompleted;
	}

	public static DismissCaps parseDismissCaps(JSONObject json) {
		if (json == null) {
			return null;
		}
		// Each missing count becomes -1, the same value ShowCaps.parse uses for a missing perApp
		// or perFlow. A missing completion flag becomes false. A null object gives null, not a
		// caps instance.
		int sessionCap = json.optInt("nSession", -1);
		int dismissCap = json.optInt("nDismissedByUser", -1);
		int perApp = json.optInt("perApp", -1);
		int perFlow = json.optInt("perFlow", -1);
		boolean untilAllFlowsCompleted = json.optBoolean("untilAllFlowsAreCompleted", false);
		return new DismissCaps(perApp, perFlow, sessionCap, dismissCap, untilAllFlowsCompleted);
	}
}
