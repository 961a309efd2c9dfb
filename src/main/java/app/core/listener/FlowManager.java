/*
 * Holds the flow being run as a copy made by the Flow copy constructor, along with its name and
 * tag. start stores all three, and getStages lists the special steps before the regular ones.
 * finish marks the flow finished in CoreCache by its tag before clear wipes all three fields. A
 * null flow passed to start or setFlowData leaves the previous flow data in place.
 */
package app.core.listener;

import app.sdk.assist.core.config.CoreCache;
import app.assist.config.Flow;
import app.assist.config.PageConfig;
import app.sdk.assist.core.config.model.ProjectInfo;

import java.util.ArrayList;
import java.util.List;

public class FlowManager {

    private String flowTag;
    private String flowName;
    private Flow flowData;

    private void storeFlow(Flow flow) {
        if (flow == null) return;
        flowData = new Flow(flow);
    }

    public void reset() {
        clear();
    }

    void setFlowData(Flow flow) {
        storeFlow(flow);
    }

    public void start(Flow flow, String name, String tag) {
        storeFlow(flow);
        this.flowName = name;
        this.flowTag = tag;
    }

    /**
     * -1 when no flow is held; getFlowInfo then looks up id -1 under the "flow_" prefix.
     */
    public int getFlowId() {
        if (flowData != null) {
            return flowData.flowId;
        }

        return -1;
    }

    public List<PageConfig> getStages() {
        if (flowData == null) return null;

        List<PageConfig> allPages = new ArrayList<>();
        if (flowData.specialSteps != null) {
            allPages.addAll(flowData.specialSteps);
        }

        if (flowData.regularSteps != null) {
            allPages.addAll(flowData.regularSteps);
        }

        return allPages;
    }

    public ProjectInfo getFlowInfo() {
        return CoreCache.getProjectInfo(getFlowId(), "flow_");
    }

    public String getFlowName() {
        return flowName;
    }

    public String getFlowTag() {
        return flowTag;
    }

    public void finish() {
        CoreCache.markFlowFinished(flowTag);

        clear();
    }

    /**
     * Only special steps count, so a flow with only regular steps reports false.
     */
    public boolean hasStages() {
        if (flowData == null) {
            return false;
        }

        return flowData.specialSteps != null && !flowData.specialSteps.isEmpty();
    }

    public void clear() {
        flowData = null;
        flowTag = null;
        flowName = null;
    }
}
