/*
 * Persists analytics events and uploads them. Each queued event is written under its id to the
 * preferences from AppHolder and kept in a small in-memory queue. A full queue, or flushQueue,
 * posts the queue as one JSON array, and only an HTTP 200 response deletes the stored copies of
 * the uploaded events. flushStoredEvents re-reads every stored entry, sending crash events singly
 * to the exception endpoint and the rest as one batch, so anything whose upload failed goes out
 * again on that call.
 */
package app.analytics.impl;

import android.content.SharedPreferences;

import app.sdk.lib.AppHolder;
import app.core.Logger;
import app.sdk.lib.core.config.CoreCache;
import leap.network.http.BaseApiRequest;
import leap.network.http.NetworkRequest;
import leap.network.http.NetworkResponse;
import leap.network.http.PriorityDispatcher;
import leap.network.http.ResponseCallback;
import app.ui.tracking.JsonUtils;
import app.ui.tracking.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EventStore extends BaseApiRequest {

    private final PriorityDispatcher networkClient;
    private final EventQueue queue;

    protected EventStore() {
        this.networkClient = new PriorityDispatcher();
        this.queue = new EventQueue();
    }

    /**
     * Posts the list as a JSON array body. Status 200 removes the stored copies; any other status
     * or a failure only logs, leaving them stored for a later flushStoredEvents.
     */
    private synchronized void uploadBatch(List<JSONObject> events,
                                          String userId,
                                          String sdkId) {
        String endpoint = analyticsUrl(userId);
        new NetworkRequest("POST")
                .setUrl(endpoint)
                .setLogEnabled(CoreCache.tracking)
                .setJsonArrayBody(events)
                .addHeaders(buildBaseHeaders(userId, sdkId))
                .execute(networkClient, new ResponseCallback() {
                    @Override
                    public void onSuccess(NetworkRequest request, NetworkResponse response) {
                        int statusCode = response.statusCode;
                        if (statusCode == 200) {
                            Logger.logAnalytics("Analytics event successfully sent");
                            removeUploadedEvents(events);
                        } else {
                            Logger.logAnalytics("Analytics event sending failed with code : "
                                    + statusCode);
                        }
                    }

                    @Override
                    public void onFailure(NetworkRequest request,
                                          NetworkResponse response,
                                          Exception error) {
                        Logger.logAnalytics("Analytics event sending failed: " + error.getMessage());
                    }
                });
    }

    /**
     * An absent or empty id gives null, so such events are never stored or removed.
     */
    private String getEventId(JSONObject evt) {
        if (evt == null) return null;
        String id = evt.optString("id", "");
        return StringUtils.isNullOrEmpty(id) ? null : id;
    }

    /**
     * Removes the stored copy of each event of the batch; events with no stored copy are passed
     * over.
     */
    private void removeUploadedEvents(List<JSONObject> batch) {
        if (batch == null || batch.isEmpty()) return;
        SharedPreferences pref = AppHolder.getPreferences();
        Map<String, ?> allEntries = pref.getAll();
        // With no stored entries there is nothing to remove, so the per-event lookups are skipped.
        if (allEntries == null || allEntries.isEmpty()) return;

        for (JSONObject ev : batch) {
            removeEvent(ev);
        }
    }

    /**
     * Deletes the stored copy keyed by the event's id if present; apply writes it out to disk
     * asynchronously.
     */
    private void removeEvent(JSONObject evt) {
        if (evt == null) return;
        String id = getEventId(evt);
        if (StringUtils.isNullOrEmpty(id)) return;

        SharedPreferences pref = AppHolder.getPreferences();
        if (!pref.contains(id)) return;

        pref.edit().remove(id).apply();
    }

    /**
     * Stores the event's JSON text under its id, so a second save with the same id overwrites the
     * first; events without an id are silently not stored.
     */
    void saveEvent(JSONObject eventJson) {
        if (eventJson == null) return;
        SharedPreferences pref = AppHolder.getPreferences();
        String evtId = getEventId(eventJson);
        if (StringUtils.isNullOrEmpty(evtId)) return;
        pref.edit().putString(evtId, eventJson.toString()).apply();
    }

    /**
     * Flushes before adding, so the incoming event starts the next batch. Example: with five
     * events queued, the sixth call uploads those five and leaves only the sixth queued. The event
     * is stored before queueing, so it survives if its upload never succeeds.
     */
    void enqueueEvent(JSONObject evt, String userId, String sdkId) {
        if (queue.isFull()) {
            Logger.logAnalytics("Analytics Queue size full, flushing...");
            flushQueue(userId, sdkId);
        }
        Logger.logAnalytics("Adding event to analytics Queue: "
                + evt.optString("eventName") + " : " + evt);
        saveEvent(evt);
        queue.addEvent(evt);
    }

    /**
     * Empties the in-memory queue without uploading; stored copies stay in the preferences.
     */
    void clearQueue() {
        queue.drainEvents();
    }

    void flushQueue(String userId, String sdkId) {
        List<JSONObject> batch = queue.drainEvents();
        if (batch == null || batch.isEmpty()) return;
        Logger.logAnalytics("Sending event from analytics Queue, size: " + batch.size());
        uploadBatch(batch, userId, sdkId);
    }

    /**
     * Sends one crash event as a JSON object to the exception endpoint; only status 200 removes
     * its stored copy.
     */
    synchronized void uploadCrashEvent(JSONObject crashEvent, String userId, String sdkId) {
        String endpoint = exceptionUrl(userId);
        new NetworkRequest("POST")
                .setUrl(endpoint)
                .setLogEnabled(CoreCache.tracking)
                .setJsonBody(crashEvent)
                .addHeaders(buildBaseHeaders(userId, sdkId))
                .execute(networkClient, new ResponseCallback() {

                    @Override
                    public void onSuccess(NetworkRequest request, NetworkResponse response) {
                        int code = response.statusCode;
                        if (code == 200) {
                            Logger.logAnalytics("Crash event successfully sent");
                            removeEvent(crashEvent);
                        } else {
                            Logger.logAnalytics("Crash event sending failed with code : " + code);
                        }
                    }

                    @Override
                    public void onFailure(NetworkRequest request,
                                          NetworkResponse response,
                                          Exception error) {
                        Logger.logAnalytics("Crash event sending failed: " + error.getMessage());
                    }
                });
    }

    /**
     * Every value in these preferences must be a String, since each one is cast. Empty or
     * unparsable values are skipped, crash events are uploaded one request each, and the rest go
     * together in one batch.
     */
    void flushStoredEvents(String userId, String sdkId) {
        SharedPreferences pref = AppHolder.getPreferences();
        if (pref == null) return;

        Map<String, ?> allPrefs = pref.getAll();
        if (allPrefs == null || allPrefs.isEmpty()) return;

        List<JSONObject> batch = new ArrayList<>();
        for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {
            String raw = (String) entry.getValue();
            if (StringUtils.isNullOrEmpty(raw)) continue;

            JSONObject storedEvent = JsonUtils.parseJsonObject(raw);
            if (storedEvent == null) continue;
            if (EventFactory.isCrashEvent(storedEvent)) {
                Logger.logAnalytics("Sending crash events from shared prefs");
                uploadCrashEvent(storedEvent, userId, sdkId);
                continue;
            }
            batch.add(storedEvent);
        }

        if (!batch.isEmpty()) {
            Logger.logAnalytics("Sending remaining analytics events from shared prefs,"
                    + " size: " + batch.size());
            uploadBatch(batch, userId, sdkId);
        }
    }

    boolean isQueueEmpty() {
        return queue.isEmpty();
    }
}
