/*
 * Posts survey events as a JSON array to the analytics URL and keeps undelivered events in
 * SharedPreferences, one entry per wfe_event_id holding the event's JSON string. A 200 removes the
 * sent events from storage; any other status or a network failure stores them, and
 * sendRemainingEvents reads every stored entry back and sends it again.
 */
package app.survey.events;

import android.content.SharedPreferences;

import app.sdk.core.AppHolder;
import app.core.Logger;
import app.sdk.core.internal.config.ConfigCache;
import leap.network.http.BaseApiRequest;
import leap.network.http.NetworkRequest;
import leap.network.http.NetworkResponse;
import leap.network.http.PriorityDispatcher;
import leap.network.http.ResponseCallback;
import app.ui.tracking.JsonUtils;
import app.ui.tracking.StringUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SurveyEventSender extends BaseApiRequest {

    private final PriorityDispatcher httpConfig;

    public SurveyEventSender(PriorityDispatcher httpConfig) {
        this.httpConfig = httpConfig;
    }

    /**
     * Returns null, never a blank string, when the event, its properties object or the id is
     * missing.
     */
    private String extractEventId(JSONObject surveyEvent) {
        if (surveyEvent == null) return null;
        JSONObject properties = surveyEvent.optJSONObject("properties");
        if (properties == null) return null;

        String eventId = properties.optString("wfe_event_id", "");
        if (StringUtils.isBlank(eventId)) return null;
        return eventId;
    }

    private void removeSentEvent(JSONObject surveyEvent) {
        if (surveyEvent == null) return;
        String eventId = extractEventId(surveyEvent);
        if (StringUtils.isBlank(eventId)) return;

        SharedPreferences prefs = AppHolder.getPreferences();
        if (!prefs.contains(eventId)) return;

        prefs.edit().remove(eventId).apply();
    }

    /**
     * Removal is skipped entirely when fewer entries are stored than events were sent: with 3
     * events sent and 2 entries stored, nothing is removed.
     */
    private void removeSentEvents(final List<JSONObject> surveyEvents) {
        if (surveyEvents == null || surveyEvents.isEmpty()) return;
        SharedPreferences preferences = AppHolder.getPreferences();
        Map<String, ?> stored = preferences.getAll();
        if (stored == null) return;
        if (stored.size() < surveyEvents.size()) return;

        for (JSONObject surveyEvent : surveyEvents) {
            removeSentEvent(surveyEvent);
        }
    }

    /**
     * Synchronized on this instance, so two calls do not overlap while building and dispatching
     * their requests.
     */
    public synchronized void sendEvents(final List<JSONObject> surveyEvents, final String appId, String token) {
        String uiserverUrl = analyticsV2Url(appId);

        new NetworkRequest("POST")
                .setUrl(uiserverUrl)
                .setLogEnabled(ConfigCache.tracking)
                .setJsonArrayBody(surveyEvents)
                .addHeaders(buildBaseHeaders(appId, token))
                .execute(httpConfig, new ResponseCallback() {
                    @Override
                    public void onSuccess(NetworkRequest request, NetworkResponse response) {
                        int status = response.statusCode;
                        // Only exactly 200 counts as delivered; other 2xx codes are stored for
                        // resending.
                        if (status == HttpURLConnection.HTTP_OK) {
                            Logger.logAnalytics("Survey event successfully sent");
                            removeSentEvents(surveyEvents);
                        } else {

                            // Storing under the event id overwrites an earlier copy, so an event
                            // that fails again is not duplicated.
                            storeFailedEvents(surveyEvents);
                            Logger.logAnalytics("Survey event sending failed with code : " + status);
                        }
                    }

                    @Override
                    public void onFailure(NetworkRequest request, NetworkResponse response, Exception err) {
                        storeFailedEvents(surveyEvents);
                        Logger.logAnalytics("Survey event sending failed: " + err.getMessage());
                    }
                });
    }

    /**
     * Every stored value is cast to String and parsed as one event, so the preferences must hold
     * only these entries. Entries stay stored until a 200 response removes them.
     */
    public void sendRemainingEvents(String appId, String token) {
        SharedPreferences preferences = AppHolder.getPreferences();
        if (preferences == null) return;

        Map<String, ?> allEntries = preferences.getAll();
        if (allEntries == null || allEntries.isEmpty()) return;

        List<JSONObject> surveyEvents = new ArrayList<>();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            String eventStr = (String) entry.getValue();
            if (StringUtils.isBlank(eventStr)) continue;
            surveyEvents.add(JsonUtils.parseJsonObject(eventStr));
        }

        if (surveyEvents.isEmpty()) return;

        Logger.logAnalytics("Sending remaining survey events from shared prefs, size: " + surveyEvents.size());
        sendEvents(surveyEvents, appId, token);
    }

    /**
     * Each event is written with its own edit and apply, keyed by its event id.
     */
    void storeFailedEvents(List<JSONObject> failedEvents) {
        if (failedEvents == null || failedEvents.isEmpty()) return;

        SharedPreferences preferences = AppHolder.getPreferences();

        for (JSONObject failedEvent : failedEvents) {
            String eventId = extractEventId(failedEvent);
            // An event with no id cannot be stored; the others still are.
            if (StringUtils.isBlank(eventId)) continue;

            preferences.edit()
                    .putString(eventId, failedEvent.toString())
                    .apply();
        }
    }

}
