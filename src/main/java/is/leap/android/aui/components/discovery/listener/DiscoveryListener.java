/*
 * Callbacks for discovery dismissals, flow readiness, outside clicks, flow-ref dismiss actions,
 * opt-in reports and a shown discovery.
 */
package is.leap.android.aui.components.discovery.listener;

import app.assist.config.FlowDiscovery;

public interface DiscoveryListener {

    void onDismissAt(int id);

    void onFlowReady(FlowDiscovery flowDiscovery);

    void onOutsideClick();

    void onDismissAction(String domain);

    void onReport(String projectId, String flowId, String taskId);

    void onDiscoveryShown();
}
