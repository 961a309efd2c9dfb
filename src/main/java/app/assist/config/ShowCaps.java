/*
 * Per-app and per-flow display limits read from JSON, with -1 for any missing limit and null for a
 * missing object; DismissCaps extends it.
 */
package app.assist.config;

import org.json.JSONObject;

public class ShowCaps {
	public final int perApp;
	public final int perFlow;

	public ShowCaps(int perApp, int perFlow) {
		this.perApp = perApp;
		this.perFlow = perFlow;
	}

	public static ShowCaps parse(JSONObject json) {
		if (json == null) {
			return null;
		}
		int perApp = json.optInt("perApp", -1);
		int perFlow = json.optInt("perFlow", -1);

		return new ShowCaps(perApp, perFlow);
	}
}
