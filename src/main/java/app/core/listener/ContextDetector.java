/*
 * Routes SDK callbacks to a set of managers and turns them into analytics events. Config arrives
 * through onProjectLoaded, via the ConfigLoader or directly, and ends in onConfigLoaded or
 * onConfigRejected. Those methods fill the discovery and assist managers from the static CoreCache
 * and pick the current discovery. Activity resume, pause and rotation stop and restart the UI
 * controller. The CoreCache.initialized flag gates most of that UI work. Click, view and
 * completion callbacks log an event and then move the stage, assist or discovery state forward.
 * The detection view must be set through setDetectionView before callbacks that use it without a
 * null check.
 */
package app.core.listener;

import android.app.Activity;
import android.util.Pair;

import app.sdk.client.AppHolder;
import app.core.ActivityTracker;
import app.core.Logger;
import app.core.SdkContext;
import app.analytics.impl.AnalyticsTracker;
import app.analytics.impl.EventMapper;
import app.crashreport.CrashReporter;
import app.analytics.api.EventCallbacks;
import app.analytics.api.TrackerCallbacks;
import app.sdk.client.core.config.CoreCache;
import app.assist.config.ActionTaken;
import app.assist.config.ConfigLink;
import app.assist.config.Flow;
import app.assist.config.FlowDiscovery;
import app.assist.config.FragmentedId;
import app.assist.config.LinkedText;
import app.assist.config.ProjectConfig;
import app.assist.config.ProjectEntry;
import app.assist.config.Step;
import app.assist.config.TourStep;
import app.assist.config.filter.ViewFilterConfig;
import app.config.loader.ConfigLoader;
import app.ads.trigger.FlowChecker;
import leap.network.connectivity.status.NetworkStatus;
import app.ui.tracking.AppUtils;
import app.ui.tracking.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements several callback interfaces, so one instance is the listener for lifecycle, crash
 * reports, flow checks, config loading and discovery.
 */
public class ContextDetector implements EventCallbacks, ContextEventListener, PageHost, CrashReporter.ReportSink, FlowChecker, ConfigLoader.ConfigListener, DiscoveryListener {

    private static final String TAG = "is.leap.android.core.contextdetection.c";
    /**
     * UI driver from another package with the same simple name; it receives every manager plus
     * this instance, and showUi starts it on an activity.
     */
    private final app.sdk.client.core.listener.trigger.ContextDetector uiController;

    private final SdkContext sdkContext;

    private final ConfigLoader projectManager;

    private final DiscoveryManager flowState;
    private final FlowManager sessionState;
    private final PageManager pageState;
    /**
     * Stage tracking built on top of pageState.
     */
    private final StageManager flowTracker;
    private final ContextStateUpdater stateUpdater;
    private final AssistManager assistantState;

    private final AnalyticsSink eventLogger;
    private TrackerCallbacks detectionView;
    /**
     * Holds the resume timestamp in milliseconds while an activity is visible.
     */
    private long lastResumeTime = -1L;
    /**
     * Set by onProjectLoaded and cleared by onSessionReset; while true, each pause marks a new
     * session start.
     */
    private boolean needsRefresh = false;

    /**
     * Construction order matters: pageState must exist before flowTracker, and uiController and
     * stateUpdater need the managers already built. The CrashReporter gets this instance as its
     * sink, and no reference to it is kept here.
     */
    public ContextDetector(SdkContext sdkContext, ConfigLoader projectManager) {
        this.sdkContext = sdkContext;
        this.projectManager = projectManager;
        flowState = new DiscoveryManager(this);
        sessionState = new FlowManager();
        pageState = new PageManager(this);
        flowTracker = new StageManager(pageState);
        assistantState = new AssistManager(this);
        eventLogger = new AnalyticsTracker(sdkContext.getAppContext());
        uiController = new app.sdk.client.core.listener.trigger.ContextDetector(sdkContext, flowState, sessionState, pageState, flowTracker, assistantState, this);
        stateUpdater = new ContextStateUpdater(flowState, sessionState);

        new CrashReporter(this);
    }

