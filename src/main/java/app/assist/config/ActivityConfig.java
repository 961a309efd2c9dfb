/*
 * Describes how to locate an element inside a named activity: identification parameters, view
 * properties, a target view spec, and the relation between anchor and target. fromJson hands the
 * same nesting list to the ElementId, ViewProps and ViewSpec parsers and gathers their results
 * into one immutable value.
 */
package app.assist.config;

import java.util.List;

import app.ui.tracking.JsonUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityConfig {
    public final ElementId idParams;
    public final String activityName;
    public final boolean isAnchorSameAsTarget;
    public final List<String> relationToTarget;
    public final ViewProps viewProps;
    public final ViewSpec target;

    // nesting is accepted but not stored
    public ActivityConfig(ElementId idParams,
                          String activityName,
                          String nesting,
                          ViewProps viewProps,
                          List<String> relationToTarget,
                          boolean isAnchorSameAsTarget,
                          ViewSpec target) {
        this.idParams = idParams;
        this.activityName = activityName;
        this.viewProps = viewProps;
        this.relationToTarget = relationToTarget;
        this.isAnchorSameAsTarget = isAnchorSameAsTarget;
        this.target = target;
    }


    /**
     * json must be non-null, because optString and optBoolean are called on it directly. The
     * nesting list argument goes only to the child parsers. The "nesting" string read from JSON is
     * a separate value.
     */
    public static ActivityConfig fromJson(JSONObject json, List<String> nesting) throws JSONException {
        ElementId idParams = ElementId.parse(json.optJSONObject("idParams"), nesting);
        String activityName = json.optString("activityName");
        String parsedNesting = JsonUtils.getOptionalString(json, "nesting");
        // isAnchorSameAsTarget defaults to true when the key is absent, unlike most flags in this
        // package, which default to false.
        boolean isAnchorSameAsTarget = json.optBoolean("isAnchorSameAsTarget", true);
        List<String> relationToTarget = JsonUtils.getStringList(json, "relationToTarget", true);
        ViewProps viewProps = ViewProps.fromJson(json.optJSONObject("viewProps"), nesting);
        ViewSpec target = ViewSpec.fromJson(json.optJSONObject("target"), nesting);
        return new ActivityConfig(idParams, activityName, parsedNesting, viewProps, relationToTarget, isAnchorSameAsTarget, target);
    }


}
