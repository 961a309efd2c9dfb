/*
 * Callbacks for the web bridge: raw JSON messages, play and stop requests keyed by event id with a
 * tour step or by event type with action data, and close, reset, discovery-shown and tracking
 * events.
 */
package is.leap.android.aui.components.web;

import app.assist.config.ActionTaken;
import app.assist.config.TourStep;

import org.json.JSONObject;

public interface BridgeListener {

    void onJsonMessage(JSONObject json);

    void onPlayWithEvent(String eventId, TourStep step);

    void onStopWithEvent(String eventId, TourStep step);

    void onClose();

    void onDiscoveryShown(String actionType);

    void onPlayWithData(String eventType, ActionTaken data);

    void onStopWithData(String eventType, ActionTaken data);

    void onReset();

    void onTrackEvent(String eventType, TourStep step, String pronounce);
}
