/*
 * Drives a TourStep session through AssistController and a PlayManager queue, and reports each
 * stage to a BridgeListener. setSession must come before beginSession: with no session,
 * beginSession only stores the screen name. beginSession either binds and shows the step's assist
 * or, when there is none, plays the linked flow for the screen name. onClose and onPlayComplete
 * may schedule timeoutRunnable; event paths such as setEventProperty, onEventResult and
 * onAnchorClick cancel it first. The flowName values "discovery", "assist" and "flow" switch
 * individual branches.
 */
package is.leap.android.aui.engine.assist;

import android.view.View;
import android.view.ViewGroup;

import app.assist.config.ActionTaken;
import app.assist.config.LinkedText;
import app.assist.config.Step;
import app.assist.config.TourStep;
import app.assist.config.Tooltip;
import app.core.SdkContext;
import app.ui.tracking.StringUtils;
import is.leap.android.aui.config.DeviceInfo;
import is.leap.android.aui.layer.view.listener.AssistEventListener;
import is.leap.android.aui.layer.view.listener.OnAnchorClickListener;
import is.leap.android.aui.components.web.BridgeListener;
import is.leap.android.aui.components.web.HostView;
import is.leap.android.aui.components.web.ViewContainer;
import is.leap.android.aui.components.web.WebViewListener;
import is.leap.android.aui.components.audio.PlayCallback;
import is.leap.android.aui.components.audio.PlayManager;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class AssistManager implements AssistEventListener, PlayCallback, OnAnchorClickListener, WebViewListener, ViewContainer, AssistController.ViewSource {

    private final SdkContext handler;
    private final BridgeListener tracker;
    private final ViewContainer delegate;
    private final PlayManager queue;
    /**
     * Scheduled on handler.getHandler() after the session duration. It posts the controller
     * restart to the main handler, then marks the queue played and reports the play.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        public void run() {
            handler.getMainHandler().post(new Runnable() {
                public void run() {
                    assistController.restart();
                }
            });
            queue.markPlayed();
            tracker.onPlayWithEvent(flowName, session);
        }
    };
    /**
     * Category passed to beginSession and compared against fixed names by the event handlers.
     */
    private String flowName;
    private TourStep session;
    /**
     * Screen name from beginSession. onClose uses it as the key into session.listeners.
     */
    private String sourceName;
    private final AssistController assistController;

    @Override
    public void setProgress(float progress) {
        if (delegate != null) delegate.setProgress(progress);
    }

    public boolean hasAssistLayer() {
        return assistController.hasAssistLayerView();
    }

    public AssistManager(BridgeListener tracker, ViewContainer delegate, SdkContext handler, HostView hostView) {
        this.tracker = tracker;
        this.delegate = delegate;
        this.handler = handler;
        // This manager serves as the controller's anchor-click delegate, web listener, event
        // listener, container and view source at once.
        assistController = new AssistController(handler, this, this, this, this, hostView, this);
        queue = new PlayManager(this);
    }

    private void cancelTimeout() {
        handler.getHandler().removeCallbacks(timeoutRunnable);
    }

    /**
     * If a layer is already eligible, only the arrow is dropped and the layer re-shown. Web steps
     * inject their script. Native steps need the session's anchor view and otherwise do nothing.
     * Callers ensure session is non-null before reaching the native branch.
     */
    private void showAssist(Step info) {
        if (info == null) return;
        if (assistController.isAssistLayerVisible()) {
            assistController.removeArrow();
            assistController.suspendLayer();
            return;
        }
        if (info.isWeb) {
            assistController.injectIntoWebView();
        } else {
            View anchorView = session.getAnchorView();
            if (anchorView == null) return;
            assistController.attachTargetView(anchorView);
        }
    }

    public void resumeAssist() {
        stopAssist();
        assistController.hideLayer();
    }

    /**
     * Keeps the session and layer, and only cancels the timeout and stops the bounds watchers.
     */
    public void pauseAssist() {
        cancelTimeout();
        assistController.releaseWatchers();
    }

    public void startAssist() {
        TourStep session = this.session;
        if (session == null) return;
        Step assistInfo = session.assistInfo;
        if (assistInfo == null) return;
        showAssist(assistInfo);
    }

    public void stopAssist() {
        session = null;
        cancelTimeout();
        assistController.restart();
    }

    public void releaseQueue() {
        queue.reset();
    }

    public void flushQueue() {
        queue.stopPlayback();
    }

    @Override
    public void onPlayStart() {
        tracker.onClose();
    }

    /**
     * Does nothing for click sessions or when no linked text exists for the label; otherwise the
     * queue plays it. Callers check that session is non-null first.
     */
    private void showFlowStep(String label) {
        if (session.isClick()) {
            return;
        }
        Map<String, LinkedText> listeners = session.listeners;
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        LinkedText flow = listeners.get(label);
        if (flow == null) return;
        queue.play(flow, label);
    }

    public ViewGroup getFlowGroup() {
        return assistController.getAssistGroup();
    }

    public TourStep getSession() {
        return session;
    }

    /**
     * The queue is released only when a different session object is set, compared by reference, so
     * setting the same session again keeps playback.
     */
    public void setSession(TourStep session) {
        if (this.session != session) {
            releaseQueue();
        }
        this.session = session;
    }

    @Override
    public View getAnchorView() {
        return session == null ? null : session.getSecondaryView();
    }

    @Override
    public View getTargetView() {
        return session == null ? null : session.getHighlightView();
    }

    /**
     * For example, a blank soundName plays the linked flow for sourceName at once. A sound with a
     * positive duration schedules timeoutRunnable after that duration. A duration of 0 schedules
     * nothing.
     */
    @Override
    public void onClose() {
        if (session == null) return;
        tracker.onStopWithEvent(flowName, session);
        if (StringUtils.isBlank(session.soundName)) {
            showFlowStep(sourceName);
            return;
        }
        long delay = session.getDuration();
        if (delay > 0) handler.getHandler().after(delay).execute(timeoutRunnable);
    }

    /**
     * A positive session duration defers completion to timeoutRunnable. Otherwise the queue is
     * marked played. "discovery" flows stop there without reporting, and resetOnComplete sessions
     * are torn down before the play event is reported.
     */
    @Override
    public void onPlayComplete() {
        tracker.onReset();
        if (session != null && session.getDuration() > 0L) {
            handler.getHandler().after(session.getDuration()).execute(timeoutRunnable);
            return;
        }
        queue.markPlayed();
        if ("discovery".equals(flowName)) return;
        if (session != null && session.resetOnComplete) {
            assistController.resetAndHide();
            assistController.cleanUp();
        }
        tracker.onPlayWithEvent(flowName, session);
    }

    @Override
    public void sendEvent(String event) {
        setEventProperty(event, null);
    }

    @Override
    public void sendPayload(JSONObject json) {
        tracker.onJsonMessage(json);
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onLoad() {
        flushQueue();
        tracker.onReset();
    }

    @Override
    public void onReady() {

    }

    public void beginDefault(String argSource, String screenName) {
        beginSession(argSource, DeviceInfo.DEFAULT_TOOLTIP, screenName, null);
    }

    /**
     * Any event cancels the timeout. An "anchorClick" outside discovery restarts the controller,
     * unless the step does not dismiss on anchor click; in that case the method returns before
     * flushing or tracking.
     */
    @Override
    public void setEventProperty(String event, Object value) {
        cancelTimeout();
        if (!"discovery".equals(flowName) && "anchorClick".equals(event)) {
            if (session != null) {
                Step step = session.assistInfo;
                if (step != null && !step.isDismissOnAnchorClick()) return;
            }
            assistController.restart();
        }
        // Manual-sequence sessions hide and clean up the assist after every event.
        if (session != null && session.isManualSequence) {
            assistController.resetAndHide();
            assistController.cleanUp();
        }
        flushQueue();
        tracker.onTrackEvent(flowName, session, event);
    }

    /**
     * A null action only cancels the timeout. endFlow stops the flow unless the category is
     * "assist"; the other branch tears down manual sequences and reports a play.
     */
    @Override
    public void onEventResult(ActionTaken action) {
        cancelTimeout();
        if (action == null) return;
        if (action.endFlow && !"assist".equals(flowName)) {
            assistController.releaseWatchers();
            tracker.onStopWithData(flowName, action);
        } else {
            if (session != null && session.isManualSequence) {
                assistController.resetAndHide();
                assistController.cleanUp();
            }
            tracker.onPlayWithData(flowName, action);
        }
    }

    /**
     * Forwarded only for the "flow" category, and only when TourStep.isAvailable is false for the
     * session.
     */
    @Override
    public void attachContainer(ViewGroup container) {
        if (!"flow".equals(flowName)) return;
        if (TourStep.isAvailable(session)) return;
        if (delegate != null) delegate.attachContainer(container);
    }

    @Override
    public void onAnchorClick() {
        cancelTimeout();
        tracker.onTrackEvent(flowName, session, null);
    }

    @Override
    public void onMessage(String message) {
        if ("assist".equals(flowName)) return;
        tracker.onDiscoveryShown(message);
    }

    /**
     * The controller and timeout are reset before binding, so nothing from a previous step stays
     * on screen or fires later. session.texts become the event properties, and session.isSkipped()
     * controls whether the layer can be dismissed.
     */
    public void beginSession(String categoryName, Tooltip cfg, String screenName, Set<String> targetIds) {
        this.sourceName = screenName;
        if (session == null) return;
        this.flowName = categoryName;
        assistController.restart();
        cancelTimeout();
        Step assistInfo = session.assistInfo;
        if (assistInfo == null) {
            showFlowStep(screenName);
            tracker.onStopWithEvent(categoryName, session);
        } else {
            assistController.bindAssist(assistInfo, session.texts, cfg, screenName, targetIds, session.isSkipped());
            showAssist(assistInfo);
        }
    }

    public void setArrowOffset(int offset) {
        assistController.updateArrowOffset(offset);
    }

    public void attachView(View anchorView) {
        assistController.attachView(anchorView);
    }
}
