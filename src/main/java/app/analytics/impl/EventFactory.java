/*
 * Builds the JSON objects for analytics events. createBuilder returns an EventBuilder whose id,
 * session, timestamp and project fields are fixed when it is created, while the optional event
 * fields are set by chained setters and written out by build. Crash events are built separately by
 * buildCrashEvent. isCrashEvent recognises them by eventName, so stored events can be routed
 * apart.
 */
package app.analytics.impl;

import app.assist.config.ProjectEntry;
import app.ui.tracking.AppUtils;
import app.ui.tracking.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

class EventFactory {

    /**
     * tagLabel becomes the event name, tagKey the project whose fields are copied, and tagText the
     * session id. tagKey must be non-null, because the constructor reads its fields.
     */
    static EventBuilder createBuilder(
            String tagLabel,
            ProjectEntry tagKey,
            String tagText) {
        return new EventBuilder(tagLabel, tagKey, tagText);
    }

    /**
     * Builds a leap_crash event without the builder. pageLabel goes under data, successLabel is
     * the session id, and screenLabel and actionLabel are the core and AUI SDK versions. putOpt
     * leaves out null values, so a missing version or session produces no key. guideConfig must be
     * non-null.
     */
    static JSONObject buildCrashEvent(String pageLabel,
                                      ProjectEntry guideConfig,
                                      String successLabel,
                                      String screenLabel,
                                      String actionLabel,
                                      DeviceInfo fallbackDevice) {
        JSONObject crashEvent = new JSONObject();
        try {
            crashEvent.putOpt("id", StringUtils.generateId());
            crashEvent.putOpt("sessionId", successLabel);
            crashEvent.putOpt("timestamp", AppUtils.formatDate(null));
            crashEvent.putOpt("projectId", guideConfig.projectId);
            crashEvent.putOpt("deploymentId", guideConfig.deploymentId);
            crashEvent.putOpt("deploymentVersion", guideConfig.deploymentVersion);
            crashEvent.putOpt("deploymentName", guideConfig.deploymentName);
            crashEvent.putOpt("eventName", "leap_crash");
            crashEvent.putOpt("leapCoreSdkVersion", screenLabel);
            crashEvent.putOpt("leapAuiSdkVersion", actionLabel);

            // Only osVersion, manufacturer and product are copied; the other DeviceInfo fields are
            // not written.
            if (fallbackDevice != null) {
                crashEvent.putOpt("osVersion", fallbackDevice.osVersion);
                crashEvent.putOpt("manufacturer", fallbackDevice.manufacturer);
                crashEvent.putOpt("product", fallbackDevice.product);
            }
            crashEvent.putOpt("data", pageLabel);

        } catch (JSONException ignored) {
        }
        return crashEvent;
    }

    /**
     * A null object or a missing or different eventName gives false.
     */
    static boolean isCrashEvent(JSONObject action) {
        if (action == null) return false;
        String name = action.optString("eventName", "");
        return "leap_crash".equals(name);
    }

    /**
     * Holds one event's fields until build. id, sessionId, timestamp and project fields are taken
     * when the builder is created, so two builds from one builder share the same id.
     */
    static class EventBuilder {
        private final String eventId;
        private final String sessionId;
        private final String timestamp;
        private final String eventName;
        private final String projectName;
        private final String projectId;
        private final String deploymentId;
        private final String deploymentVersion;
        private final String deploymentName;
        /**
         * Written by build as isDeploymentTypeLink; sendEvent removes it again after the client
         * callback has read it.
         */
        private final boolean deploymentTypeLink;
        private String previousLanguage;
        private String language;
        private String pageName;
        private String elementName;
        private String actionEventType;
        private String actionEventValue;
        private String terminationRule;
        private String selectedFlow;
        private String selectedProjectId;
        private String parentProjectId;
        private String parentDeploymentVersion;
        private String parentProjectName;

