/*
 * Callback through which discovery handling reports a named event together with the related
 * project info.
 */
package app.core.listener;

import app.sdk.assist.core.config.model.ProjectInfo;

public interface DiscoveryListener {
    void onDiscoveryEvent(String eventName, ProjectInfo projectConfig);
}
