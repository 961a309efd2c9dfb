/*
 * Keeps the stages of the current page flow and acts as the StageManager's listener, tracking show
 * counts by stage name and, for static flows, dismissals by stage name. setCurrentFlow loads a
 * flow's stages minus those already dismissed. When the host reports a static flow,
 * getVisiblePages narrows them to the current page's stage. The two maps outlive reset() and
 * clearState(); only clearCounts and clearShown empty them.
 */
package app.core.listener;

import app.core.Logger;
import app.assist.config.PageConfig;
import app.assist.config.ShowCaps;
import app.assist.config.Stage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageManager implements StageManager.StageListener {

    /**
     * Replaced by a fresh list on each flow change or state clear; never null.
     */
    private List<Stage> pages;
    private PageConfig currentFlow;
    private final PageHost host;
    private final Map<String, Integer> shownCounts = new HashMap<>();
    private final Map<String, Boolean> staticDismissed = new HashMap<>();
    private String currentPageName;

    private boolean isSameFlow(PageConfig flow1, PageConfig flow2) {
        return flow2 != null && flow1 != null && flow2.itemId == flow1.itemId;
    }

    /**
     * -1 means never shown, so under a cap of 0 an unshown stage counts as not dismissed until its
     * first showing.
     */
    private int getShownCount(String key) {
        Integer count = shownCounts.get(key);
        return count == null ? -1 : count;
    }

    private void incrementShown(String key) {
        Integer count = shownCounts.get(key);
        if (count == null) {
            count = 0;
        }
        shownCounts.put(key, count + 1);
    }

    public PageManager(PageHost host) {
        this.host = host;
        pages = new ArrayList<>();
    }

    @Override
    public boolean isStaticFlow() {
        return host.isStaticFlow();
    }

    @Override
    public void onFlowComplete() {
        host.onStateChanged();
    }

    @Override
    public void setCurrentPage(String pageName) {
        // Only static flows track the current page name; other flows ignore it.
        if (!isStaticFlow()) return;

        this.currentPageName = pageName;
    }

    @Override
    public void markDismissed(Stage stage) {
        if (!isStaticFlow()) return;

        if (stage == null) return;

        String pageName = stage.name;

        Logger.logCore("staticFlowStageDismissMap updateStaticFlowDismissMap: " + pageName + ": marking as true");
        staticDismissed.put(pageName, true);
    }

    /**
     * In static flows a stage is dismissed only after markDismissed has named it. Otherwise it is
     * dismissed when a show cap is set and met: with a cap of 2, two recordShown calls give a
     * count of 2, and 2 >= 2.
     */
    @Override
    public boolean isStageDismissed(Stage stage) {
        if (isStaticFlow()) {
            Boolean dismissed = staticDismissed.get(stage.name);
            return dismissed != null && dismissed;
        }

        ShowCaps caps = stage.frequency;
        if (caps == null) {
            return false;
        }

        if (caps.stageShowLimit == -1) {
            return false;
        }

        return this.getShownCount(stage.name) >= stage.frequency.stageShowLimit;
    }

    /**
     * Finds a stage with the same item id, then removes the given stage object and stops at once,
     * so the for-each never resumes over the changed list.
     */
    @Override
    public void removeStage(Stage stage) {
        if (stage == null) {
            return;
        }

        if (pages == null) return;

        if (pages.isEmpty()) return;

        for (Stage s : this.pages) {
            if (stage.itemId != s.itemId) continue;

            this.pages.remove(stage);
            break;
        }
    }

    @Override
    public void recordShown(Stage stage) {
        if (stage == null) {
            return;
        }

        this.incrementShown(stage.name);
    }

    /**
     * True when no flow is current or the ids differ; flow must be non-null whenever a flow is
     * current.
     */
    public boolean isDifferentFlow(PageConfig flow) {
        return this.currentFlow == null || this.currentFlow.itemId != flow.itemId;
    }

    /**
     * A flow with the current item id is ignored, so setting it again does not re-filter. A null
     * flow clears the current flow but keeps the old stage list.
     */
    public void setCurrentFlow(PageConfig flow) {
        if (this.isSameFlow(flow, this.currentFlow)) return;

        this.currentFlow = flow;

        if (flow == null) return;

        List<Stage> filtered = new ArrayList<>();

        List<Stage> stages = flow.stages;

        if (stages == null || stages.isEmpty()) {
            pages = filtered;
            return;
        }

        for (Stage s : stages) {
            if (this.isStageDismissed(s)) continue;

            filtered.add(s);
        }

        pages = filtered;
    }

    public void clearShown(String pageName) {
        shownCounts.remove(pageName);
    }

    public void clearCounts() {
        shownCounts.clear();
        staticDismissed.clear();
    }

    public int getFlowId() {
        if (currentFlow == null) return -1;

        return currentFlow.itemId;
    }

    public String getFlowName() {
        if (currentFlow == null) {
            return null;
        }

        return currentFlow.label;
    }

    /**
     * Non-static flows get the live stage list itself. Static flows get a new list holding at most
     * the first stage named after the current page.
     */
    public List<Stage> getVisiblePages() {
        if (!isStaticFlow()) {
            return pages;
        }

        List<Stage> currentPageStages = new ArrayList<>();
        for (Stage p : this.pages) {
            if (!p.name.equals(this.currentPageName)) {
                continue;
            }

            currentPageStages.add(p);
            break;
        }

        return currentPageStages;
    }

    public boolean hasStickyPage() {
        List<Stage> list = this.getVisiblePages();
        if (list == null) {
            return false;
        }

        for (Stage p : list) {
            if (p.sticky) return true;
        }

        return false;
    }

    public void reset() {
        Logger.logCore("PageManager reset()");
        clearState();
    }

    public void clearCurrentPage() {
        currentPageName = null;
    }

    /**
     * Resets only the stage list and current flow; show counts and static dismissals are kept.
     */
    public void clearState() {
        pages = new ArrayList<>();
        currentFlow = null;
    }
}
