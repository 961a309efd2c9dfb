/*
 * Parses one project's deployment record from JSON into mostly final string fields, leaving
 * enabled, flagged and priority for callers to change later. fromJson reads every string key with
 * optString and reads priority through parsePriority, which keeps JSON null apart from a number.
 * toJson writes back only configId, and getConfigId reads that key from such an object, so
 * configId is the one value that makes the round trip. isLink and isFlowProject classify an entry
 * from its deploymentType and projectType strings.
 */
package app.assist.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deployment metadata for one project. Enabled state, flagged state and priority can change after
 * parsing.
 */
public class ProjectEntry {
    private boolean enabled;
    public final String projectName;
    public final String projectId;
    public final String deploymentName;
    public final String deploymentId;
    public final String deploymentVersion;
    public final String deploymentType;
    public final String projectType;
    public final String configId;

    /**
     * Boxed so that a missing or JSON-null priority stays null instead of becoming 0.
     */
    private Integer priority;

    public final String appId;

    public boolean flagged;


    public final String surveyId;
    public final String surveyDeploymentId;
    public final String surveyDeploymentVersion;

    // projectEntity is accepted but not stored
    private ProjectEntry(String projectName, String deploymentName, String projectId, String deploymentId,
                           String deploymentVersion, String deploymentType, String projectType, String projectEntity, String configId, Integer projectPriority, String appId, String surveyId, String surveyDeploymentId, String surveyDeploymentVersion) {
        // Every new instance starts enabled and unflagged.
        this.enabled = true;
        this.flagged = false;
        this.projectName = projectName;
        this.deploymentName = deploymentName;
        this.projectId = projectId;
        this.deploymentId = deploymentId;
        this.deploymentVersion = deploymentVersion;
        this.deploymentType = deploymentType;
        this.projectType = projectType;
        this.configId = configId;
        this.priority = projectPriority;
        this.appId = appId;
        this.surveyId = surveyId;
        this.surveyDeploymentId = surveyDeploymentId;
        this.surveyDeploymentVersion = surveyDeploymentVersion;
    }

    /**
     * Missing string keys read as "", not null. A null JSON object gives null.
     */
    public static ProjectEntry fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        String projectName  = json.optString("projectName");
        String deploymentName  = json.optString("deploymentName");
        String projectId    = json.optString("projectId");
        String configId     = json.optString("configId");
        String deploymentId    = json.optString("deploymentId");
        String deploymentVersion    = json.optString("deploymentVersion");
        String deploymentType    = json.optString("deploymentType");
        String projectType        = json.optString("projectType");
        String projectEntity        = json.optString("parentProjectId");
        Integer priority = parsePriority(json.opt("priority"));
        String appId        = json.optString("appId");

        String surveyId = json.optString("surveyId");
        String surveyDeploymentId = json.optString("surveyDeploymentId");
        String surveyDeploymentVersion = json.optString("surveyDeploymentVersion");

        // The constructor takes deploymentName before projectId, unlike the field order, so the
        // arguments must keep exactly this position.
        return new ProjectEntry(projectName, deploymentName, projectId, deploymentId, deploymentVersion, deploymentType, projectType, projectEntity, configId, priority, appId, surveyId, surveyDeploymentId, surveyDeploymentVersion);
    }

    /**
     * A missing key, JSON null, or any value printing as "null" gives null. Any other value is
     * cast directly to Integer.
     */
    private static Integer parsePriority(Object optJSON){
        // Example: {"priority": 3} gives 3; {"priority": null} gives JSONObject.NULL, whose
        // toString is "null", so the result is null; with no key, opt returns null.
        boolean isNull = optJSON == null || optJSON.toString().equals("null");
        //Returning null for priority if null is present or no priority key is in received project.
        return isNull ? null : (Integer) optJSON;

    }
    /**
     * Returns null when the key is missing or the object is null. This does not throw.
     */
    public static String getConfigId(JSONObject json) {
        if (json == null) {
            return null;
        }
        // Unlike fromJson, which uses optString, an absent key here gives null rather than "".
        String configId = null;
        try {
            configId = json.getString("configId");
        } catch (JSONException ignored) {

        }
        return configId;
    }

    /**
     * Serializes configId only. The other fields are not written back.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null configId gives an empty
            // object, from which getConfigId then returns null.
            json.put("configId", configId);
        } catch (JSONException ignored) {

        }
        return json;
    }


    /**
     * Takes a primitive, so this setter can change priority but cannot clear it back to null.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setEnabled(boolean isEnabled) {
        this.enabled = isEnabled;
    }

    public Integer getPriority() {
        return this.priority;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isLink() {
        // The constant comes first, so a null deploymentType gives false instead of throwing.
        return "LINK".equals(deploymentType);
    }

    /**
     * Exactly four project types count as flow projects. Any other value, null included, does not.
     */
    public boolean isFlowProject() {
        return "DYNAMIC_FLOW_MENU".equals(projectType) || "DYNAMIC_FLOW_CHECKLIST".equals(projectType) ||
                "STATIC_FLOW_CHECKLIST".equals(projectType) || "STATIC_FLOW_MENU".equals(projectType);
    }

}
