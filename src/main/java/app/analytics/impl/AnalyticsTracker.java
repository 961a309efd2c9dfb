/*
 * Turns assist lifecycle calls into analytics event JSON and routes it to storage, upload and an
 * optional client callback. Most track methods return early when no project is given. Otherwise
 * they post a lambda through the configured handler that builds the event with EventFactory and
 * passes it to sendEvent, which informs the client callback, strips the link flag and queues the
 * event in EventStore. Two fields carry state between calls: sessionId, stamped on each
 * builder-made event, and lastElementKey, which drops repeated element_seen and start events for
 * the same element. Survey submissions go through SurveyEventSender instead, and trackEvent asks
 * both the store and that sender to send what they hold.
 */
package app.analytics.impl;

import app.sdk.lib.ClientCallback;
import app.core.ActivityTracker;
import app.core.Logger;
import app.core.SdkContext;
import app.survey.events.SurveyEventSender;
import app.survey.events.SurveyEvents;
import app.sdk.lib.core.config.CoreCache;
import app.assist.config.ProjectEntry;
import leap.network.http.PriorityDispatcher;
import app.core.listener.AnalyticsSink;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsTracker implements AnalyticsSink {

    /**
     * Key of the last element reported as seen or started; a call with the same key is dropped
     * until clearSession sets it back to null. trackAssistComplete and trackAssistPause store
     * element name plus "_" plus language, while trackAssistRetry stores the bare element name, so
     * keys only match within the same form.
     */
    private String lastElementKey;
    /**
     * Session id stamped on each builder-made event, set only by trackError. Posted lambdas read
     * it when they run, not when posted, so a change in between reaches events already posted.
     */
    private String sessionId;
    /**
     * Each event is built, queued or flushed inside a runnable given to its post method; only
     * trackAssistDetail stores its event directly on the calling thread.
     */
    private final SdkContext.AnalyticsConfig handler;
    /**
     * Holds the in-memory queue and the persisted copies of every event except survey submissions.
     */
    private final EventStore store;
    /**
     * Sends survey submission lists from sendBatchEvents and is asked for its remaining events in
     * trackEvent.
     */
    private final SurveyEventSender uploader;

    public AnalyticsTracker(SdkContext.AnalyticsConfig analyticsConfig) {
        this.handler = analyticsConfig;
        this.store = new EventStore();
        this.uploader = new SurveyEventSender(new PriorityDispatcher());
    }

    /**
     * Survey path: the submit payload is built only so the client callback can see it, and the
     * flag is then removed from that payload; the upload itself sends the raw logs list. Nothing
     * happens while CoreCache.suppressReporting is set.
     */
    private void sendBatchEvents(List<JSONObject> logs,
                                 ProjectEntry config,
                                 String userId,
                                 String sdkId) {
        if (CoreCache.suppressReporting) return;
        JSONObject events = SurveyEvents.buildSubmitPayload(logs, config);
        notifyClientCallback(events);
        events.remove("isDeploymentTypeLink");
        uploader.sendEvents(logs, userId, sdkId);
    }

    /**
     * Gives the client callback registered with ActivityTracker a flattened map of the event. If
     * toMap throws, the map stays the empty one made here, so no callback fires; a null result
     * also skips it. Must run before the link flag is removed, because toMap reads that flag to
     * put deploymentId in place of projectId.
     */
    private void notifyClientCallback(JSONObject fullEvent) {
        ClientCallback callback = ActivityTracker.getClientCallback();
        if (callback == null) return;

        Map<String, Object> eventMap = new HashMap<>();
        try {
            eventMap = EventMapper.toMap(fullEvent);
        } catch (JSONException ignored) {
        }

        if (eventMap != null && !eventMap.isEmpty()) {
            Logger.logAnalytics("Sending client callback for event: "
                    + eventMap.get("eventName") + " : " + new JSONObject(eventMap));
            callback.onEventMap(eventMap);
        }
    }


    /**
     * Logs and returns true when projectParam is null; calledFrom only names the event in the log
     * line. Callers must return on true, because EventFactory's builder reads the project's
     * fields.
     */
    private boolean isMissingProject(String calledFrom, ProjectEntry projectParam) {
        if (projectParam == null) {
            Logger.logAnalytics(calledFrom + " : projectParam not available, so can't send analytics");
            return true;
        }
        return false;
    }

    /**
     * Last shared step for builder-made events. It does nothing while reporting is suppressed.
     * Otherwise the client callback sees the event with its isDeploymentTypeLink flag, the flag is
     * removed, and the event is persisted and queued with the current CoreCache user and sdk ids.
     */
    private void sendEvent(JSONObject action) {
        if (CoreCache.suppressReporting) return;
        notifyClientCallback(action);
        action.remove("isDeploymentTypeLink");
        store.enqueueEvent(action, CoreCache.userId, CoreCache.sdkId);
    }

    /**
     * Forgets the last element key, so the next element_seen or start event is sent even if it
     * repeats the previous element; sessionId is left unchanged.
     */
    @Override
    public void clearSession() {
        this.lastElementKey = null;
    }

    /**
     * Posts an element_action event carrying only language, event type and value; trackAssistFull
     * builds the same event name with page, element and flow details as well.
     */
    @Override
    public void trackAssistView(ProjectEntry projectParam,
                                String currentLang,
                                String eventType,
                                String actionEventValue) {
        if (isMissingProject("element_action", projectParam)) return;
        handler.post(() -> {
            JSONObject action = EventFactory.createBuilder("element_action", projectParam, sessionId)
                    .setLanguage(currentLang)
                    .setActionEventType(eventType)
                    .setActionEventValue(actionEventValue)
                    .build();
            sendEvent(action);
        });
    }

    /**
     * Only replaces the session id used by events built afterwards, including runnables posted but
     * not yet run; no event is sent.
     */
    @Override
    public void trackError(String newSessionId) {
        this.sessionId = newSessionId;
    }

    @Override
    public void trackAssistDismiss(ProjectEntry projectParam,
                                   String currentLang,
                                   String terminationRule) {
        if (isMissingProject("project_termination", projectParam)) return;
        handler.post(() -> {
            JSONObject action = EventFactory.createBuilder("project_termination", projectParam, sessionId)
                    .setLanguage(currentLang)
                    .setTerminationRule(terminationRule)
                    .build();
            sendEvent(action);
        });
    }

    @Override
    public void trackAssistStart(String parentProjectId,
                                 String parentProjectName,
                                 String parentDeploymentVersion,
                                 ProjectEntry projectParam,
                                 String currentLang,
                                 String selectedFlow,
                                 String selectedProjectId) {
        if (isMissingProject("flow_success", projectParam)) return;
        handler.post(() -> {
            JSONObject action = EventFactory.createBuilder("flow_success", projectParam, sessionId)
                    .setLanguage(currentLang)
                    .setSelectedFlow(selectedFlow)
                    .setParentProjectId(parentProjectId)
                    .setSelectedProjectId(selectedProjectId)
                    .setParentDeploymentVersion(parentDeploymentVersion)
                    .setParentProjectName(parentProjectName)
                    .build();
            sendEvent(action);
        });
    }

    /**
     * Here the leap_sdk_disable event skips the queue. It is persisted, the in-memory queue is
     * emptied without upload, and trackEvent then sends everything persisted. The clear loses no
     * queued event that has an id, because enqueueEvent also persisted each one.
     */
    @Override
    public void trackAssistSkip(ProjectEntry projectParam, String userId, String sdkId) {
        if (isMissingProject("leap_sdk_disable", projectParam)) return;
        // Checked before posting, since this path never reaches sendEvent's own check.
        if (CoreCache.suppressReporting) return;
        handler.post(() -> {
            JSONObject action =
                    EventFactory.createBuilder("leap_sdk_disable", projectParam, sessionId).build();
            store.saveEvent(action);
            store.clearQueue();
            // Runs inside the posted runnable, so trackEvent posts a second runnable that performs
            // the flush.
            trackEvent(userId, sdkId);
        });
    }

    @Override
    public void trackAssistLoad(ProjectEntry projectParam, String currentLang) {
        if (isMissingProject("flow_disable", projectParam)) return;
        handler.post(() -> {
            JSONObject action = EventFactory.createBuilder("flow_disable", projectParam, sessionId)
                    .setLanguage(currentLang)
                    .build();
            sendEvent(action);
        });
    }

    /**
     * Sends element_seen only when the element and language pair differs from the last one
     * reported. Example: "Next" with "en" gives key "Next_en"; a second identical call returns
     * before posting, while "Next" with "fr" gives "Next_fr" and is sent. A null name yields
     * "null_en" through string concatenation. The event records prevElementName as its
     * elementName.
     */
    @Override
    public void trackAssistComplete(String parentProjectId,
                                    String parentProjectName,
                                    String parentDeploymentVersion,
                                    ProjectEntry projectParam,
                                    String currentLang,
                                    String pageName,
                                    String prevElementName,
                                    String langElementName,
                                    String selectedFlow,
                                    String selectedProjectId) {
        String elementKey = langElementName + "_" + currentLang;
        if (isMissingProject("element_seen", projectParam)
                || elementKey.equals(lastElementKey)) {
            return;
        }
        // Set before posting, so a repeat call arriving before the runnable runs is already
        // dropped.
        this.lastElementKey = elementKey;
        handler.post(() -> {
            JSONObject action = EventFactory.createBuilder("element_seen", projectParam, sessionId)
                    .setLanguage(currentLang)
                    .setPageName(pageName)
                    .setElementName(prevElementName)
                    .setSelectedFlow(selectedFlow)
                    .setSelectedProjectId(selectedProjectId)
                    .setParentProjectId(parentProjectId)
                    .setParentDeploymentVersion(parentDeploymentVersion)
                    .setParentProjectName(parentProjectName)
                    .build();
            sendEvent(action);
        });
    }

    /**
     * Survey submission: builds a list of events from the cache config and sends it through
     * sendBatchEvents rather than the queue, so EventStore never persists these. surveyTag and
     * guideConfig are passed on as the user and sdk ids.
     */
    @Override
    public void trackAssistWithData(JSONObject cacheConfig,
                                    String surveyTag,
                                    String guideConfig,
                                    ProjectEntry projectConfig,
                                    String screenLabel,
                                    String configKey,
                                    String schemaLabel) {
        if (isMissingProject("survey_submit", projectConfig)) return;
        handler.post(() -> {
            List<JSONObject> list = SurveyEvents.createBuilder(cacheConfig, projectConfig,
                            screenLabel, guideConfig)
                    .setConfigKey(configKey)
                    .setSchemaLabel(schemaLabel)
                    .build();
            sendBatchEvents(list, projectConfig, surveyTag, guideConfig);
        });
    }

    /**
     * Sends flow_language_change only when the language changed, recording selectedLanguage as
     * previousLanguage. currentLang must be non-null, since equals is called on it after the
     * project check.
     */
    @Override
    public void trackAssistOpen(ProjectEntry projectParam,
                                String currentLang,
                                String selectedLanguage) {
        if (isMissingProject("flow_language_change", projectParam)
                || currentLang.equals(selectedLanguage)) {
            return;
        }
        handler.post(() -> {
            JSONObject action = EventFactory.createBuilder("flow_language_change", projectParam, sessionId)
                    .setLanguage(currentLang)
                    .setPreviousLanguage(selectedLanguage)
                    .build();
            sendEvent(action);
        });
    }

    /**
     * The event name is chosen before the null check, so a missing project is logged under
     * flow_start. Flow projects send flow_menu_start, all others flow_start.
     */
    @Override
    public void trackAssistAction(ProjectEntry projectParam,
                                  String currentLang,
                                  String selectedFlow,
                                  String selectedProjectId) {
        boolean isFlow = projectParam != null && projectParam.isFlowProject();
        String eventName = isFlow ? "flow_menu_start" : "flow_start";
        if (isMissingProject(eventName, projectParam)) return;
        handler.post(() -> {
            JSONObject action = EventFactory.createBuilder(eventName, projectParam, sessionId)
                    .setLanguage(currentLang)
                    .setParentProjectId(selectedFlow)
                    .setParentProjectName(selectedProjectId)
                    .build();
            sendEvent(action);
        });
    }

    /**
     * Posts flow_opt_in with the same fields as trackAssistAction; trackAssistResume posts the
     * same event name but fills selectedFlow and selectedProjectId instead.
     */
    @Override
    public void trackAssistFinish(ProjectEntry projectParam,
                                  String currentLang,
                                  String selectedFlow,
                                  String selectedProjectId) {
        if (isMissingProject("flow_opt_in", projectParam)) return;
        handler.post(() -> {
            JSONObject action = EventFactory.createBuilder("flow_opt_in", projectParam, sessionId)
                    .setLanguage(currentLang)
                    .setParentProjectId(selectedFlow)
                    .setParentProjectName(selectedProjectId)
                    .build();
            sendEvent(action);
        });
    }

    /**
     * Posts flow_stop with page and element; it is not filtered by lastElementKey.
     */
    @Override
    public void trackAssistCancel(ProjectEntry projectParam,
                                  String currentLang,
                                  String pageName,
                                  String prevElementName) {
        if (isMissingProject("flow_stop", projectParam)) return;
        handler.post(() -> {
            JSONObject action = EventFactory.createBuilder("flow_stop", projectParam, sessionId)
                    .setLanguage(currentLang)
                    .setPageName(pageName)
                    .setElementName(prevElementName)
                    .build();
            sendEvent(action);
        });
    }

    /**
     * Crash events take another route. The event is built and persisted at once on the calling
     * thread, with no post, no queue and no suppressReporting check, and nothing is uploaded here.
     * It goes out on the next flushStoredEvents, which sends crash events one by one to the
     * exception endpoint. A null operation, which would become the event's data, stores nothing.
     */
    @Override
    public void trackAssistDetail(ProjectEntry fallbackConfig,
                                  String operation,
                                  String platformLabel,
                                  String propertiesLabel,
                                  String successLabel,
                                  String screenLabel,
                                  String actionLabel,
                                  DeviceInfo fallbackDevice) {
        if (isMissingProject("leap_crash", fallbackConfig))
            return;
        if (operation != null) {
            JSONObject crashEvent = EventFactory.buildCrashEvent(operation, fallbackConfig,
                    successLabel, screenLabel, actionLabel, fallbackDevice);
            store.saveEvent(crashEvent);
        }
    }

    /**
     * Posts a flush of the in-memory queue, returning at once when the queue is empty at call
     * time. Persisted copies are removed only after the upload succeeds.
     */
    @Override
    public void trackSessionEvent(String userId, String sdkId) {
        if (store.isQueueEmpty()) return;
        handler.post(() -> {
            Logger.logAnalytics("flushPendingEventsInQueue()");
            store.flushQueue(userId, sdkId);
        });
    }

    /**
     * Variant of element_seen keyed by the bare elementName rather than name plus language,
     * sharing lastElementKey with trackAssistComplete; elementName must be non-null because equals
     * is called on it.
     */
    @Override
    public void trackAssistRetry(ProjectEntry projectParam,
                                 String currentLang,
                                 String pageName,
                                 String elementName) {
        if (isMissingProject("element_seen", projectParam)
                || elementName.equals(lastElementKey)) {
            return;
        }
        this.lastElementKey = elementName;
        handler.post(() -> {
            JSONObject action = EventFactory.createBuilder("element_seen", projectParam, sessionId)
                    .setLanguage(currentLang)
                    .setElementName(pageName)
                    .build();
            sendEvent(action);
        });
    }

    /**
     * Same as trackAssistAction with no flow or project ids, so the event carries only language
     * and project fields.
     */
    @Override
    public void trackAssistHide(ProjectEntry projectParam, String currentLang) {
        trackAssistAction(projectParam, currentLang, null, null);
    }

    /**
     * Full element_action event with no duplicate filtering, so each call posts one event.
     */
    @Override
    public void trackAssistFull(String parentProjectId,
                                String parentProjectName,
                                String parentDeploymentVersion,
                                ProjectEntry projectParam,
                                String pageName,
                                String elementName,
                                String currentLang,
                                String eventType,
                                String actionEventValue,
                                String selectedFlow,
                                String selectedProjectId) {
        if (isMissingProject("element_action", projectParam)) return;
        handler.post(() -> {
            JSONObject action = EventFactory.createBuilder("element_action", projectParam, sessionId)
                    .setElementName(elementName)
                    .setPageName(pageName)
                    .setLanguage(currentLang)
                    .setActionEventType(eventType)
                    .setActionEventValue(actionEventValue)
                    .setSelectedFlow(selectedFlow)
                    .setSelectedProjectId(selectedProjectId)
                    .setParentProjectId(parentProjectId)
                    .setParentDeploymentVersion(parentDeploymentVersion)
                    .setParentProjectName(parentProjectName)
                    .build();
            sendEvent(action);
        });
    }

    /**
     * Sends everything persisted: the store uploads each stored event, crash events singly and the
     * rest as one batch, and then the survey sender's sendRemainingEvents runs. Stored events are
     * removed only after a successful upload, so a failed upload leaves them for the next call.
     */
    @Override
    public void trackEvent(String userId, String sdkId) {
        Logger.logAnalytics("flushCachedEvents()");
        handler.post(() -> {
            store.flushStoredEvents(userId, sdkId);
            uploader.sendRemainingEvents(userId, sdkId);
        });
    }

    /**
     * Start event guarded by element. With a name, "Tab" and "en" give the key "Tab_en", and a
     * repeat of that key returns without sending. With a null name no key is built, nothing is
     * filtered and lastElementKey is kept. Otherwise it records the key and sends the start event
     * through trackAssistHide.
     */
    @Override
    public void trackAssistPause(ProjectEntry projectParam,
                                 String currentLang,
                                 String langElementName) {
        String elementKey = null;
        if (langElementName != null) {
            elementKey = langElementName + "_" + currentLang;
        }
        boolean isFlow = projectParam != null && projectParam.isFlowProject();
        String eventName = isFlow ? "flow_menu_start" : "flow_start";
        if (isMissingProject(eventName, projectParam)
                || elementKey != null && elementKey.equals(lastElementKey)) {
            return;
        }
        if (elementKey != null) {
            this.lastElementKey = elementKey;
        }
        trackAssistHide(projectParam, currentLang);
    }

    /**
     * Posts flow_opt_in with selectedFlow and selectedProjectId set; either is omitted from the
     * JSON when null.
     */
    @Override
    public void trackAssistResume(ProjectEntry projectParam,
                                  String currentLang,
                                  String selectedFlow,
                                  String selectedProjectId) {
        if (isMissingProject("flow_opt_in", projectParam)) return;
        handler.post(() -> {
            JSONObject action = EventFactory.createBuilder("flow_opt_in", projectParam, sessionId)
                    .setLanguage(currentLang)
                    .setSelectedFlow(selectedFlow)
                    .setSelectedProjectId(selectedProjectId)
                    .build();
            sendEvent(action);
        });
    }

    /**
     * Posts flow_opt_out carrying only language and project fields.
     */
    @Override
    public void trackAssistIgnore(ProjectEntry projectParam, String currentLang) {
        if (isMissingProject("flow_opt_out", projectParam)) return;
        handler.post(() -> {
            JSONObject action = EventFactory.createBuilder("flow_opt_out", projectParam, sessionId)
                    .setLanguage(currentLang)
                    .build();
            sendEvent(action);
        });
    }

    /**
     * Same as trackAssistFinish with no flow or project ids.
     */
    @Override
    public void trackAssistExpire(ProjectEntry projectParam, String currentLang) {
        trackAssistFinish(projectParam, currentLang, null, null);
    }
}