    /**
     * Does nothing without a tour step; otherwise reports a retry with the current assist key and
     * the step's session id.
     */
    private void logAssistEvent(ProjectEntry projectConfig, TourStep tourStep) {
        if (tourStep == null) {
            return;
        }
        eventLogger.trackAssistRetry(projectConfig, CoreCache.getPreferredAppId(), assistantState.getCurrentKey(), tourStep.sessionId);
    }

    /**
     * Picks the event's identity the same way onStateChanged and recordSeen do. With an active
     * discovery, the ids come from the passed entry and the reported entry becomes the widget
     * found by the flow tag. Otherwise the ids stay null and the passed entry is reported as is.
     */
    private void logFlowEvent(ProjectEntry projectConfig, String event, String promotedType) {
        ProjectEntry reportedEntry = projectConfig;
        String flowTag = sessionState.getFlowTag();
        String projectId = null, projectName = null, experimentId = null;
        if (flowState.isCurrentActive()) {
            projectId = projectConfig.projectId;
            projectName = projectConfig.projectName;
            experimentId = projectConfig.experimentId;
            reportedEntry = CoreCache.getWidgetByName(flowTag);
        }
        eventLogger.trackAssistFull(
                projectId,
                experimentId,
                projectName,
                reportedEntry,
                pageState.getFlowName(),
                flowTracker.getCurrentName(),
                CoreCache.getPreferredAppId(),
                event,
                promotedType,
                sessionState.getFlowName(),
                flowTag
        );
    }

    /**
     * Ignored when no tour step is given; the step's session id ties the completion event to the
     * displayed step.
     */
    private void logFlowClickEvent(String projectId, String experimentId, String projectName, ProjectEntry projectConfig, TourStep tourStep, String projectNameFlow, String sdkAssetId) {
        if (tourStep == null) {
            return;
        }
        eventLogger.trackAssistComplete(
                projectId,
                experimentId,
                projectName,
                projectConfig,
                CoreCache.getPreferredAppId(),
                pageState.getFlowName(),
                flowTracker.getCurrentName(),
                tourStep.sessionId,
                projectNameFlow,
                sdkAssetId
        );
    }

    /**
     * Skipped for a null step; otherwise logs the step's session id against the discovery entry.
     */
    private void logDiscoveryEvent(ProjectEntry projectConfig, TourStep tourStep) {
        if (tourStep == null) {
            return;
        }
        eventLogger.trackAssistPause(
                projectConfig,
                CoreCache.getPreferredAppId(),
                tourStep.sessionId
        );
    }

    private void showUi(Activity activity) {
        uiController.start(activity);
    }

    /**
     * Runs only when the wrapper names a fragment. The base name locates the discovery, and the
     * fragment locates a region that is linked to it. The discovery's locale codes then choose the
     * app id. The manager and the view are given the discovery even when the lookup returned null.
     */
    private void applyFlowConfig(FragmentedId configWrapper) {
        if (configWrapper != null && configWrapper.hasFragment()) {
            String projectName = configWrapper.getBaseName();
            CoreCache.ready = true;
            FlowDiscovery discovery = CoreCache.findPage(CoreCache.getDiscoveryIndex(projectName));
            ConfigLink subProject = CoreCache.findRegion(configWrapper.getFragment());
            if (discovery != null) {
                discovery.setFlowRef(subProject);
                CoreCache.setAppIdFromList(discovery.localeCodes);
            }
            flowState.setCurrentDiscovery(discovery);
            detectionView.attachState(discovery);
        }
    }

    /**
     * Only dismissals from the flow menu or the icon options reset the UI first; the UI is shown
     * again in every case.
     */
    private void handleLanguageOption(String state) {
        if ("fromFlowMenu".equals(state) || "fromIconOptions".equals(state)) {
            uiController.resetDefault();
        }
        showUi(ActivityTracker.getCurrentActivity());
    }

