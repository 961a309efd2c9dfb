/*
 * Saves the chosen flow index for a project through the app holder, then removes that index from
 * discovery state and resets the flow session.
 */
package app.core.listener;

import app.sdk.client.AppHolder;

public class ContextStateUpdater {

    private final DiscoveryManager flowState;
    private final FlowManager sessionState;

    public ContextStateUpdater(DiscoveryManager flowState, FlowManager sessionState) {
        this.flowState = flowState;
        this.sessionState = sessionState;
    }

    /**
     * Persisting comes first, so the index is stored before the in-memory state is reset.
     */
    void storeFlowIndex(String projectId, int flowIndex) {
        AppHolder.getInstance().setFlowIndex(projectId, flowIndex);
        flowState.removeAndReset(flowIndex);
        sessionState.reset();
    }
}
