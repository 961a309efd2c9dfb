/*
 * Mutable settings for a tooltip. parse maps JSON fields onto the public constructor, or falls
 * back to createDefault when the object is null. The copy constructor duplicates an existing
 * instance, and collapsed and animated are reached only through their getters and setters.
 */
package app.assist.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.tracking.JsonUtils;

public class Tooltip {
	public boolean dismissible;
	public boolean leftAlign;
	public String bgColor;
	public String htmlUrl;
	public List<String> contentUrls;
	public int iconBottomMargin;
	/**
	 * Each instance starts with its own empty map. The copy constructor replaces it with the
	 * source's map, so the two tooltips then share extras.
	 */
	public Map<String, String> extras = new HashMap<>();

	private boolean collapsed;
	private boolean animated;

	/**
	 * Values used by createDefault: left aligned, #FF0000 background, bottom margin 40, not
	 * collapsed.
	 */
	private Tooltip() {
		this.dismissible = false;
		this.leftAlign = true;
		this.bgColor = "#FF0000";
		this.htmlUrl = null;
		this.contentUrls = null;
		this.collapsed = false;
		this.iconBottomMargin = 40;
	}

	/**
	 * A null source leaves Java defaults rather than createDefault's values: leftAlign false,
	 * bgColor null, iconBottomMargin 0. Otherwise extras and contentUrls are shared with the
	 * source, not copied.
	 */
	public Tooltip(Tooltip tooltip) {
		if (tooltip == null) return;
		this.dismissible = tooltip.dismissible;
		this.leftAlign = tooltip.leftAlign;
		this.bgColor = tooltip.bgColor;
		this.htmlUrl = tooltip.htmlUrl;
		this.collapsed = tooltip.collapsed;
		this.contentUrls = tooltip.contentUrls;
		this.iconBottomMargin = tooltip.iconBottomMargin;
		this.extras = tooltip.extras;
		this.animated = tooltip.animated;
	}

	public Tooltip(boolean dismissible, boolean leftAlign, String bgColor, String htmlUrl, List<String> contentUrls, int iconBottomMargin) {
		this.dismissible = dismissible;
		this.leftAlign = leftAlign;
		this.bgColor = bgColor;
		this.htmlUrl = htmlUrl;
		this.contentUrls = contentUrls;
		this.iconBottomMargin = iconBottomMargin;
	}

	/**
	 * For missing keys a parsed tooltip differs from createDefault: leftAlign becomes false
	 * instead of true, and htmlUrl becomes an empty string instead of null. bgColor and
	 * iconBottomMargin keep the same #FF0000 and 40 defaults, and collapsed and animated start
	 * false.
	 */
	public static Tooltip parse(JSONObject json) throws JSONException {
		if (json == null) {
			return createDefault();
		}

		boolean dismissible = json.optBoolean("dismissible");
		boolean leftAlign = json.optBoolean("leftAlign");
		String bgColor = json.optString("bgColor", "#FF0000");
		String htmlUrl = json.optString("htmlUrl");
		List<String> contentUrls = JsonUtils.getStringList(json, "contentUrls", true);
		int iconBottomMargin = json.optInt("iconBottomMargin", 40);

		return new Tooltip(dismissible, leftAlign, bgColor, htmlUrl, contentUrls, iconBottomMargin);
	}

	public static Tooltip createDefault() {
		return new Tooltip();
	}

	public boolean getCollapsed() {
		return collapsed;
	}

	public boolean getAnimated() {
		return animated;
	}

	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
	}

	public void setAnimated(boolean animated) {
		this.animated = animated;
	}
}