        /**
         * generateId and formatDate run once here, and tagKey's isLink sets the link flag.
         */
        private EventBuilder(
                String tagLabel,
                ProjectEntry tagKey,
                String tagText) {
            this.eventId = StringUtils.generateId();
            this.sessionId = tagText;
            this.timestamp = AppUtils.formatDate(null);
            this.eventName = tagLabel;

            this.projectName = tagKey.projectName;
            this.projectId = tagKey.projectId;
            this.deploymentId = tagKey.deploymentId;
            this.deploymentVersion = tagKey.deploymentVersion;
            this.deploymentName = tagKey.deploymentName;
            this.deploymentTypeLink = tagKey.isLink();
        }

        EventBuilder setActionEventType(String actionEventType) {
            this.actionEventType = actionEventType;
            return this;
        }

        /**
         * Any field left unset stays null and is omitted. putOpt skips null values, and put with a
         * null value removes the key on a fresh object, so selectedFlow and selectedProjectId
         * behave the same way. isDeploymentTypeLink is always present as a boolean. Example:
         * flow_stop with language "en" and no page or element yields the id, session, timestamp,
         * event name, non-null project fields, language and the link flag only.
         */
        JSONObject build() {
            JSONObject flowEvent = new JSONObject();
            try {
                flowEvent.putOpt("id", eventId);
                flowEvent.putOpt("sessionId", sessionId);
                flowEvent.putOpt("timestamp", timestamp);
                flowEvent.putOpt("eventName", eventName);
                flowEvent.putOpt("projectName", projectName);
                flowEvent.putOpt("projectId", projectId);
                flowEvent.putOpt("deploymentId", deploymentId);
                flowEvent.putOpt("deploymentVersion", deploymentVersion);
                flowEvent.putOpt("previousLanguage", previousLanguage);
                flowEvent.putOpt("language", language);
                flowEvent.putOpt("pageName", pageName);
                flowEvent.putOpt("elementName", elementName);
                flowEvent.putOpt("actionEventType", actionEventType);
                flowEvent.putOpt("actionEventValue", actionEventValue);
                flowEvent.putOpt("deploymentName", deploymentName);
                flowEvent.putOpt("terminationRule", terminationRule);
                flowEvent.put("isDeploymentTypeLink", deploymentTypeLink);
                flowEvent.put("selectedFlow", selectedFlow);
                flowEvent.put("selectedProjectId", selectedProjectId);
                flowEvent.putOpt("parentProjectId", parentProjectId);
                flowEvent.putOpt("parentDeploymentVersion", parentDeploymentVersion);
                flowEvent.putOpt("parentProjectName", parentProjectName);
            } catch (JSONException ignored) {}
            return flowEvent;
        }

        EventBuilder setActionEventValue(String actionEventValue) {
            this.actionEventValue = actionEventValue;
            return this;
        }

        EventBuilder setElementName(String elementName) {
            this.elementName = elementName;
            return this;
        }

        EventBuilder setLanguage(String language) {
            this.language = language;
            return this;
        }

        EventBuilder setPageName(String pageName) {
            this.pageName = pageName;
            return this;
        }

        EventBuilder setParentDeploymentVersion(String parentDeploymentVersion) {
            this.parentDeploymentVersion = parentDeploymentVersion;
            return this;
        }

        EventBuilder setParentProjectId(String parentProjectId) {
            this.parentProjectId = parentProjectId;
            return this;
        }

        EventBuilder setParentProjectName(String parentProjectName) {
            this.parentProjectName = parentProjectName;
            return this;
        }

        EventBuilder setPreviousLanguage(String previousLanguage) {
            this.previousLanguage = previousLanguage;
            return this;
        }

        EventBuilder setSelectedFlow(String selectedFlow) {
            this.selectedFlow = selectedFlow;
            return this;
        }

        EventBuilder setSelectedProjectId(String selectedProjectId) {
            this.selectedProjectId = selectedProjectId;
            return this;
        }

        EventBuilder setTerminationRule(String terminationRule) {
            this.terminationRule = terminationRule;
            return this;
        }
    }
}
