/*
 * Describes one displayed step: its type, content URLs, layout, dismiss behaviour and extra
 * properties. parse requires type, reads the other keys with defaults, and for SPOT steps forces
 * highlight defaults into extraProps. bottomUp builds a fixed bottom step through the short
 * constructor. The instance helpers classify the step by its type, its htmlUrl prefix and the
 * dismiss flags of its layoutInfo.
 */
package app.assist.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.CoreCache;
import app.ui.tracking.JsonUtils;

public class Step {
	private static final String[] requiredKeys = {"type"};

	public final String type;
	public final String identifier;
	public final boolean isWeb;
	public boolean highlightClickable;
	public final TooltipConfig layoutInfo;
	public final boolean highlightAnchor;
	public final String htmlUrl;
	public final List<String> contentUrls;

	public final ExtraProps extraProps;

	public final long autoDismissDelay;

	public boolean focus;
	public final String accessibilityText;
	public final boolean enableHardwareAcceleration;
	public final boolean isIFramePresent;

	/**
	 * Short constructor used by bottomUp. identifier is empty and autoDismissDelay is -1.
	 * extraProps and contentUrls are null, and highlightClickable and focus keep their false
	 * defaults.
	 */
	public Step(String type, TooltipConfig layoutInfo, String htmlUrl, String accessibilityText) {
		this.type = type;
		this.identifier = "";
		this.isWeb = false;
		this.layoutInfo = layoutInfo;
		this.htmlUrl = htmlUrl;
		this.contentUrls = null;
		this.highlightAnchor = false;
		this.extraProps = null;
		this.autoDismissDelay = -1;
		this.accessibilityText = accessibilityText;
		this.enableHardwareAcceleration = false;
		this.isIFramePresent = false;
	}

	public Step(String type, boolean highlightClickable, String identifier, boolean isWeb, boolean focus, TooltipConfig layoutInfo, boolean highlightAnchor, String htmlUrl, List<String> contentUrls, ExtraProps extraProps, long autoDismissDelay, String accessibilityText, boolean enableHardwareAcceleration, boolean isIFramePresent) {
		this.type = type;
		this.highlightClickable = highlightClickable;
		this.identifier = identifier;
		this.isWeb = isWeb;
		this.focus = focus;
		this.layoutInfo = layoutInfo;
		this.highlightAnchor = highlightAnchor;
		this.htmlUrl = htmlUrl;
		this.contentUrls = contentUrls;
		this.extraProps = extraProps;
		this.autoDismissDelay = autoDismissDelay;
		this.accessibilityText = accessibilityText;
		this.enableHardwareAcceleration = enableHardwareAcceleration;
		this.isIFramePresent = isIFramePresent;
	}

	public static Step parse(JSONObject json) throws JSONException {
		if (json == null) {
			return null;
		}

		JsonUtils.requireKeys(json, requiredKeys);

		String type = json.getString("type");
		// optString turns an absent identifier, htmlUrl or accessibilityText into an empty string.
		// An empty htmlUrl is neither null nor base64-prefixed, so isHtmlInline returns false for
		// it.
		String identifier = json.optString("identifier");
		boolean highlightClickable = json.optBoolean("highlightClickable");
		boolean isWeb = json.optBoolean("isWeb", false);
		TooltipConfig layoutInfo = TooltipConfig.fromJson(json.optJSONObject("layoutInfo"));
		String htmlUrl = json.optString("htmlUrl");
		List<String> contentUrls = JsonUtils.getStringList(json, "contentUrls", true);
		boolean highlightAnchor = json.optBoolean("highlightAnchor", false);

		ExtraProps extraProps = ExtraProps.parse(json.optJSONObject("extraProps"));
		// A missing autoDismissDelay becomes -1, the same value the short constructor sets.
		long autoDismissDelay = json.optLong("autoDismissDelay", -1);
		// SPOT steps always end up with extraProps holding the three highlight keys. These
		// overwrite any keys of the same name from JSON, so a JSON highlightBgShape of square ends
		// up as circle.
		if ("SPOT".equals(type)) {
			if (extraProps == null) {
				extraProps = new ExtraProps(withHighlightDefaults(null));
			} else {
				// The parsed map is changed in place and then wrapped in a new ExtraProps.
				extraProps = new ExtraProps(withHighlightDefaults(extraProps.props));
			}
		}
		boolean focus = json.optBoolean("focus", false);
		String accessibilityText = json.optString("accessibilityText");
		boolean enableHardwareAcceleration = json.optBoolean("enableHardwareAcceleration");
		boolean isIFramePresent = json.optBoolean("isIFramePresent");

		return new Step(type, highlightClickable, identifier, isWeb, focus, layoutInfo, highlightAnchor, htmlUrl, contentUrls, extraProps, autoDismissDelay, accessibilityText, enableHardwareAcceleration, isIFramePresent);
	}

	/**
	 * Changes and returns the given map, or a new HashMap when it is null.
	 */
	private static Map<String, String> withHighlightDefaults(Map<String, String> props) {
		if (props == null) props = new HashMap<>();
		props.put("highlightBgShape", "circle");
		props.put("highlightConnectorType", "none");
		props.put("highlightConnectorLength", "12");
		return props;
	}

	/**
	 * Inline base64 content and android_asset URLs are returned unchanged. Any other URL,
	 * including an absolute one, is prefixed with CoreCache.baseUrl. Null stays null.
	 */
	public static String resolveUrl(String url) {
		if (url == null) return null;
		if (url.startsWith("base64:") || url.startsWith("file:///android_asset")) {
			return url;
		} else {
			return CoreCache.baseUrl + url;
		}
	}

	/**
	 * Builds a BOTTOMUP step placed at bottom, with a shape maxHeight of 0.8f and both dismiss
	 * flags false. Because its type is BOTTOMUP, isAnchored returns false for it.
	 */
	public static Step bottomUp(String html, String accessibilityText) {
		ShapeStyle shapeStyle = new ShapeStyle();
		shapeStyle.maxHeight = 0.8f;
		TooltipConfig tooltipConfig = new TooltipConfig("bottom", shapeStyle, new DismissOptions());
		return new Step("BOTTOMUP", tooltipConfig, html, accessibilityText);
	}

	/**
	 * BOTTOMUP, POPUP, FULLSCREEN and DRAWER are the only unanchored types; every other type,
	 * including SPOT and unknown ones, counts as anchored. A null type would make the switch throw
	 * NullPointerException.
	 */
	public boolean isAnchored() {
		switch (type) {
			case "BOTTOMUP":
			case "POPUP":
			case "FULLSCREEN":
			case "DRAWER":
				return false;
		}
		return true;
	}

	public boolean isHtmlInline() {
		return htmlUrl == null || htmlUrl.startsWith("base64:");
	}

	/**
	 * This and isOutsideDismiss return false when layoutInfo or its dismissAction is null.
	 */
	public boolean isDismissOnAnchorClick() {
		return layoutInfo != null && layoutInfo.dismissAction != null && layoutInfo.dismissAction.dismissOnAnchorClick;
	}

	public boolean isOutsideDismiss() {
		return layoutInfo != null && layoutInfo.dismissAction != null && layoutInfo.dismissAction.outsideDismiss;
	}
}
