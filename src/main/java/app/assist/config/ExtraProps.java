/*
 * Wraps a JSON object as a string-to-string map with typed lookups. parse returns null for a null
 * object, and each getter reads the same map.
 */
package app.assist.config;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.tracking.JsonUtils;

public class ExtraProps {
	public final Map<String, String> props;

	public ExtraProps(Map<String, String> props) {
		this.props = props;
	}

	public static ExtraProps parse(JSONObject json) throws JSONException {
		if (json == null) {
			return null;
		}
		Map<String, String> props = JsonUtils.toStringMap(json);
		return new ExtraProps(props);
	}

	/**
	 * Any present value other than true (ignoring case) reads as false; only an absent key gives
	 * defaultValue.
	 */
	public boolean getBoolean(String key, boolean defaultValue) {
		String value = props.get(key);
		if (value == null) return defaultValue;
		return Boolean.parseBoolean(value);
	}

	/**
	 * An absent key gives -1. A present value that is not an integer makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public int getInt(String key) {
		String value = props.get(key);
		if (value == null) return -1;
		return Integer.parseInt(value);
	}

	public String getString(String key) {
		return props.get(key);
	}
}
