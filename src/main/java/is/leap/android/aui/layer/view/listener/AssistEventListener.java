/*
 * Callback contract through which assist views report named events, JSON payloads, event
 * properties and action results.
 */
package is.leap.android.aui.layer.view.listener;

import app.assist.config.ActionTaken;

import org.json.JSONObject;

public interface AssistEventListener {
     void sendEvent(String eventName);
     void sendPayload(JSONObject payload);
     void setEventProperty(String key, Object value);
     void onEventResult(ActionTaken result);
}
