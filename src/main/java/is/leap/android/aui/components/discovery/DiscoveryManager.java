/*
 * Tracks the current and next flow discovery and turns click and action events into calls on the
 * assist host, the listener and the DeviceInfo discovery flags. setCurrentDiscovery must be given
 * a discovery before showDiscovery or the event handlers can act on it. showDiscovery takes one of
 * three routes. A discovery with a flow ref is hidden and passed on as a dismiss action. An
 * auto-start, non-menu discovery is dismissed at its flow id and reported as shown. Otherwise a
 * "discovery" session starts from its instruction step. Dismiss and suspend paths flush the host
 * queue and update per-item states in DeviceInfo.
 */
package is.leap.android.aui.components.discovery;

import android.util.SparseBooleanArray;

import app.assist.config.ActionTaken;
import app.assist.config.FlowDiscovery;
import app.assist.config.Tooltip;
import app.assist.config.TourStep;
import sdk.common.core.app.model.CoreCache;
import app.core.SdkContext;
import app.core.SdkContext.AnalyticsConfig;

import is.leap.android.aui.AuiLog;
import is.leap.android.aui.state.DeviceInfo;
import is.leap.android.aui.engine.assist.AssistManager;
import is.leap.android.aui.components.discovery.listener.DiscoveryListener;

public class DiscoveryManager {

    private final DiscoveryListener listener;
    /**
     * Keyed by discovery itemId; filled in showDiscovery, read by isShown, emptied by clearShown.
     */
    private final SparseBooleanArray shownIds = new SparseBooleanArray();
    private FlowDiscovery currentDiscovery;
    private FlowDiscovery nextDiscovery;
    private final AnalyticsConfig handler;
    private final AssistManager host;

    public DiscoveryManager(DiscoveryListener listener, AssistManager host, SdkContext sdkContext) {
        this.listener = listener;
        this.handler = sdkContext.getHandler();
        this.host = host;
    }

    //utility
    private boolean isDismissAction(String type) {
        return "outsideAnchorClick".equals(type) || "optOutClick".equals(type);
    }

    private void dismissAt(int id) {
        setHostVisible(true);
        notifyListenerAt(id);
    }

    private void dismissAndReport(ActionTaken action) {
        setHostVisible(true);
        reportEvent(action);
    }

    private boolean showIfNeeded(FlowDiscovery discovery) {
        if (canShow(discovery)) {
            dismissAt(discovery.getFlowId());
            return true;
        }
        return false;
    }

