/*
 * Describes one screen element to look for: an activity name plus at least one identifier (view
 * resource id, AR id, tag or class name) and an optional URL, read from JSON by fromJson. fromJson
 * rejects objects that name none of the four identifiers, and it stores what
 * ElementId.resolveIdType returns for them as triggerIdentifier. equals works as a one-sided match
 * pattern rather than strict equality.
 */
package app.assist.config;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.tracking.JsonUtils;

public class ActivityTarget {
    public final String activityName;
    public final String resId;
    public final String arResId;
    public final String tag;
    public final String className;
    public final String url;
    /**
     * Computed from the identifiers in fromJson; equals never compares it.
     */
    public final String triggerIdentifier;

    public ActivityTarget(String activityName, String resId, String arResId, String tag, String className, String url,
                          String triggerIdentifier) {
        this.activityName = activityName;
        this.resId = resId;
        this.arResId = arResId;
        this.tag = tag;
        this.className = className;
        this.url = url;
        this.triggerIdentifier = triggerIdentifier;
    }

    /**
     * Returns null for a null object. "activityName" is required because getString throws when it
     * is absent; the other keys are optional and end up null when missing.
     */
    public static ActivityTarget fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) return null;

        final String activityName = jsonObject.getString("activityName");
        final String resId = JsonUtils.getOptionalString(jsonObject, "R_ID");
        final String arResId = JsonUtils.getOptionalString(jsonObject, "AR_ID");
        final String tag = JsonUtils.getOptionalString(jsonObject, "TAG");
        final String className = JsonUtils.getOptionalString(jsonObject, "className");
        final String url = JsonUtils.getOptionalString(jsonObject, "url");

        // For example, {"activityName":"Main","url":"x"} fails here, because a URL alone does not
        // identify an element.
        if (tag == null && resId == null && arResId == null && className == null) {
            throw new JSONException("Invalid IDParams. Must have a TAG or R_ID or AR_ID or className");
        }

        String triggerIdentifier = ElementId.resolveIdType(resId, arResId, tag, null, className);
        return new ActivityTarget(activityName, resId, arResId, tag, className, url, triggerIdentifier);
    }

    // Fields that are null on this side match any value
    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        ActivityTarget other = (ActivityTarget) o;
        if (activityName != null && !activityName.equals(other.activityName)) return false;
        if (className != null && !className.equals(other.className)) return false;
        if (arResId != null && !arResId.equals(other.arResId)) return false;
        if (resId != null && !resId.equals(other.resId)) return false;
        if (tag != null && !tag.equals(other.tag)) return false;
        // The order of the operands matters: a target with only activityName "Main" set equals any
        // target whose activityName is "Main", whatever that target's identifiers are, but the
        // reverse comparison can be false.
        return url == null || url.equals(other.url);
    }
}
