/*
 * Runs a repeating screen-detection loop and turns what it finds into events on a TrackerCallbacks
 * listener. Each pass of the Runnable built in startDetection snapshots the decor view into a
 * ViewNode tree and finds a WebView. It then feeds either assists and discoveries to
 * AssistDetector, or the start screen, pages and stages to StartScreenDetector, ListTrigger and
 * FlowTrigger, and reposts itself. Results return through the anonymous listener fields, and the
 * dispatch listeners forward only pointers that differ from the last one sent. setListener should
 * come before reset or any view detachment, which use the listener without a null check.
 */
package app.ads.trigger;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import app.ActivityViews;
import app.analytics.api.TrackerCallbacks;
import app.analytics.impl.EventMapper;
import app.assist.config.AssistAction;
import app.assist.config.FlowDiscovery;
import app.assist.config.PageConfig;
import app.assist.config.Stage;
import app.assist.config.Step;
import app.assist.config.TourItem;
import app.assist.config.TourStep;
import app.assist.config.ViewNode;
import app.assist.config.ViewRef;
import app.config.LeapCoreCache;
import app.core.ActivityTracker;
import app.core.Logger;
import app.core.SdkContext;
import app.core.listener.AssistManager;
import app.core.listener.DiscoveryManager;
import app.core.listener.FlowManager;
import app.core.listener.PageManager;
import app.core.listener.StageManager;
import app.core.listener.view.ViewFactory;
import app.core.listener.view.WebViewLocator;
import app.ui.tracking.AppUtils;
import app.ui.tracking.DownloadAliasBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContextDetector {

    private final PageManager pageManager;
    private final FlowManager flowManager;
    private final DiscoveryManager discoveryManager;
    private final StageManager stageManager;
    private final AssistManager assistManager;
    private final ListTrigger listTrigger;
    private final StartScreenDetector startScreenDetector;
    private final AssistDetector assistDetector;
    private final FlowTrigger flowTrigger;
    private final ResultDispatcher flowDispatcher;
    private final ResultDispatcher assistDispatcher;
    private final ViewTracker viewTracker;
    /**
     * Records whether "onPlatformInjectionChanged" was last sent for activation. togglePlatform
     * flips it only on a change, so the event fires once per transition rather than once per pass.
     */
    private boolean platformInjected;
    /**
     * Runs the detection Runnable and its reposts. handler instead receives the target work posted
     * by dispatchDetection.
     */
    private final SdkContext.AnalyticsConfig scheduler;
    private final SdkContext.AnalyticsConfig handler;
    /**
     * The last pointers passed to trackPointer for flows and for assists. A pointer equal to these
     * is not sent again, and resetting them to null forces the next one through.
     */
    private TourStep lastFlowPointer = null;
    private TourStep lastAssistPointer = null;
    /**
     * -1 marks that no rotation has been recorded yet, so the first call to updateLayoutMode
     * always stores the real rotation.
     */
    private int lastLayoutMode = -1;
    /**
     * Weak references remember the attached decor view and web view without keeping them alive.
     * Null means nothing is attached, so the next pass attaches again.
     */
    private WeakReference<View> viewRef;
    private WeakReference<WebView> webViewRef;
    private Runnable refreshRunnable;
    private TrackerCallbacks listener;

    public ContextDetector(SdkContext sdk,
                           DiscoveryManager discoveryManager,
                           FlowManager flowManager,
                           PageManager pageManager,
                           StageManager stageManager, AssistManager assistManager,
                           FlowChecker flowChecker) {

        this.discoveryManager = discoveryManager;
        this.flowManager = flowManager;
        this.pageManager = pageManager;
        this.stageManager = stageManager;
        this.assistManager = assistManager;

        // The anonymous listener fields declared below are instance initializers, which Java runs
        // before this constructor body, so they are already non-null when passed here.
        this.listTrigger = new ListTrigger(pageListener, sdk);
        this.flowTrigger = new FlowTrigger(stageListener, sdk, flowChecker);
        this.flowDispatcher = new ResultDispatcher(flowPointerListener);
        this.startScreenDetector = new StartScreenDetector(startScreenListener, sdk);
        this.assistDetector = new AssistDetector(assistListener, sdk, flowChecker);
        this.assistDispatcher = new ResultDispatcher(assistPointerListener);
        this.viewTracker = new ViewTracker(viewListener);
        this.scheduler = sdk.b();
        this.handler = sdk.d();
    }

    /**
     * Every path through run ends with a reschedule except the LeapCoreCache.enabled check. Once
     * detection is disabled, the loop therefore stops until startDetection posts a new Runnable.
     */
    private void scheduleRefresh() {
        scheduler.b(1000).a(refreshRunnable);
    }

    private View getCurrentView() {
        return AppUtils.dereferenceView(viewRef);
    }

    private WebView getCurrentWebView() {
        return AppUtils.dereferenceWebView(webViewRef);
    }

    public void refreshDataState() {
        TourItem current = stageManager.getCurrentStage();
        // With no current stage there is no group to clear.
        if (current == null) return;
        pageManager.clearShown(current.group);
    }

    public void stop() {
        Logger.logCore("ContextDetector stop()");
        if (refreshRunnable != null) {
            scheduler.removeCallbacks(refreshRunnable);
            refreshRunnable = null;
        }
        // Dropping the weak references makes the next pass see the decor view and web view as new
        // and attach them again.
        viewRef = null;
        webViewRef = null;
        viewTracker.reset();
    }

    public void resetDefault() {
        reset(false);
    }

    public void start(Activity act) {
        startDetection(act, false);
    }

    public void startDetection(Activity activity, boolean resetQueue) {

        LeapCoreCache.setScreenWidth(AppUtils.getDisplaySize(activity));

        // With resetQueue false, an earlier Runnable already queued stays there. When it runs, its
        // reschedule posts whatever refreshRunnable holds by then, which is the new one.
        if (resetQueue && refreshRunnable != null) {
            scheduler.removeCallbacks(refreshRunnable);
        }

        // Only a weak reference is captured, so the queued Runnable does not keep a finished
        // activity alive. Once it is cleared, run just keeps rescheduling.
        WeakReference<Activity> activityRef = new WeakReference<>(activity);

        refreshRunnable = new Runnable() {
            // Like the decor view above, injection state changes only while a listener is set.
            private void resetPlatformInjection() {
                // Fires only on the true-to-false change; repeated calls with injection already
                // off do nothing.
                if (listener != null && platformInjected) {
                    listener.onUrlChanged("onPlatformInjectionChanged");
                    platformInjected = false;
                }
            }

            private void updateWebView(WebView webView) {
                if (webView == null) return;

                // LeapCoreCache is updated by equals even with no listener. The check below
                // instead compares identity against the weakly held web view, so
                // listener.attachWebView fires once per new WebView instance.
                if (!webView.equals(LeapCoreCache.getWebView())) {
                    LeapCoreCache.attachWebView(webView);
                }

                if (listener != null && getCurrentWebView() != webView) {
                    listener.attachWebView(webView);
                    webViewRef = new WeakReference<>(webView);
                }
            }

            private void renderAssistsAndPlatform(ViewNode views, boolean isWeb, boolean platformMatch) {
                // The injection event goes out before rendering, so the listener learns of the
                // state change before any match that rendering produces.
                togglePlatform(platformMatch);
                renderAssists(views, isWeb, platformMatch);
            }

            private void togglePlatform(boolean shouldActivate) {
                if (shouldActivate) {
                    markPlatformInjected();
                } else {
                    resetPlatformInjection();
                }
            }

            private void markPlatformInjected() {
                if (listener != null && !platformInjected) {
                    listener.onUrlChanged("onPlatformInjectionChanged");
                    platformInjected = true;
                }
            }

            private void renderFlowAndPlatform(ViewNode tree, boolean isWeb, boolean activateInjection) {
                togglePlatform(activateInjection);
                loadListTrigger(tree, isWeb, activateInjection);
            }

            private void renderAssists(ViewNode tree, boolean isWeb, boolean match) {
                List<AssistAction> actions = assistManager.getActiveAssists();
                // Discoveries are passed along with the assists, so one sorted list covers both
                // kinds and one AssistListener handles either.
                assistDetector.renderAssists(actions, discoveryManager.getVisibleDiscoveries(), tree,
                        isWeb, match, LeapCoreCache.getWebView());
            }

            private void renderStartScreen(ViewNode views, boolean isWeb, boolean platformMatch) {
                // Start-screen detection runs only while a discovery is active. Otherwise
                // StartScreenDetector gets no call and reports nothing this pass.
                if (discoveryManager.isCurrentActive()) {
                    startScreenDetector.renderStartScreen(discoveryManager.getActiveDiscovery(),
                            views, isWeb, platformMatch, LeapCoreCache.getWebView());
                }
            }

            private void loadListTrigger(ViewNode views, boolean isWeb, boolean platformMatch) {
                listTrigger.load(views, LeapCoreCache.getWebView(), isWeb, platformMatch,
                        flowManager.getStages(), pageManager.getFlowId());
            }

            @Override
            public void run() {
                // Returns without scheduling another pass, which ends the loop.
                if (!LeapCoreCache.enabled) return;

                Activity act = activityRef.get();
                // If the activity or its decor view is unavailable, the pass is skipped and
                // retried on the next reschedule.
                if (act == null) {
                    scheduleRefresh();
                    return;
                }

                View root = ActivityViews.getDecorView(act);
                if (root == null) {
                    scheduleRefresh();
                    return;
                }

                updateLayoutMode(act);

                View current = getCurrentView();
                // A new decor view is attached to the listener and both last pointers are cleared.
                // The current pointers are then sent again for the new view, even if they equal
                // the old ones.
                if (listener != null && current != root) {
                    listener.attachView(root);
                    clearFlowPointer();
                    clearAssistPointer();
                    viewRef = new WeakReference<>(root);
                }

                // The ready and loaded flags form a gate. While ready is set but loaded is not,
                // the pass waits another cycle; once both are set, both are cleared and this pass
                // proceeds. With ready unset the gate is skipped.
                if (LeapCoreCache.ready) {
                    if (LeapCoreCache.loaded) {
                        LeapCoreCache.ready = false;
                        LeapCoreCache.loaded = false;
                    } else {
                        scheduler.b(1000).a(refreshRunnable);
                        return;
                    }
                }

                Map<String, ViewRef> views = LeapCoreCache.views;
                // The shared view map and current item are emptied before the tree is rebuilt, so
                // nothing from the previous pass remains in them.
                if (views != null) {
                    views.clear();
                }
                LeapCoreCache.currentItem = null;

                ViewNode tree = ViewFactory.createNode(root, LeapCoreCache.screenWidth);

                WebView web = WebViewLocator.find(LeapCoreCache.authToken, act, root,
                        ActivityTracker.getHost(), LeapCoreCache.tasks);

                updateWebView(web);

                boolean hasWebView = web != null;

                // An active listener takes the assist path. Injection is requested only when a web
                // view was found and there is a sticky discovery or a visible assist. For example,
                // a web view with no assist gives false, which turns injection off.
                if (listener != null && listener.isActive()) {

                    boolean hasAssist = discoveryManager.hasSticky() || assistManager.hasVisibleAssist();
                    if (hasAssist) {
                        renderAssistsAndPlatform(tree, hasWebView, hasWebView);
                    } else {
                        renderAssistsAndPlatform(tree, hasWebView, false);
                    }
                } else {
                    // If the current discovery is eligible, the listener resumes, state is reset,
                    // page counts are cleared and no detection runs this pass. Otherwise the start
                    // screen and pages are checked, and hasStage is true only when stages exist
                    // and a web view was found.
                    boolean validDismissedReset = discoveryManager.isEligible(discoveryManager.getCurrentDiscovery());
                    if (validDismissedReset) {
                        if (listener != null) {
                            listener.onResume();
                        }
                        resetDefault();
                        refreshStage();
                    } else {
                        renderStartScreen(tree, hasWebView, hasWebView);
                        boolean hasStage = flowManager.hasStages() && web != null;
                        renderFlowAndPlatform(tree, hasWebView, hasStage);
                    }
                }

                scheduleRefresh();
            }
        };

        // The first pass is posted directly, not through scheduler.b(1000) like every later pass.
        scheduler.post(refreshRunnable);
    }

    public void setListener(TrackerCallbacks listener) {
        this.listener = listener;
    }

    /**
     * Requires a listener to be set, since isActive is called on it directly. Discovery state is
     * reset, with resetSticky passed through, only when the listener is active and the current
     * discovery is not shown.
     */
    public void reset(boolean resetSticky) {
        Logger.logCore("ContextDetector reset()");
        clearFlowPointer();
        clearAssistPointer();
        assistManager.reset();
        pageManager.reset();
        stageManager.reset();
        viewRef = null;
        webViewRef = null;
        if (listener.isActive() && !discoveryManager.isCurrentShown()) {
            discoveryManager.resetState(resetSticky);
        }
        assistDetector.reset();
        flowTrigger.reset();
        viewTracker.reset();
    }

    /**
     * Adds an unconditional discoveryManager.reset on top of resetDefault, which touches discovery
     * state only under the conditions in reset.
     */
    public void resetAll() {
        Logger.logCore("ContextDetector resetAll()");
        resetDefault();
        discoveryManager.reset();
    }

    public void clearFlowPointer() {
        lastFlowPointer = null;
    }

    private void notifyContextLost() {
        if (listener != null) {
            listener.onUrlChanged("onLeapContextNotDetected");
        }
    }

    private void clearAssistPointer() {
        lastAssistPointer = null;
    }

    /**
     * Targets are collected on the calling thread from a one-item list, then applied on the
     * handler. A Stage goes to flowTrigger and an AssistAction to assistDetector; any other item
     * type is collected but applied nowhere.
     */
    private void dispatchDetection(TourItem item, boolean isWeb) {
        List<TourItem> items = new ArrayList<>();
        items.add(item);
        final Map collect = TargetCollector.collect(items, isWeb, true);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (item instanceof Stage) {
                    flowTrigger.applyAll(collect, isWeb);
                }
                if (item instanceof AssistAction) {
                    assistDetector.applyAll(collect, isWeb);
                }
            }
        });
    }

    /**
     * Returns true only for a web pass whose pointer has assist info of an interactive type. It is
     * the web counterpart of isHighlightNeeded, which never returns true on a web pass.
     */
    private boolean isEntryValid(boolean isWeb, TourStep pointer) {

        if (pointer == null)
            return false;

        Step instruction = pointer.assistInfo;

        if (instruction == null)
            return false;

        String type = instruction.type;
        boolean anchor = instruction.highlightAnchor;

        if (!EventMapper.isInteractiveType(type, anchor)) {
            return false;
        }

        return isWeb;
    }

    /**
     * Any change of rotation is recorded, but a set listener gets a new depth only when
     * isOppositeRotation holds for the old and new values.
     */
    private void updateLayoutMode(Activity activity) {
        int rotation = AppUtils.getDisplayRotation(activity);
        if (lastLayoutMode != rotation) {
            if (listener != null && AppUtils.isOppositeRotation(lastLayoutMode, rotation)) {
                listener.setDepth(rotation);
            }
            lastLayoutMode = rotation;
        }
    }

    /**
     * The result feeds pointer.setSkipped. Suppose a native TOOLTIP has highlightAnchor false, is
     * highlightClickable and is dismissed on anchor click. It gives true if isInteractiveType
     * accepts it, while the same pointer on a web pass stops at the isWeb check with false.
     */
    private boolean isHighlightNeeded(boolean isWeb, TourStep pointer) {

        if (pointer == null)
            return false;

        Step instruction = pointer.assistInfo;

        if (instruction == null)
            return false;

        String type = instruction.type;
        boolean anchor = instruction.highlightAnchor;

        if (!EventMapper.isInteractiveType(type, anchor)) {
            return false;
        }

        if (isWeb) return false;

        View view = pointer.getAnchorView();
        if (view instanceof ImageView) {
            return true;
        }

        boolean noCoreHighlightNeeded = "TOOLTIP".equals(type) && !anchor;
        boolean externalControlsClose = instruction.highlightClickable && instruction.isDismissOnAnchorClick();

        if (noCoreHighlightNeeded && externalControlsClose) {
            return true;
        }

        if ("FINGER_RIPPLE".equals(type) || "BEACON".equals(type) || "LABEL".equals(type)) {
            return true;
        }

        return false;
    }

    /**
     * Each callback becomes a fixed event name on the listener, and nothing is sent while no
     * listener is set.
     */
    private final StartScreenDetector.StartScreenListener startScreenListener = new StartScreenDetector.StartScreenListener() {
        @Override
        public void onDetected() {
            if (listener != null) listener.onUrlChanged("onFlowMenuStartScreenDetected");
        }

        @Override
        public void onNotDetected() {
            if (listener != null) listener.onUrlChanged("onFlowMenuStartScreenNotDetected");
        }
    };

    private final ViewTracker.ViewListener viewListener = new ViewTracker.ViewListener() {
        @Override
        public void onDetached(View view) {
            // This callback uses the listener without a null check, so a listener must be set
            // before a detached view is reported.
            listener.detachView(view);
        }
    };


    private final AssistDetector.AssistListener assistListener = new AssistDetector.AssistListener() {
        @Override
        public void onNoMatch() {
            // When neither an assist nor a discovery matches, the listener is told context is
            // lost. The assist state, the current discovery and view tracking are all cleared.
            notifyContextLost();
            clearAssistState();
            discoveryManager.handleNoDiscovery();
            viewTracker.reset();
        }

        @Override
        public void onMatch(TourItem action, ViewNode views, WebView webView) {

            if (action instanceof AssistAction) {
                AssistAction assists = (AssistAction) action;
                TourStep pointer = assists.instruction;
                // Tracking starts before the same-item check, so a highlight is tracked again on
                // every matching pass, even when nothing new is dispatched.
                if (pointer != null && pointer.isHighlightType()) {
                    viewTracker.startTracking(assists.instruction.assistInfo.identifier);
                }
                Logger.logContext("Assist Detected: " + assists.itemId);
                // The same assist matching again returns here, so its events and dispatch happen
                // once per change rather than once per pass.
                if (assistManager.isCurrent(assists.itemId)) {
                    Logger.logContext("Same Assist Detected. Returning ");
                    return;
                }
                LeapCoreCache.setAppIdValue(assists.localeCode);
                // A new assist replaces any discovery: it becomes current and flagged, the
                // discovery is dropped, and the dispatcher gets the assist's own locale code and
                // timeout.
                listener.onUrlChanged("onAssistDetected");
                assistManager.setCurrent(assists);
                assistManager.setCurrentFlag(true);
                discoveryManager.handleNoDiscovery();
                LeapCoreCache.refreshGroup(assistManager.getAssistKey(assists.itemId));
                assistDispatcher.dispatch(assists, assists.getText(), views, pointer, webView, assists.localeCode, assists.getTimeout());


            } else if (action instanceof FlowDiscovery) {

                FlowDiscovery flows = (FlowDiscovery) action;
                TourStep pointer = flows.instruction;
                if (pointer != null && pointer.isHighlightType()) {
                    viewTracker.startTracking(flows.instruction.assistInfo.identifier);
                }
                if (discoveryManager.isCurrent(flows.itemId)) {
                    Logger.logContext("Same Flow Discovery Detected. Returning ");
                    return;
                }
                // A discovery without an instruction is ignored after the same-item check, so it
                // never becomes current.
                if (flows.instruction == null) return;
                LeapCoreCache.setAppIdFromList(flows.localeCodes);
                // A discovery replaces the current assist. The listener hears onAssistNotDetected
                // and the assist state is cleared before the discovery is stored and persisted.
                listener.onUrlChanged("onAssistNotDetected");
                clearAssistState();
                discoveryManager.setCurrentDiscovery(flows);
                discoveryManager.persistFlag(true);
                LeapCoreCache.refreshGroup(discoveryManager.getDisplayName(flows.itemId));
                Logger.logCore("Detected Discovery id " + flows.itemId + " : name " + flows.label);
                if (listener != null) {
                    listener.detachState(flows);
                }
            }
        }

        @Override
        public void onEvent(String event) {
            // Kinds arrive here from AssistDetector.onItemChecked. Only "assist" completes the
            // current assist; any other kind is ignored.
            if ("assist".equals(event)) {
                assistManager.completeCurrent();
            }
        }
    };

    private void clearAssistState() {
        clearAssistPointer();
        assistManager.pruneCompleted();
        assistManager.reset();
    }

    private final ListTrigger.ResultCallback pageListener = new ListTrigger.ResultCallback() {


        @Override
        public void onPageResult(ViewNode views, boolean isWeb, PageConfig page, WebView webView) {
            // flowManager is final, so this check matters only if the constructor received null.
            if (flowManager == null) return;

            // With no page matched, the flow pointer and current flow are cleared, so any later
            // page is treated as new.
            if (page == null) {
                Logger.logContext("Page Not Detected");
                notifyContextLost();
                clearFlowPointer();
                pageManager.setCurrentFlow(null);
                viewTracker.reset();
                return;
            }

            Logger.logContext("Page Detected: " + page.pageId);

            // A different page resets the stage manager so stage detection starts over; the same
            // page keeps its current stage.
            boolean charged = pageManager.isDifferentFlow(page);

            if (charged) {
                pageManager.setCurrentFlow(page);
                stageManager.reset();
            }

            List<Stage> flows = pageManager.getVisiblePages();
            if (flows != null && !flows.isEmpty()) {
                // The sticky flag handed to FlowTrigger is true only on a web pass when
                // pageManager reports a sticky page.
                boolean isStickyPage = pageManager.hasStickyPage() && isWeb;
                if (isStickyPage) {
                    flowTrigger.load(views, isWeb, true, flows, LeapCoreCache.getWebView());
                } else {
                    flowTrigger.load(views, isWeb, false, flows, LeapCoreCache.getWebView());
                }

                // The page event with its aliases is sent on every pass that finds visible pages,
                // not only when the page changes.
                if (listener != null) {
                    listener.sendEvent(page.getPageId(),
                            DownloadAliasBuilder.collectPageAliases(page, LeapCoreCache.getPreferredAppId()));
                }

            } else {
                notifyContextLost();
            }
        }
    };

    private final FlowTrigger.FlowListener stageListener = new FlowTrigger.FlowListener() {

        private void dispatchStage(Stage stage, ViewNode views, TourStep step, WebView webView) {
            // A stage without an instruction is matched but never dispatched. Stages use the
            // preferred app id as locale, where assists pass their own locale code.
            if (step == null) return;
            flowDispatcher.dispatch(stage, stage.getText(), views, step, webView,
                    LeapCoreCache.getPreferredAppId(), stage.getTimeout());
        }

        @Override
        public void onNoMatch() {
            stageManager.completeCurrent();
        }

        @Override
        public void onStageMatch(ViewNode views, Stage currentFlow, WebView webView) {
            // A null stage clears the current stage, the flow pointer and view tracking, like the
            // page-not-found case.
            if (currentFlow == null) {
                Logger.logContext("Stage Not Detected");
                clearFlowPointer();
                notifyContextLost();
                stageManager.setCurrentStage(null);
                viewTracker.reset();
                return;
            }
            Logger.logContext("Stage Detected: " + currentFlow.itemId);
            TourStep instruction = currentFlow.instruction;
            if (instruction != null && instruction.isHighlightType()) {
                viewTracker.startTracking(currentFlow.instruction.assistInfo.identifier);
            }

            TourItem current = stageManager.getCurrentStage();
            // The current stage is replaced only when none is set or the ids differ by !=.
            // Dispatch happens on every pass either way, and the dispatch listener drops pointers
            // equal to the last one.
            if (current == null || current.itemId != currentFlow.itemId) {
                stageManager.setCurrentStage(currentFlow);
                Logger.logContext("Same Stage Detected. Returning.");
            }
            dispatchStage(currentFlow, views, currentFlow.instruction, webView);
        }
    };

    private final ResultDispatcher.DispatchListener assistPointerListener = new ResultDispatcher.DispatchListener() {

        @Override
        public void onDispatched(TourItem action, String language, ViewNode views, TourStep pointer, WebView webView, boolean preCheck, String localeCode, long timeout) {
            Logger.logContext("assistPointerDetectorListener : ");
            // Pointers are compared with equals, and lastAssistPointer is updated even with no
            // listener set. A pointer first seen without a listener is therefore not sent later
            // unless the last pointer is cleared, as on a new decor view or a reset.
            if (lastAssistPointer == null || !lastAssistPointer.equals(pointer)) {
                if (listener != null) {
                    assistDetector.flush();
                    // preCheck is passed where isEntryValid and isHighlightNeeded expect the web
                    // flag. The skipped flag is set before trackPointer, and detection targets are
                    // collected only for web pointers of an interactive type.
                    boolean isSdkGenerated = isEntryValid(preCheck, pointer);
                    pointer.setSkipped(isHighlightNeeded(preCheck, pointer));
                    listener.trackPointer(language, pointer, "assist", localeCode, timeout);
                    if (isSdkGenerated) {
                        dispatchDetection(action, preCheck);
                    }
                }
            }
            lastAssistPointer = pointer;
        }
    };

    private final ResultDispatcher.DispatchListener flowPointerListener = new ResultDispatcher.DispatchListener() {

        @Override
        public void onDispatched(TourItem action, String language, ViewNode views, TourStep pointer, WebView webView, boolean preCheck, String localeCode, long timeout) {
            Logger.logContext("auiPointerDetectorListener : isWeb : " + preCheck);
            if (lastFlowPointer == null || !lastFlowPointer.equals(pointer)) {
                // Unlike the assist listener, this flushes the flow trigger for every new pointer
                // even when no listener is set.
                flowTrigger.flush();
                if (listener != null) {
                    boolean isSdkGenerated = isEntryValid(preCheck, pointer);
                    pointer.setSkipped(isHighlightNeeded(preCheck, pointer));
                    listener.trackPointer(language, pointer, "flow", localeCode, timeout);
                    if (isSdkGenerated) {
                        dispatchDetection(action, preCheck);
                    }
                }
            }
            lastFlowPointer = pointer;
        }
    };

    /**
     * Called from run right after resetDefault, when the current discovery is eligible.
     */
    public void refreshStage() {
        pageManager.clearCounts();
    }

}
