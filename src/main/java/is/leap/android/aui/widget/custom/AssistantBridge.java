/*
 * Contract between assistant content and its host: title, subtitle and locale getters, a JSON
 * config sink, typed outgoing messages, an enabled flag and size callbacks.
 */
package is.leap.android.aui.widget.custom;

import org.json.JSONObject;

public interface AssistantBridge {

    String getTitle();

    String getSubtitle();

    String getLocale();

    String getLocalesJson();

    String getSelectedLocale();

    void applyConfig(JSONObject jsonObject);

    void sendMessage(String type, Object payload);

    boolean isEnabled();

    void onLayout(int width, int currentHeight);

    void onSizeChanged(int width, int height);
}
