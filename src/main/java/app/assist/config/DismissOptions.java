/*
 * Two flags that control how a shown step may be dismissed, read from JSON with false for any
 * absent key.
 */
package app.assist.config;

import org.json.JSONObject;

public class DismissOptions {
	public final boolean outsideDismiss;
	public final boolean dismissOnAnchorClick;

	/**
	 * Both flags are false; Step.bottomUp uses this for its tooltip config.
	 */
	public DismissOptions() {
		this.outsideDismiss = false;
		this.dismissOnAnchorClick = false;
	}

	public DismissOptions(boolean outsideDismiss, boolean dismissOnAnchorClick) {
		this.outsideDismiss = outsideDismiss;
		this.dismissOnAnchorClick = dismissOnAnchorClick;
	}

	/**
	 * A missing JSON object gives null rather than an all-false instance.
	 */
	public static DismissOptions parse(JSONObject json) {
		if (json == null) {
			return null;
		}
		
		boolean outsideDismiss = json.optBoolean("outsideDismiss", false);
		boolean dismissOnAnchorClick = json.optBoolean("dismissOnAnchorClick", false);

		return new DismissOptions(outsideDismiss, dismissOnAnchorClick);
	}
}
