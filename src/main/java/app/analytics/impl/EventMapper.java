/*
 * Flattens event JSON into a map for the client callback and provides two element-type tests.
 * toMap copies each key except the session and internal project ids, then for link deployments
 * puts the deploymentId back under projectId. The type tests are string comparisons combined with
 * flags.
 */
package app.analytics.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventMapper {

    /**
     * Null in gives null out. Example: {eventName: flow_start, projectId: p1, deploymentId: d9,
     * isDeploymentTypeLink: true, language: en} maps to {eventName: flow_start, language: en,
     * projectId: d9}; with the flag false, projectId is left out entirely. getString throws
     * JSONException when a link event has no deploymentId, which notifyClientCallback catches.
     */
    public static Map<String, Object> toMap(JSONObject eventJson) throws JSONException {
        if (eventJson == null) return null;

        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = eventJson.keys();
        String linkDeploymentId = null;
        // Read before the loop, because the loop skips both deploymentId and the flag.
        if (eventJson.optBoolean("isDeploymentTypeLink")) {
            linkDeploymentId = eventJson.getString("deploymentId");
        }
        while (keys.hasNext()) {
            String key = keys.next();
            if (isInternalKey(key)) continue;
            map.put(key, eventJson.get(key));
        }
        if (eventJson.optBoolean("isDeploymentTypeLink") && linkDeploymentId != null) {
            map.put("projectId", linkDeploymentId);
        }
        return map;
    }

    private static boolean isInternalKey(String key) {
        return "sessionId".equals(key)
                || "deploymentId".equals(key)
                || "projectId".equals(key)
                || "isDeploymentTypeLink".equals(key)
                || "selectedProjectId".equals(key)
                || "parentProjectId".equals(key);
    }

    /**
     * TOOLTIP counts only when finger ripple is disabled; BEACON, LABEL and FINGER_RIPPLE always
     * count.
     */
    public static boolean isInteractiveType(String elementType, boolean isFingerRippleEnabled) {
        return ("TOOLTIP".equals(elementType) && !isFingerRippleEnabled)
                || "BEACON".equals(elementType)
                || "LABEL".equals(elementType)
                || "FINGER_RIPPLE".equals(elementType);
    }

    /**
     * TOOLTIP is false only when interactive and shouldHighlightWithDesc is false.
     * HIGHLIGHT_WITH_DESC needs shouldHighlightWithDesc, and BEACON, LABEL and FINGER_RIPPLE are
     * always true. Example: TOOLTIP, interactive, no description highlight gives false.
     */
    public static boolean isHighlightType(String type,
                                          boolean isInteractive,
                                          boolean shouldHighlightWithDesc) {
        return ("TOOLTIP".equals(type) && shouldHighlightWithDesc && isInteractive)
                || ("TOOLTIP".equals(type) && !isInteractive)
                || ("HIGHLIGHT_WITH_DESC".equals(type) && shouldHighlightWithDesc)
                || "BEACON".equals(type)
                || "LABEL".equals(type)
                || "FINGER_RIPPLE".equals(type);
    }
}