    /**
     * host.stopAssist() is posted through the handler rather than called inline; the null check on
     * host runs when the task runs.
     */
    private void refreshHostLater() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (host == null)
                    return;
                host.stopAssist();
            }
        });
    }

    //interaction event handlers

    public FlowDiscovery getNextDiscovery() {
        return nextDiscovery;
    }

    public void onClickEvent(TourStep step, String type) {
        // Anchor clicks are ignored before any other check.
        if ("anchorClick".equals(type)) {
            return;
        }

        if (isDismissAction(type)) {
            suspendDiscovery();
            if (listener != null) {
                listener.onOutsideClick();
            }
            return;
        }

        // A null step is ignored only for types that are not dismiss actions.
        if (step == null)
            return;

        if (currentDiscovery != null) {
            dismissAt(currentDiscovery.getFlowId());
        }
    }

    public void handleEvent(ActionTaken action) {
        if (action == null)
            return;

        // Every non-null action schedules the host refresh, even on the branches that return
        // early.
        refreshHostLater();

        // A language button passes the current discovery, which may be null, to onFlowReady.
        if (action.isLanguageButton()) {
            listener.onFlowReady(currentDiscovery);
            return;
        }

        // On opt-in, menu-trigger discoveries are reported to the listener, while the others are
        // dismissed at their flow id.
        if (action.optIn) {
            if (currentDiscovery == null) {
                return;
            }

            if (currentDiscovery.isFlowMenuTrigger()) {
                dismissAndReport(action);
                return;
            }

            dismissAt(currentDiscovery.getFlowId());
            return;
        }

        if (action.close) {
            suspendDiscovery();
            if (listener != null) {
                listener.onOutsideClick();
            }
        }
    }

    //utility
    public void setHostVisible(boolean visible) {
        host.flushQueue();
        DeviceInfo.setDiscoveryVisible(false);
        if (currentDiscovery != null)
            DeviceInfo.discoveryStates.put(currentDiscovery.itemId, visible);
    }

    public boolean isShown(int taskId) {
        return shownIds.get(taskId);
    }

    public boolean isCurrent(FlowDiscovery discovery) {
        FlowDiscovery current = getCurrentDiscovery();
        return current != null && current.equals(discovery);
    }

    public FlowDiscovery getCurrentDiscovery() {
        return currentDiscovery;
    }

    public void notifyListenerAt(int id) {
        if (listener != null) {
            listener.onDismissAt(id);
        }
    }

    //discovery handlers
    public void setCurrentDiscovery(FlowDiscovery discovery) {
        if (discovery == null)
            return;

        AuiLog.log("DiscoveryManager: leapFlowDiscovery" + discovery);

        this.currentDiscovery = discovery;
    }

    public void reportEvent(ActionTaken action) {
        if (listener != null && action != null) {
            listener.onReport(action.projectId, action.deepLink, action.flowTitle);
        }
    }

    public void setNextDiscovery(FlowDiscovery discovery) {
        nextDiscovery = discovery;
    }

    public boolean isCurrentBlocking() {
        return currentDiscovery != null && currentDiscovery.isFlowMenuTrigger();
    }

    public void onActivityPause() {
        AuiLog.log("onActivityPause");

        // When paused, a discovery with no flow ref is dropped before the host is stopped.
        if (DeviceInfo.paused && currentDiscovery != null && !currentDiscovery.hasFlowRef())
            currentDiscovery = null;

        refreshHost();
    }

    /**
     * True only for a non-null, autoStart discovery that is not a flow menu trigger; for example,
     * autoStart true and menu trigger false gives true.
     */
    public boolean canShow(FlowDiscovery discovery) {
        return !(discovery == null || !discovery.autoStart || discovery.isFlowMenuTrigger());
    }

    /**
     * Stores true for the current item, then flushes and releases the host queue and marks
     * discovery visible.
     */
    public void suspendDiscovery() {
        if (currentDiscovery != null)
            DeviceInfo.discoveryStates.put(currentDiscovery.itemId, true);
        host.flushQueue();
        host.releaseQueue();
        DeviceInfo.setDiscoveryVisible(true);
    }

    public void resumeDiscovery() {
        if (currentDiscovery != null) {

            if (currentDiscovery.hasFlowRef()) {
                currentDiscovery.clearFlowRef();
            }

            DeviceInfo.putDiscoveryState(currentDiscovery.itemId, true);
        }

        // The global visible flag is restored only when DeviceInfo is not paused.
        if (!DeviceInfo.paused) {
            DeviceInfo.setDiscoveryVisible(true);
        }
    }

    public void refreshHost() {
        if (host != null) {
            host.stopAssist();
        }
    }

    public void resetCurrentDiscovery() {
        AuiLog.log("DiscoveryManager: resetCurrentDiscovery");
        currentDiscovery = null;
    }

    public void clearShown() {
        shownIds.clear();
    }

    public void showDiscovery() {
        AuiLog.log("DiscoveryManager: showDiscovery");
        if (currentDiscovery == null) {
            return;
        }

        // In the flow-ref route nextDiscovery is cleared and the item is not marked shown.
        if (currentDiscovery.hasFlowRef()) {
            setHostVisible(false);
            listener.onDismissAction(currentDiscovery.getFlowRefId());
            nextDiscovery = null;
            return;
        }

        // The item is marked shown before the route is chosen, so isShown is true for the
        // auto-start route too.
        if (!shownIds.get(currentDiscovery.itemId)) {
            shownIds.put(currentDiscovery.itemId, true);
        }

        // On this route dismissAt sets the host visible and calls onDismissAt with the flow id.
        if (showIfNeeded(currentDiscovery)) {
            listener.onDiscoveryShown();
            return;
        }

        TourStep step = currentDiscovery.instruction;
        if (step == null)
            return;

        //new discovery session
        host.setSession(step);

        Tooltip tooltip = new Tooltip(DeviceInfo.sessionTracker);
        tooltip.setCollapsed(currentDiscovery.enableIcon);

        host.beginSession("discovery", tooltip, CoreCache.getPreferredAppId(), currentDiscovery.uniqueIds);
    }
}
