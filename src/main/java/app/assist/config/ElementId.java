/*
 * Describes how to locate a UI element from its JSON identifier fields. parse reads the optional
 * identifiers and ranks them through resolveIdType to pick the id type. It then trims the text map
 * to the allowed keys, rejects an object with no usable identifier, and defaults the text match
 * mode.
 */
package app.assist.config;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.tracking.JsonUtils;

public class ElementId {
	public final String idType;

	public final String className;

	public final String contentDesc;
	public final String tag;
	public final String resourceId;
	public final String accessibilityId;
	public final String resourcePackage;
	public final Map<String, String> text;
	public final Map<String, String> hint;
	public final String textMatchMode;

	public ElementId(String idType, String className, String contentDesc, String tag, String resourceId, String accessibilityId, String resourcePackage, Map<String, String> text, Map<String, String> hint, String textMatchMode) {
		this.idType = idType;
		this.className = className;
		this.contentDesc = contentDesc;
		this.tag = tag;
		this.resourceId = resourceId;
		this.accessibilityId = accessibilityId;
		this.resourcePackage = resourcePackage;
		this.text = text;
		this.hint = hint;
		this.textMatchMode = textMatchMode;
	}

	/**
	 * Returns the type of the first non-null identifier, in this priority order: resource id,
	 * accessibility id, tag, content description, class name. Returns null when all are absent.
	 * For example, with only tag and contentDesc set, the result is TAG.
	 */
	public static String resolveIdType(String resourceId, String accessibilityId, String tag, String contentDesc, String className) {
		if (resourceId != null) return "R_ID";
		if (accessibilityId != null) return "AR_ID";
		if (tag != null) return "TAG";
		if (contentDesc != null) return "CONTENT_DESC";
		if (className != null) return "className";
		return null;
	}

	public static ElementId parse(JSONObject json, List<String> targetIdList) throws JSONException {
		if (json == null) {
			return null;
		}

		String resourcePackage = JsonUtils.getOptionalString(json, "resPkgName");

		String contentDesc = JsonUtils.getOptionalString(json, "CONTENT_DESC");
		String tag = JsonUtils.getOptionalString(json, "TAG");
		String resourceId = JsonUtils.getOptionalString(json, "R_ID");
		String accessibilityId = JsonUtils.getOptionalString(json, "AR_ID");
		// className is passed as null here, so a parsed element never gets the className type,
		// even though className is read below.
		String idType = resolveIdType(resourceId, accessibilityId, tag, contentDesc, null);

		String className = JsonUtils.getOptionalString(json, "className");
		Map<String, String> text = JsonUtils.getStringMap(json, "text");
		Map<String, String> hint = JsonUtils.getStringMap(json, "hint");

		// Removes each text entry whose key is not in targetIdList. For example, keys en and fr
		// with targetIdList [en] leave only en. Removal goes through the iterator so the key set
		// can change while it is being walked.
		if (text != null && targetIdList != null) {
			for (Iterator<String> it = text.keySet().iterator(); it.hasNext();) {
				String lang = it.next();
				if (!targetIdList.contains(lang)) {
					it.remove();
				}
			}
		}

		// className and resourcePackage alone are not enough; at least one of these six must be
		// present or parsing fails.
		if (tag == null && resourceId == null && accessibilityId == null && contentDesc == null && text == null && hint == null) {
			throw new JSONException("Invalid IDParams. Must have a TAG or R_ID or AR_ID or CONTENT_DESC or text or hint");
		}

		String textMatchMode = JsonUtils.getOptionalString(json, "textRegex");
		// An absent or empty textRegex falls back to textEquals.
		if (textMatchMode == null || textMatchMode.isEmpty()) textMatchMode = "textEquals";

		return new ElementId(idType, className, contentDesc, tag, resourceId, accessibilityId, resourcePackage, text, hint, textMatchMode);
	}
}