    /**
     * Uses isFragmentSet rather than hasFragment. A -1 index means the project is unknown, so no
     * state is cleared for it. Otherwise stored discovery state and assist state for that project
     * are cleared, so the new config starts fresh.
     */
    private void applyConfigChanges(FragmentedId configWrapper) {
        if (configWrapper != null && configWrapper.isFragmentSet()) {
            String baseName = configWrapper.getBaseName();
            int pageIndex = CoreCache.getDiscoveryIndex(baseName);
            if (pageIndex != -1) {
                detectionView.setPageIndex(pageIndex);
                flowState.clearStored(pageIndex);
            }
            int assistanceIndex = CoreCache.getAssistIndex(
                    baseName
            );
            if (assistanceIndex != -1) {
                assistantState.forget(assistanceIndex);
            }
        }
    }

    private Set<String> getKnownFlowIds() {
        return flowState.getDiscoveryNames();
    }

    /**
     * The exact opposite of applyFlowConfig's guard, so onConfigLoaded shows the UI itself only
     * when no fragment was applied.
     */
    private boolean isConfigMissing(FragmentedId configWrapper) {
        return configWrapper == null || !configWrapper.hasFragment();
    }

    @Override
    public void recordAction(String type, TourStep tourStep, String nativeType) {
        if ("flow".equals(type)) {
            handleClickEvent(type, tourStep, flowState.getCurrentInfo(), nativeType);
            flowTracker.completeCurrent();
        } else {
            handleClickEvent(type, tourStep, assistantState.getCurrentRecord(), nativeType);
            assistantState.completeCurrent();
        }
    }

    @Override
    public void clearPending() {
        // Marks the discovery as shown before logging the hide event.
        flowState.onShown();
        eventLogger.trackAssistHide(flowState.getCurrentInfo(), CoreCache.getPreferredAppId());
    }

    @Override
    public void onConfigLoaded(FragmentedId configWrapper) {
        if (!CoreCache.enabled) {
            return;
        }
        Logger.logConfig(TAG + " onConfigFetched");
        applyConfigChanges(configWrapper);
        CoreCache.initialized = true;
        assistantState.setAssistList(CoreCache.menuItems);
        flowState.setDiscoveries(CoreCache.pageList);
        if (detectionView != null) {
            detectionView.reportSummary(CoreCache.groupedItems, CoreCache.cachedUrls, CoreCache.projects, CoreCache.strings, getKnownFlowIds());
        }
        applyFlowConfig(configWrapper);
        CoreCache.indexPageInfos(CoreCache.pageInfos);
        // With reporting not suppressed and no fragment, the UI starts on the current activity; if
        // there is none, it stops here.
        if (!CoreCache.suppressReporting && isConfigMissing(configWrapper)) {
            Activity activity = ActivityTracker.getCurrentActivity();
            if (activity == null) {
                return;
            }
            showUi(activity);
        }
    }

    @Override
    public void recordElement(String type, TourStep tourStep) {
        if ("flow".equals(type)) {
            flowTracker.tryComplete();
        } else {
            assistantState.completeIfFinished();
        }
    }


    @Override
    public void onEndFlowFromAUI(String assistLabel, ActionTaken tagAction) {
        Logger.logContext(TAG + " onEndFlowFromAUI");
        recordPair(assistLabel, tagAction.toActionPair());
        flush();
    }

    @Override
    public void onConfigRejected(FragmentedId configWrapper) {
        applyConfigChanges(configWrapper);
        applyFlowConfig(configWrapper);
    }


