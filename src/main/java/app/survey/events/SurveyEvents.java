/*
 * Turns survey answers into analytics events and assembles the submit payload from them. A builder
 * captures the deployment's ids, a session id, a user id and one timestamp at creation; language
 * and element name must be set before buildEvents, which stamps those values onto each answer
 * object, renames its answer key and wraps it under properties. buildSubmitPayload then reads the
 * stamped fields back from the wrapped events.
 */
package app.survey.events;

import app.assist.config.ProjectEntry;
import app.ui.tracking.AppUtils;
import app.ui.tracking.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyEvents {

    /**
     * Creates a new {@link SurveyEventBuilder} for the given survey data and deployment.
     *
     * @param surveyData json data holding the survey answers under "body"
     * @param ctx        deployment the survey belongs to
     * @param sessionId  current session id
     * @param userId     user identifier
     */
    public static SurveyEventBuilder createBuilder(JSONObject surveyData, ProjectEntry ctx, String sessionId, String userId) {
        return new SurveyEventBuilder(surveyData, ctx, sessionId, userId);
    }

    /**
     * The events must be non-empty, since the header fields come from the first one; the answer is
     * read from wfu_survey_answer, the key buildEvents writes. A missing field stops the build,
     * and the body is returned with whatever was filled so far. putOpt skips null values, so a
     * null deploymentVersion or projectId leaves its key out.
     */
    public static JSONObject buildSubmitPayload(List<JSONObject> events, ProjectEntry config) {
        JSONObject body = new JSONObject();

        try {
            JSONObject firstEvent = (JSONObject) events.get(0).get("properties");
            body.putOpt("id", firstEvent.getString("wfe_id"));
            body.putOpt("timestamp", firstEvent.getString("wfe_timestamp"));
            body.putOpt("language", firstEvent.getString("wfe_language"));
            body.putOpt("projectName", firstEvent.getString("wfe_survey_name"));
            body.putOpt("deploymentVersion", config.deploymentVersion);
            body.putOpt("eventName", "survey_submit");
            body.putOpt("projectId", config.projectId);
            body.putOpt("isDeploymentTypeLink", config.isLink());

            JSONArray data = new JSONArray();
            for (JSONObject event : events) {
                JSONObject dataItem = new JSONObject();
                JSONObject eventProperties = (JSONObject) event.get("properties");
                dataItem.putOpt("questionId", eventProperties.getString("wfe_survey_question_id"));
                dataItem.putOpt("question", eventProperties.getString("wfe_survey_question"));
                dataItem.putOpt("answer", eventProperties.getString("wfu_survey_answer"));
                data.put(dataItem);
            }

            body.putOpt("data", data);
        } catch (JSONException e) {
            // nothing to do here
        }

        return body;
    }


    /**
     * Drops the "required" flag and wraps the event under a "properties" key.
     *
     * @param properties event object containing the properties of a survey event
     */
    private static JSONObject wrapProperties(JSONObject properties) {
        properties.remove("required");
        JSONObject property = new JSONObject();
        try {
            property.put("properties", properties);
        } catch (JSONException ignore) {
        }
        return property;
    }

    public static class SurveyEventBuilder {
        private final String eventId;
        private final String surveyDeploymentVersion;
        private final String sessionId;
        private final String surveyDeploymentId;
        private final String timestamp;
        private final String surveyId;
        private final String appId;
        private final JSONObject properties;
        private final String sdkUserId;
        private final String deploymentId;
        private final String projectId;
        private final String surveyName;
        private final String userId;
        private String elementName;
        private String language;

        /**
         * All events from one builder share eventId (wfe_id) and the timestamp taken here, while
         * each gets its own wfe_event_id; sdkUserId is the same value as userId.
         */
        private SurveyEventBuilder(JSONObject properties, ProjectEntry ctx, String sessionId, String userId) {
            eventId = StringUtils.generateId();
            this.sessionId = sessionId;
            timestamp = AppUtils.formatDate(null);
            this.properties = properties;
            this.userId = userId;
            sdkUserId = userId;
            surveyName = ctx.projectName;
            projectId = ctx.projectId;
            deploymentId = ctx.deploymentId;
            appId = ctx.appId;
            surveyId = ctx.surveyId;
            surveyDeploymentId = ctx.surveyDeploymentId;
            surveyDeploymentVersion = ctx.surveyDeploymentVersion;
        }

        private JSONArray toJsonArray(String... strings) {
            JSONArray arr = new JSONArray();
            for (String string : strings) {
                arr.put(string);
            }
            return arr;
        }

        /**
         * @param elementName name of the current UI element.
         */
        public SurveyEventBuilder setElementName(String elementName) {
            this.elementName = elementName;
            return this;
        }

        /**
         * Builds one survey event for every JSON object in the "body" array.
         *
         * @return the survey events, or null if the survey data is invalid.
         */
        public List<JSONObject> buildEvents() {
            // Works on the caller's body objects in place. Non-object elements are skipped, and a
            // missing body array makes the whole call return null. A body with two answer objects
            // gives two events sharing wfe_id but with distinct wfe_event_id. Because the answer
            // key is removed, calling again on the same data fails and returns null.
            try {
                List<JSONObject> propertyArr = new ArrayList<>();
                JSONArray bodyArr = properties.getJSONArray("body");

                for (int i = 0; i < bodyArr.length(); i++) {
                    Object obj = bodyArr.get(i);
                    if (obj instanceof JSONObject) {
                        JSONObject data = (JSONObject) obj;
                        data.putOpt("wfe_event_id", StringUtils.generateId());
                        data.putOpt("wfe_id", eventId);
                        data.putOpt("wfe_user_id", userId);
                        data.putOpt("wfe_leap_id", sdkUserId);
                        data.putOpt("wfe_session_id", sessionId);
                        data.putOpt("wfe_timestamp", timestamp);
                        // putOpt leaves out the language and element name keys when the setters
                        // were not called.
                        data.putOpt("wfe_language", language);
                        data.putOpt("wfe_survey_language", language);
                        data.putOpt("wfe_element_name", elementName);
                        data.putOpt("wfe_survey_name", surveyName);
                        data.putOpt("wfe_project_id", projectId);
                        data.putOpt("wfe_deployment_id", deploymentId);
                        data.putOpt("wfe_app_id", appId);
                        data.putOpt("wfe_survey_id", surveyId);
                        data.putOpt("wfe_survey_deployment_id", surveyDeploymentId);
                        data.putOpt("wfe_survey_deployment_version", surveyDeploymentVersion);

                        // getString throws if the answer is absent, which aborts the whole batch
                        // rather than skipping this element.
                        String answer = data.getString("wfe_survey_answer");
                        data.remove("wfe_survey_answer");
                        data.putOpt("wfu_survey_answer", answer);

                        JSONObject eventObj = wrapProperties(data);
                        // The outer event carries the type and a single-element userIds array next
                        // to the wrapped properties.
                        eventObj.putOpt("type", "wf_survey");
                        eventObj.putOpt("userIds", toJsonArray(userId));
                        propertyArr.add(eventObj);
                    }
                }

                return propertyArr;
            } catch (JSONException ignore) {
                return null;
            }
        }

        /**
         * @param language the current language of the survey.
         */
        public SurveyEventBuilder setLanguage(String language) {
            this.language = language;
            return this;
        }

    }
}
