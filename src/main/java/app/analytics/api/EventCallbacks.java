/*
 * Declares the calls that record guide activity and send its payloads. Setters hold the frame
 * depth, language and status, and record calls log seen elements, actions, errors, tags and flows
 * against a screen. Further calls store free key-value data, flush, send a single JSON payload or
 * a batch with a discovery object, and drop pending data.
 */
package app.analytics.api;

import android.util.Pair;

import app.assist.config.ActionTaken;
import app.assist.config.TourStep;

import org.json.JSONArray;
import org.json.JSONObject;

public interface EventCallbacks {

    void setFrame(int depth);

    void setLanguage(String language);

    void setStatus(int status);

    void reset();

    void recordSeen(String lastScreen, TourStep stepAction);

    void recordElement(String elementId, TourStep stepAction);

    void recordAction(String lastScreen, TourStep stepAction, String selectedLanguage);

    void recordError(String lastScreen, ActionTaken actionTaken);

    void recordPair(String lastScreen, Pair<String, String> stepAction);

    void recordTag(String tagV, String tagText);

    void recordFlow(String flowLabels, String flowKeys);

    void putValue(String key, Object value);

    void flush();

    void sendJson(JSONObject stepPayload);

    void sendBatch(JSONArray payloads, JSONObject discovery);

    void clearPending();
}