    @Override
    public void onActivityPause(Activity activity) {
        // the field keeps the elapsed seconds until the next resume sets it again
        long time = (System.currentTimeMillis() - lastResumeTime) / 1000L;
        // At this point the field holds seconds; for example, a resume at 10000 ms and a pause at
        // 73500 ms store 63.
        lastResumeTime = time;
        CoreCache.addTimeSpent(time);
        if (needsRefresh) {
            CoreCache.markSessionStart();
        }
        if (!CoreCache.initialized) {
            return;
        }
        Logger.logCore(TAG + " onActivityPause");
        eventLogger.trackSessionEvent(CoreCache.userId, CoreCache.accountId);


        uiController.stop();
        // The stage is advanced only while the detection view reports itself inactive.
        if (!detectionView.isActive()) {
            flowTracker.advance();
        }
        // Cleared views force the next showUi to start from an empty view list.
        if (CoreCache.views != null) {
            CoreCache.views.clear();
        }

        detectionView.release();
    }

    /**
     * The same listener is given to the UI controller, so both see one view; set it before config
     * or resume callbacks that dereference it.
     */
    public void setDetectionView(TrackerCallbacks detectionView) {
        this.detectionView = detectionView;
        uiController.setListener(detectionView);
    }

    /**
     * An anchor click is logged only when the step's assist info is a highlight type, and it
     * returns either way. Blank values are ignored. The four dismiss kinds log "close" for assist
     * or flow, and other values produce no event.
     */
    public void handleClickEvent(String configType, TourStep step, ProjectEntry options, String clicked) {
        if ("anchorClick".equals(clicked) && step != null) {
            Step assistInfo = step.assistInfo;
            if (assistInfo != null && EventMapper.isHighlightType(assistInfo.type, assistInfo.highlightAnchor, assistInfo.isDismissOnAnchorClick())) {
                onAnchorClick(configType);
            }
            return;
        }
        if (StringUtils.isBlank(clicked)) {
            return;
        }
        switch (clicked) {
            case "outsideAnchorClick":
            case "crossClick":
            case "swipeToDismiss":
            case "outsideClick":
                if ("assist".equals(configType)) {
                    eventLogger.trackAssistView(options, CoreCache.getPreferredAppId(), "close", null);
                } else if ("flow".equals(configType)) {
                    logFlowEvent(options, "close", null);
                }
        }
    }


    @Override
    public boolean isStaticFlow() {
        ProjectEntry flowInfo;
        if (flowState.isCurrentActive()) {
            flowInfo = sessionState.getFlowInfo();
        } else {
            flowInfo = flowState.getCurrentInfo();
        }
        return flowInfo != null && "STATIC_FLOW".equals(flowInfo.flowType);
    }


    @Override
    public void onStateChanged() {
        Logger.logContext(TAG + " onFlowCompleted");

        if (detectionView != null) {
            detectionView.onUrlChanged("onSuccess");
        }

        ProjectEntry discoveryEntry = flowState.getCurrentInfo();
        ProjectEntry projectConfig = discoveryEntry;
        String flowTag = sessionState.getFlowTag();
        String projectId = null, projectName = null, experimentId = null;
        if (flowState.isCurrentActive()) {
            projectId = discoveryEntry.projectId;
            projectName = discoveryEntry.projectName;
            experimentId = discoveryEntry.experimentId;
            projectConfig = CoreCache.getWidgetByName(flowTag);
        }

        eventLogger.trackAssistStart(
                projectId,
                experimentId,
                projectName,
                projectConfig,
                CoreCache.getPreferredAppId(),
                sessionState.getFlowName(),
                flowTag
        );
        flowState.onFlowCompleted();
        uiController.resetDefault();
        uiController.refreshStage();
        sessionState.finish();
        pageState.clearCurrentPage();
    }

    @Override
    public void onFlowReady() {
        if (!StringUtils.isBlank(CoreCache.userId) && !StringUtils.isBlank(CoreCache.accountId))
            eventLogger.trackEvent(CoreCache.userId, CoreCache.accountId);

    }


    @Override
    public void send(String assistLabel) {
        ProjectEntry discoveryEntry = flowState.getCurrentInfo();
        ProjectEntry projectConfig = discoveryEntry == null
                ? assistantState.getCurrentRecord()
                : discoveryEntry;
        eventLogger.trackAssistDetail(
                projectConfig,
                assistLabel,
                CoreCache.userId,
                CoreCache.accountId,
                CoreCache.deviceId,
                CoreCache.libraryVersion,
                CoreCache.variant,
                CoreCache.deviceInfo);

    }

    @Override
    public void onFlowCancelled() {
        ProjectEntry discoveryEntry = flowState.getCurrentInfo();
        ProjectEntry projectConfig = discoveryEntry == null
                ? assistantState.getCurrentRecord()
                : discoveryEntry;
        eventLogger.trackAssistSkip(projectConfig, CoreCache.userId, CoreCache.accountId);
    }

    @Override
    public void setStatus(int discoveryIndex) {
        Flow flow = CoreCache.getFlowAt(discoveryIndex);
        if (flow == null) {
            return;
        }
        eventLogger.trackAssistExpire(flowState.getCurrentInfo(), CoreCache.getPreferredAppId());
        pageState.resetPage();
        flowTracker.resetStage();
        sessionState.setFlowData(flow);
        pageState.setCurrentPage(flow.firstStep);
    }

    @Override
    public void setFrame(int pageIndex) {
        ProjectEntry projectConfig = flowState.getCurrentInfo();
        eventLogger.trackAssistLoad(projectConfig, CoreCache.getPreferredAppId());
        stateUpdater.storeFlowIndex(projectConfig.id, pageIndex);
    }

    @Override
    public void onSessionReset() {
        CoreCache.initialized = false;
        needsRefresh = false;
        uiController.stop();
        uiController.resetAll();
        uiController.refreshStage();
    }

    @Override
    public void onKeyChanged(String prevKey) {
        AppHolder holder = ActivityTracker.getAppHolder();
        if (StringUtils.isNotBlank(prevKey)) {
            Logger.logConfig("Deleting orbit config, for: " + prevKey);
            holder.deleteConfig(prevKey);
            holder.deleteCache(prevKey);
        } else {
            Logger.logConfig("Deleting orbit config");
            holder.deleteAllConfigs();
            holder.clearCache();
        }
    }

    @Override
    public void onSourceChanged(boolean refreshed, String configType) {
        uiController.stop();
        CoreCache.counters.clear();
        CoreCache.counts.clear();
        if ("DEFAULT".equals(configType) && refreshed) {
            return;
        }
        if (detectionView != null) {
            detectionView.onUrlChanged("configUpdate");
        }
        uiController.resetDefault();
        uiController.refreshStage();
    }

    @Override
    public void recordPair(String configType, Pair<String, String> actionKeyAndPromotedType) {
        if (StringUtils.isBlank(configType)) {
            return;
        }
        switch (configType) {
            case "assist":
                eventLogger.trackAssistView(assistantState.getCurrentRecord(), CoreCache.getPreferredAppId(), actionKeyAndPromotedType.first, actionKeyAndPromotedType.second);
                assistantState.completeCurrent();
                break;
            case "discovery":
                flowState.markShown();
                break;
            case "flow":
                logFlowEvent(flowState.getCurrentInfo(), actionKeyAndPromotedType.first, actionKeyAndPromotedType.second);
                flowTracker.completeCurrent();
                break;
        }
    }

    @Override
    public void setLanguage(String assistText) {
        FlowDiscovery discovery = flowState.getActiveDiscovery();
        if (discovery == null) {
            return;
        }
        String assistKey = discovery.getTagValue();
        eventLogger.trackAssistHide(flowState.getCurrentInfo(), CoreCache.getPreferredAppId());
        recordTag(assistText, assistKey);
        CoreCache.loaded = true;
        showUi(ActivityTracker.getCurrentActivity());
    }

    @Override
    public void onAutomaticAction(String type, String event, String error) {
        eventLogger.trackError(error);
        eventLogger.trackEvent(type, event);
    }

    @Override
    public void onDataReady(Map<String, List<LinkedText>> assistPerScreen, Map<String, String> screenSourceMap) {
        detectionView.updateTags(assistPerScreen, screenSourceMap);
    }

    @Override
    public void sendJson(JSONObject variable) {
        ProjectEntry projectConfig = assistantState.getCurrentRecord();
        eventLogger.trackAssistWithData(
                variable,
                CoreCache.userId,
                CoreCache.accountId,
                projectConfig,
                CoreCache.deviceId,
                CoreCache.getPreferredAppId(),
                assistantState.getCurrentKey()
        );
    }

    @Override
    public void flush() {
        eventLogger.trackAssistCancel(flowState.getCurrentInfo(),
                CoreCache.getPreferredAppId(),
                pageState.getFlowName(),
                flowTracker.getCurrentName()
        );
        uiController.resetDefault();
        uiController.refreshStage();
    }

    @Override
    public void recordFlow(String projectId, String promotedType) {
        ProjectEntry discoveryEntry = flowState.getCurrentInfo();
        eventLogger.trackAssistOpen(discoveryEntry, promotedType, projectId);
    }

    @Override
    public void onAnchorClick(String configType) {
        if ("assist".equals(configType)) {
            eventLogger.trackAssistView(assistantState.getCurrentRecord(), CoreCache.getPreferredAppId(), "anchor_click", null);
        } else if ("flow".equals(configType)) {
            logFlowEvent(flowState.getCurrentInfo(), "anchor_click", null);
        }

    }


    @Override
    public void onSessionChanged(int rotation) {
        Logger.logCore("onOrientationChange");
        Activity activity = ActivityTracker.getCurrentActivity();
        if (activity == null) return;
        if (!CoreCache.initialized) return;
        uiController.stop();
        if (CoreCache.views != null) {
            CoreCache.views.clear();
        }
        detectionView.onPause();
        CoreCache.setScreenWidth(AppUtils.getDisplaySize(activity));
        sdkContext.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (detectionView != null) {
                    detectionView.setDepth(rotation);
                }
                uiController.resetDefault();
                Activity cActivity = ActivityTracker.getCurrentActivity();
                if (cActivity == null) {
                    return;
                }
                showUi(cActivity);
            }
        });
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        CoreCache.setScreenWidth(AppUtils.getDisplaySize(activity));
        lastResumeTime = System.currentTimeMillis();
        Logger.logCore(TAG + " onActivityResume");

        sdkContext.getHandler().post(new Runnable() {
            @Override
            public void run() {

                if (detectionView != null) {
                    detectionView.bindActivity(activity);
                }
                if (!CoreCache.initialized) {
                    return;
                }

                uiController.resetDefault();
                showUi(activity);
            }
        });
    }

    @Override
    public void onProjectLoaded(FragmentedId projectName) {
        needsRefresh = true;
        if (projectManager == null) {
            return;
        }

        String baseName = projectName == null ? null : projectName.getBaseName();
        if (projectManager.isEventQueued(baseName)) {
            Logger.logCore("ProjectExist");
            onSourceChanged(false, "LINK");
            // Offline, only configs whose files are already on disk are read.
            boolean isOffline = false;
            NetworkStatus status = ActivityTracker.getNetworkStatus();
            if (status != null) {
                isOffline = status.isDisconnected();
            }

            projectManager.getConfig(isOffline);

            CoreCache.setGroupVisible(projectName.isVisited(), baseName);
            CoreCache.moveToFront(baseName);
            onConfigLoaded(projectName);
        } else {
            projectManager.load(this, projectName);
        }
    }

    @Override
    public void sendBatch(JSONArray configs, JSONObject sdkConfigJson) {

        List<ProjectConfig> parsedConfigs = AppUtils.parseConfigs(configs);
        if (parsedConfigs.isEmpty()) {
            Logger.logCore("preview config: LeapConfig list empty");
            return;
        }
        ProjectConfig projectConfig = ProjectConfig.merge(parsedConfigs);
        AppHolder.getInstance().clearAll();
        CoreCache.setAppId(null);
        eventLogger.trackSessionEvent(CoreCache.userId, CoreCache.accountId);
        CoreCache.load(projectConfig);

        CoreCache.deviceId = StringUtils.randomId();
        CoreCache.userId = AppHolder.getInstance().getUserId();
        CoreCache.enabled = true;

        if (sdkConfigJson != null) {
            // Without an SDK config JSON, the three view filter fields keep their previous values.
            ViewFilterConfig viewFilterConfig = ViewFilterConfig.fromJson(sdkConfigJson);
            CoreCache.session = viewFilterConfig.opaqueViewFilter;
            CoreCache.config = viewFilterConfig.noHideDescendantsFilter;
            CoreCache.analytics = viewFilterConfig.doNotFilter;
        }
        onConfigLoaded(null);
    }

    @Override
    public void recordSeen(String configType, TourStep step) {
        if (StringUtils.isBlank(configType)) {
            return;
        }

        switch (configType) {
            case "assist":
                logAssistEvent(assistantState.getCurrentRecord(), step);
                break;
            case "discovery":
                logDiscoveryEvent(flowState.getCurrentInfo(), step);
                flowState.markShown();
                break;
            case "flow":
                String flowId = null, flowName = null, experimentId = null;

                ProjectEntry discoveryEntry = flowState.getCurrentInfo();
                ProjectEntry projectConfig = discoveryEntry;

                String flowTag = sessionState.getFlowTag();
                if (flowState.isCurrentActive()) {
                    flowId = discoveryEntry.projectId;
                    flowName = discoveryEntry.projectName;
                    experimentId = discoveryEntry.experimentId;
                    projectConfig = CoreCache.getWidgetByName(flowTag);
                }
                logFlowClickEvent(flowId, experimentId, flowName, projectConfig, step, sessionState.getFlowName(), flowTag);
                break;
        }
    }

    @Override
    public void recordTag(String assistName, String assistKey) {
        Flow flow = CoreCache.findTabByName(assistName);
        if (flow == null) {
            return;
        }

        ProjectEntry projectConfig = flowState.getCurrentInfo();
        String appId = CoreCache.getPreferredAppId();
        eventLogger.trackAssistResume(projectConfig, appId, assistKey, assistName);

        ProjectEntry widget = CoreCache.getWidgetByName(assistName);
        eventLogger.trackAssistAction(widget, appId, projectConfig.projectId, projectConfig.experimentId);
        eventLogger.trackAssistFinish(widget, appId, projectConfig.projectId, projectConfig.experimentId);
        pageState.resetPage();
        pageState.clearCounts();
        uiController.clearFlowPointer();
        flowTracker.resetStage();
        sessionState.start(flow, assistKey, assistName);
        pageState.setCurrentPage(flow.firstStep);
    }

    @Override
    public void reset() {
        eventLogger.trackAssistIgnore(flowState.getCurrentInfo(), CoreCache.getPreferredAppId());
        flowState.onDismissByUser();
        eventLogger.clearSession();
    }

    @Override
    public void onDiscoveryEvent(String actionType, ProjectEntry discFlow) {
        if (discFlow != null && !discFlow.isLink()) {
            return;
        }
        eventLogger.trackAssistDismiss(discFlow, CoreCache.getPreferredAppId(), actionType);
    }


    @Override
    public void putValue(String key, Object value) {
        if ("disableAssistantClickEvent".equals(key)) {
            uiController.refreshDataState();
        } else if ("changeLangClickedEvent".equals(key) || "disableAssistantVisible".equals(key)) {
            if ("disableAssistantVisible".equals(key) && !(Boolean) value) {
                uiController.resetDefault();
                Activity activity = ActivityTracker.getCurrentActivity();
                showUi(activity);
            } else {
                uiController.refreshDataState();
                uiController.stop();
            }
        } else if ("langSelectedFromSettingEvent".equals(key)) {
            uiController.reload(true);
            showUi(ActivityTracker.getCurrentActivity());
        } else if ("langOptionDismissed".equals(key)) {
            handleLanguageOption((String) value);
        }
    }

}
