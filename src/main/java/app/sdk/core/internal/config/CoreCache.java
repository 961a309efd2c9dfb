/*
 * Holds the SDK's process-wide runtime state in static fields and keeps part of it in step with
 * the persistent store reached through AppHolder. A project configuration enters through load or
 * mergeConfig. The first call replaces the lists and maps and later calls append to them; both
 * then rebuild project completions, register download aliases and disable the widgets of connected
 * projects. Session timing, per-item display counters and the shown, completed and skipped flags
 * are read back from the store in initSession and loadCounters, and written again as they change
 * whenever a holder is available. Widget enabling is driven by activeGroups and
 * pendingCompletions, and reset clears most of this state so that a fresh load can follow.
 */
package app.sdk.core.internal.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;

import app.sdk.core.AppHolder;
import app.core.ActivityTracker;
import app.sdk.core.internal.CoreListener;
import app.core.Logger;
import app.analytics.impl.DeviceInfo;
import app.assist.config.ActivityConfig;
import app.assist.config.ActivityTarget;
import app.assist.config.AssistAction;
import app.assist.config.ConfigLink;
import app.assist.config.ElementSnapshot;
import app.assist.config.Flow;
import app.assist.config.FlowDiscovery;
import app.assist.config.LinkedText;
import app.assist.config.LocaleInfo;
import app.assist.config.LocaleSettings;
import app.assist.config.LocaleSounds;
import app.assist.config.NodeRegistry;
import app.assist.config.ProjectConfig;
import app.assist.config.ProjectEntry;
import app.assist.config.Tooltip;
import app.assist.config.TourItem;
import app.assist.config.ViewRef;
import app.assist.config.ContentUrls;
import app.assist.config.filter.ClassNameFilter;
import app.assist.config.filter.NoHideDescendantsFilter;
import app.assist.config.filter.OpacityFilter;
import app.ui.tracking.AppUtils;
import app.ui.tracking.DownloadAliasBuilder;
import app.ui.tracking.FileUtils;
import app.ui.tracking.JsonUtils;
import app.ui.tracking.StringUtils;
import app.webview.bridge.AnchorBridge;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CoreCache {
    /**
     * These three counters are keyed by item id and mirrored to AppHolder. SparseIntArray returns
     * 0 for a missing id, and the getters also turn the -1 written by the clear methods into 0, so
     * an absent counter and a cleared one read the same.
     */
    private static final SparseIntArray assistCounts = new SparseIntArray();
    private static final SparseIntArray discoveryCounts = new SparseIntArray();
    private static final SparseIntArray flowCounts = new SparseIntArray();
    /**
     * Shown, completed and skipped flags per item id; SparseBooleanArray.get yields false for ids
     * never set. loadSessionState replaces shownFlags and completedFlags with the stored copies,
     * so references taken before initSession can go stale.
     */
    public static SparseBooleanArray shownFlags = new SparseBooleanArray();
    private static SparseBooleanArray completedFlags = new SparseBooleanArray();
    private static SparseBooleanArray skippedFlags = new SparseBooleanArray();
    private static String appId, deviceLanguage, deviceLocale;
    /**
     * Incremented once per trackSession and saved back, so it counts sessions across launches once
     * loadSessionState has read the stored value.
     */
    private static int sessionCount;
    /**
     * firstSessionTime is a millisecond timestamp where -1 means no session has been stamped yet;
     * totalTimeSpent is the running sum kept by addTimeSpent.
     */
    private static long firstSessionTime, totalTimeSpent;
    /**
     * Set only by initDeviceInfo when package info is available; sendSessionInfo reads their time
     * values.
     */
    private static Date firstInstallDate, lastUpdateDate;
    private static CoreListener listener;
    private static List<Flow> tabs = new ArrayList<>();
    /**
     * Connected-project links from the configuration. Their target ids disable the matching
     * widgets in updateCompletions and are added to shownKeys.
     */
    private static List<ConfigLink> regions;
    /**
     * Stays null until loadProjectIds runs with a holder present; isProjectEnabled treats null and
     * empty alike as having no enabled projects.
     */
    private static Set<String> projectIds = null;
    /**
     * False until the first load completes and again after reset; mergeConfig uses it to choose
     * between a full load and an append.
     */
    private static boolean mergedOnce = false;

    /**
     * reset puts screenWidth and scale back to -1 until setScreenWidth and attachWebView set them
     * again.
     */
    public static int screenWidth;
    public static float scale;
    public static String defaultLanguage = "ang";

    public static List<AssistAction> menuItems;
    public static List<FlowDiscovery> pageList = new ArrayList<>();
    public static Map<String, Tooltip> screens;
    /**
     * Project parameters keyed by strings such as "assist_<id>" or "flow_<id>". getIndexFromKey
     * parses ids out of these keys, and idToKey maps a deploymentId back to its key.
     */
    public static Map<String, ProjectEntry> widgets;
    public static Map<String, String> strings;

    public static String libraryVersion = "1.6.2";

    public static OpacityFilter session;
    public static NoHideDescendantsFilter config;
    public static ClassNameFilter analytics;
    public static boolean loaded;
    public static Map<String, String> downloadUrls = new HashMap<>();
    public static Map<String, ElementSnapshot> resources = new HashMap<>();
    public static Map<String, ActivityConfig> pageInfos = new HashMap<>();
    /**
     * Filled by indexPageInfos: activity name mapped to the identifier entries that belong to that
     * activity.
     */
    public static Map<String, Map<String, ActivityConfig>> pageInfosByGroup = new HashMap<>();
    /**
     * Full remote URL to local file path, built by loadBaseUrls; downloadUrls maps the URL as
     * listed in the configuration to the same path.
     */
    public static Map<String, String> cachedUrls = new HashMap<>();
    public static boolean ready;
    public static LocaleSettings settings;
    public static List<LocaleInfo> projects;
    public static Map<String, List<LinkedText>> groupedItems = new HashMap<>();
    /**
     * deploymentId to completed flag. loadProjectCompletions seeds every configured project with
     * false unless the store already holds a value for it.
     */
    public static Map<String, Boolean> projectCompletions = new HashMap<>();
    public static Map<String, String> idToKey = new HashMap<>();
    /**
     * Groups marked by enableGroup. updateWidgets only touches widgets whose deploymentId is
     * mapped to true here, and refreshGroup returns early for those groups.
     */
    public static Map<String, Boolean> activeGroups = new HashMap<>();
    /**
     * Session attributes by name. The elapsed-time entries are whole seconds, because they come
     * from integer division of millisecond differences.
     */
    public static Map<String, Long> timingData = new HashMap<>();
    public static Map<String, String> stringData = new HashMap<>();
    /**
     * Custom event values split by type in trackEvent, and refilled from the stored session JSON
     * in persistSessionData.
     */
    public static Map<String, String> sessionStrings = new HashMap<>();
    public static Map<String, Long> sessionLongs = new HashMap<>();
    public static Map<String, ViewRef> views = new HashMap<>();
    public static String baseUrl;
    public static String userId;
    public static boolean suppressReporting;
    public static boolean initialized;
    public static String language;
    public static DeviceInfo deviceInfo;
    public static NodeRegistry currentItem = null;
    public static String deviceId;
    public static boolean paused;
    public static String variant;
    public static boolean enabled = true;
    public static Map<String, Map<String, Integer>> groupCounters = new HashMap<>();
    public static Map<String, Integer> counters = new HashMap<>();
    public static List<ActivityTarget> tasks;
    public static int pageCount;
    public static AnchorBridge jsInterface;
    public static boolean tracking = true;
    public static WeakReference<WebView> webViewRef;
    public static String authToken;
    public static String leapId;
    public static String currentPage;
    public static String preferredAppId;
    /**
     * -1 means no previous session; trackSession then leaves out the elapsed-time entry.
     */
    public static long lastSessionTime;
    public static boolean allowed = true;
    /**
     * Groups whose widgets completePending re-enables. Nothing in this class removes entries, so
     * once added a group stays pending.
     */
    public static Set<String> pendingCompletions = new HashSet<>();
    public static Set<String> visibleKeys = new HashSet<>();
    public static Set<String> shownKeys = new HashSet<>();

    /**
     * Replaces the cached configuration wholesale; a null config is ignored. The order of steps
     * matters. loadCounters reads the new pageList, loadSettings needs settings, and
     * loadProjectCompletions needs widgets and fills idToKey. updateCompletions then needs both
     * regions and idToKey. Moving any of those assignments below the step that uses it would make
     * that step work on stale or null data.
     */
    public static void load(ProjectConfig config) {
        if (config == null) {
            return;
        }
        menuItems = config.assists;
        // Identifier maps and discoveries keep their previous values when the config omits them.
        // Assists, languages, web views and flows are overwritten even with null.
        if(config.nativeIdentifiers != null)
            pageInfos = config.nativeIdentifiers;
        if(config.webIdentifiers != null)
            resources = config.webIdentifiers;
        if(config.discoveries != null)
            pageList = config.discoveries;
        loadProjectIds();
        projects = config.languages;
        tasks = config.webViews;
        tabs = config.flows;
        LocaleSounds sounds = config.localeSounds;
        if (sounds != null) {
            groupedItems = sounds.sounds;
        }
        screens = config.iconSettings;
        // Only fills in defaults when nothing is cached yet, so loadSettings below always sees a
        // non-null settings object.
        if (settings == null) {
            settings = LocaleSettings.defaults();
        }
        loadCounters();
        loadSettings();
        if (config.auiContent != null) {
            loadBaseUrls(config.auiContent);
        }
        widgets = config.projectParameters;
        strings = config.defaultAccessibilityText;
        loadProjectCompletions();
        registerAll(pageList, menuItems, tabs, screens, projects, downloadUrls, sounds);
        // Set before regions are read, so any later mergeConfig appends instead of reloading.
        mergedOnce = true;
        regions = config.connectedProjects;
        updateCompletions();
        registerRegions();
    }

    /**
     * Hands the discoveries with their icon settings, the assists and the flows to
     * DownloadAliasBuilder, together with the sound settings, which are null when the
     * configuration has none.
     */
    public static void registerAll(List<FlowDiscovery> items, List<AssistAction> assists, List<Flow> flows,
            Map<String, Tooltip> iconSettings, List<LocaleInfo> options, Map<String, String> downloadMap, LocaleSounds localeSounds) {
        DownloadAliasBuilder.registerDiscoveryAliases(items, iconSettings, localeSounds);
        DownloadAliasBuilder.registerAssistAliases(assists, localeSounds);
        DownloadAliasBuilder.registerFlowGroups(flows, localeSounds);
    }

    /**
     * The completion is always recorded in memory; it is persisted only when reporting is not
     * suppressed and a tracked holder exists. A blank id is logged and ignored.
     */
    public static void setProjectCompletion(String projectId) {
        if (StringUtils.isBlank(projectId)) {
            Logger.logCore("LeapCoreCache setProjectCompletion(), null projectId");
            return;
        }
        projectCompletions.put(projectId, true);
        if (suppressReporting) {
            return;
        }
        AppHolder appHolder = ActivityTracker.getAppHolder();
        if (appHolder != null)
            appHolder.markProjectCompleted(projectId);
    }

    /**
     * Reads stored counters only for discoveries whose matching frequency limit is not -1, keyed
     * by the discovery's itemId. Example: perApp 3 with sessionCap -1 loads the assist count but
     * leaves the discovery count unread, so getDiscoveryCount returns 0 for that id. Without a
     * holder nothing is loaded.
     */
    private static void loadCounters() {
        AppHolder appHolder = ActivityTracker.getAppHolder();
        if (appHolder == null) {
            return;
        }

        // Populate frequencies
        if (pageList != null) {
            for (FlowDiscovery config : pageList) {
                // Assist counts
                if (config.flowTerminationFrequency != null && config.flowTerminationFrequency.perApp != -1) {
                    int assistCount = appHolder.loadAssistCount(config.itemId);
                    assistCounts.put(config.itemId, assistCount);
                }
                // Discovery counts
                if (config.flowTerminationFrequency != null && config.flowTerminationFrequency.sessionCap != -1) {
                    int discoveryCount = appHolder.loadDiscoveryCount(config.itemId);
                    discoveryCounts.put(config.itemId, discoveryCount);
                }
                // Flow counts
                if (config.flowTerminationFrequency != null && config.flowTerminationFrequency.dismissCap != -1) {
                    int flowCount = appHolder.loadFlowCount(config.itemId);
                    flowCounts.put(config.itemId, flowCount);
                }
            }
        }
    }

    /**
     * Loads the stored project ids only once. Later loads keep the in-memory set, including any
     * removals made by removeProjectId.
     */
    private static void loadProjectIds() {
        AppHolder appHolder = ActivityTracker.getAppHolder();
        if (appHolder == null) {
            return;
        }

        if (projectIds == null) {
            projectIds = new HashSet<>();
            projectIds = appHolder.loadProjectIds();
        }
    }

    /**
     * Replaces projectCompletions with the stored map, then adds false for every configured
     * project not yet recorded, so allCompleted finds a value for each one. idToKey is rebuilt
     * additively; a deploymentId shared by two keys ends up mapped to whichever key the iteration
     * visits last. widgets must already be set.
     */
    private static void loadProjectCompletions() {
        // Store completions
        projectCompletions = AppHolder.getInstance().loadProjectCompletions();
        for (Map.Entry<String, ProjectEntry> entry : widgets.entrySet()) {
            ProjectEntry widget = entry.getValue();
            if (!projectCompletions.containsKey(widget.deploymentId)) {
                projectCompletions.put(widget.deploymentId, false);
            }
            // Store keys associated with projects
            idToKey.put(widget.deploymentId, entry.getKey());
        }
    }

    /**
     * Records local file paths for remote content. Each listed URL becomes a file name under the
     * storage directory. URLs that already start with "https" are kept, and others are prefixed
     * with the base. Example: base "B/" and entry "img/a.png" give cachedUrls["B/img/a.png"] and
     * downloadUrls["img/a.png"], both pointing at the same file path. Entries accumulate across
     * calls, and baseUrl is replaced even when the set is empty.
     */
    public static void loadBaseUrls(ContentUrls auiContent) {
        if (auiContent == null) {
            return;
        }

        String base = auiContent.baseUrl;
        baseUrl = base;
        Set<String> urls = auiContent.content;
        if (urls == null || urls.isEmpty()) {
            return;
        }

        for (String url : urls) {
            if (url == null || url.isEmpty()) {
                continue;
            }

            String localFileName = FileUtils.toFileName(url);
            String filePath = FileUtils.getStorageDirectory() + "/" + localFileName;
            String fullUrl = url.startsWith("https") ? url : (base + url);
            cachedUrls.put(fullUrl, filePath);
            downloadUrls.put(url, filePath);
        }
    }

    /**
     * Appends a further configuration to the one already loaded; the first call after start or
     * reset becomes a full load instead. Assists, web views, flows, icon settings, parameters and
     * connected projects are added without null checks, so a merged configuration must carry those
     * collections. Languages are merged by localeId rather than appended.
     */
    public static void mergeConfig(ProjectConfig project) {
        if (project == null) {
            return;
        }

        // The first configuration is loaded, later ones are merged
        if (!mergedOnce) {
            CoreCache.load(project);
            return;
        }

        // Merge new list with existing configuration
        menuItems.addAll(project.assists);
        if(project.nativeIdentifiers != null)
            pageInfos.putAll(project.nativeIdentifiers);
        if(project.webIdentifiers != null)
            resources.putAll(project.webIdentifiers);
        if(project.discoveries != null)
            pageList.addAll(project.discoveries);
        mergeProjects(project.languages);
        tasks.addAll(project.webViews);
        LocaleSounds sounds = project.localeSounds;
        if (sounds != null) {
            groupedItems.putAll(sounds.sounds);
        }
        tabs.addAll(project.flows);
        screens.putAll(project.iconSettings);
        if (project.auiContent != null) {
            loadBaseUrls(project.auiContent);
        }
        widgets.putAll(project.projectParameters);
        // Re-run over the combined widgets, so newly added projects get completion entries and
        // idToKey mappings before updateCompletions uses them.
        loadProjectCompletions();
        CoreCache.registerAll(pageList, menuItems, tabs, screens, projects, downloadUrls, sounds);
        regions.addAll(project.connectedProjects);
        updateCompletions();
        registerRegions();
    }

    /**
     * Adds each incoming language whose localeId is not already present. The comparison runs
     * against the growing list, so duplicates within the incoming list are also dropped. Example:
     * existing [en] and incoming [fr, en, fr] leave [en, fr].
     */
    private static void mergeProjects(List<LocaleInfo> projectOptions) {
        for (LocaleInfo o : projectOptions) {
            boolean found = false;
            for (LocaleInfo e : projects) {
                if (e.localeId.equals(o.localeId)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                continue;
            }
            projects.add(o);
        }
    }

    /**
     * Disables the widget of every connected-project target that maps to a key in idToKey; targets
     * without a key are skipped.
     */
    private static void updateCompletions() {
        if (regions == null || regions.isEmpty()) {
            return;
        }

        for (ConfigLink region : regions) {
            String key = idToKey.get(region.targetId);
            if (StringUtils.isBlank(key)) {
                continue;
            }

            ProjectEntry widget = widgets.get(key);
            widget.setEnabled(false);
        }
    }

    /**
     * Marks every connected-project target id as shown; duplicates collapse in the set.
     */
    private static void registerRegions() {
        if (regions != null && !regions.isEmpty()) {
            for (ConfigLink o : regions) {
                shownKeys.add(o.targetId);
            }
        }
    }

    /**
     * Does nothing when the named group is already active. Otherwise it passes pending=true to
     * updateWidgets, which disables the widgets of every active group; the null group id is never
     * read on that path.
     */
    public static void refreshGroup(String groupName) {
        Boolean active = activeGroups.get(groupName);
        if (active != null && active) {
            return;
        }

        updateWidgets(null, true);
    }

    /**
     * Only marks the group; widget states change on the next updateWidgets pass.
     */
    public static void enableGroup(String groupName) {
        activeGroups.put(groupName, true);
    }

    /**
     * Groups identifier entries by their activity name and skips null entries and blank names,
     * then logs the whole grouped map.
     */
    public static void indexPageInfos(Map<String, ActivityConfig> pageInfoMap) {
        if (pageInfoMap == null
                || pageInfoMap.isEmpty()) {
            return;
        }

        for (Map.Entry<String, ActivityConfig> entry : pageInfoMap.entrySet()) {
            String key = entry.getKey();
            ActivityConfig nativeIdentifier = entry.getValue();
            if (nativeIdentifier == null) {
                continue;
            }

            String group = nativeIdentifier.activityName;
            if (StringUtils.isBlank(group)) {
                continue;
            }
            // A new inner map is not yet stored in pageInfosByGroup, which is why the put below is
            // needed on first use of a group.
            Map<String, ActivityConfig> groupInfos = pageInfosByGroup.get(group);
            if (groupInfos == null) {
                groupInfos = new HashMap<>();
            }
            groupInfos.put(key, nativeIdentifier);
            pageInfosByGroup.put(group, groupInfos);
        }
        Logger.logCore(pageInfosByGroup.toString());
    }

    /**
     * Records per-session attributes: install and first-session times through sendSessionInfo,
     * then the incremented session count, the device language and locale, and the leapId, each
     * both in memory and through the holder. The time since the previous session uses
     * lastSessionTime as loaded by initSession, so this must run before markSessionStart
     * overwrites it. Example: a last session at 1,000,000 ms and now at 1,090,500 ms give 90
     * seconds.
     */
    public static void trackSession() {
        AppHolder appHolder = ActivityTracker.getAppHolder();
        if (appHolder == null) {
            return;
        }

        sendSessionInfo(appHolder);

        // Increase session count
        int count = ++sessionCount;
        timingData.put("sessionCount", (long) count);
        appHolder.saveSessionCount(sessionCount);

        // Track user language
        Locale loc = Resources.getSystem().getConfiguration().locale;
        deviceLanguage = loc.getLanguage();
        // Built from display names in the default locale, for example "English-United States",
        // even though it is stored under deviceLanguageCode.
        deviceLocale = loc.getDisplayLanguage() + "-" + loc.getDisplayCountry();
        stringData.put("deviceLanguage", deviceLanguage);
        stringData.put("deviceLanguageCode", deviceLocale);
        appHolder.saveDeviceLanguage(deviceLanguage);
        appHolder.saveDeviceLocale(deviceLocale);

        stringData.put("leapId", leapId);
        appHolder.saveLeapId(leapId);

        // Track time elapsed since last session
        if (lastSessionTime == -1) {
            return;
        }

        long now = now();
        long elapsed = now - lastSessionTime;
        timingData.put("timeElapsedSinceLastSession", elapsed / 1000);
    }

    /**
     * Stamps the current time in memory even without a holder, and persists it only when one
     * exists.
     */
    public static void markSessionStart() {
        long now = now();
        lastSessionTime = now;

        AppHolder appHolder = ActivityTracker.getAppHolder();
        if (appHolder == null) {
            return;
        }
        appHolder.saveLastSessionTime(lastSessionTime);
    }

    /**
     * Needs firstInstallDate and lastUpdateDate from initDeviceInfo, since secondsSince reads
     * their time. The first session time is stamped once while it is still -1 and kept afterwards.
     * Example: a first session at 5,000 ms and now at 65,000 ms record 60 seconds.
     */
    private static void sendSessionInfo(AppHolder appHolder) {
        // Track time elapsed since first install
        appHolder.saveFirstInstallDate(AppUtils.formatDate(firstInstallDate));
        long timeSinceInstall = secondsSince(firstInstallDate);
        appHolder.saveLastUpdateDate(AppUtils.formatDate(lastUpdateDate));
        long timeSinceUpdate = secondsSince(lastUpdateDate);
        timingData.put("timeElapsedSinceFirstInstall", timeSinceInstall);
        appHolder.saveTimeSinceFirstInstall(timeSinceInstall);
        timingData.put("timeElapsedSinceLastUpdate", timeSinceUpdate);
        appHolder.saveTimeSinceLastUpdate(timeSinceUpdate);

        // Track time elapsed since first session
        long now = now();
        if (firstSessionTime == -1) {
            firstSessionTime = now;
            appHolder.saveFirstSessionTime(now);
        }
        long timeSinceFirst = (now - firstSessionTime) / 1000;
        timingData.put("timeElapsedSinceFirstSession", timeSinceFirst);

        // Track time spent in app
        timingData.put("totalTimeSpentOnApp", totalTimeSpent);
    }

    /**
     * Inclusive comparison against the clamped count: a count of 3 with limit 3 is true, and an
     * unknown id counts as 0.
     */
    public static boolean hasFlowAtLeast(int flowId, int limit) {
        int flowCount = getFlowCount(flowId);
        return flowCount >= limit;
    }

    /**
     * Same inclusive test on the discovery counter.
     */
    public static boolean hasDiscoveryAtLeast(int id, int limit) {
        int count = getDiscoveryCount(id);
        return count >= limit;
    }

    /**
     * Same inclusive test on the assist counter.
     */
    public static boolean hasAssistAtLeast(int assistId, int limit) {
        int count = getAssistCount(assistId);
        return count >= limit;
    }

    public static boolean isPreferredAppIdUnset() {
        return preferredAppId == null;
    }

    /**
     * Refreshes install, update and first-session timing without counting a new session.
     */
    public static void flushSession() {
        AppHolder appHolder = ActivityTracker.getAppHolder();
        if (appHolder == null) {
            return;
        }

        sendSessionInfo(appHolder);
    }

    /**
     * Returns the cache to its pre-load state so that the next mergeConfig runs a full load.
     * Collections are cleared in place rather than replaced, so any caller holding one sees it
     * empty. Some state is left untouched here: widgets, regions, activeGroups,
     * pendingCompletions, visibleKeys, timingData, stringData, the session string and long maps,
     * and the enabled, paused and suppressReporting flags.
     */
    public static void reset() {
        initialized = false;
        userId = null;
        screenWidth = -1;
        appId = null;
        language = null;
        listener = null;
        if (tabs != null) {
            tabs.clear();
        }
        menuItems = null;
        settings = null;
        deviceId = null;
        if (pageInfos != null) {
            pageInfos.clear();
        }
        if (pageInfosByGroup != null) {
            pageInfosByGroup.clear();
        }
        if (resources != null) {
            resources.clear();
        }
        if (views != null) {
            views.clear();
        }
        currentItem = null;
        if (pageList != null) {
            pageList.clear();
        }
        webViewRef = null;
        scale = -1;
        tracking = true;
        currentPage = null;
        if (groupedItems != null) {
            groupedItems.clear();
        }
        // Same default that loadSettings starts from.
        defaultLanguage = "ang";
        if (groupCounters != null) {
            groupCounters.clear();
        }
        if (counters != null) {
            counters.clear();
        }
        if (downloadUrls != null) {
            downloadUrls.clear();
        }
        if (cachedUrls != null) {
            cachedUrls.clear();
        }
        baseUrl = null;
        projects = null;
        assistCounts.clear();
        discoveryCounts.clear();
        flowCounts.clear();
        if (shownFlags != null) {
            shownFlags.clear();
        }
        if (completedFlags != null) {
            completedFlags.clear();
        }
        if (skippedFlags != null) {
            skippedFlags.clear();
        }
        if (projectCompletions != null) {
            projectCompletions.clear();
        }
        if (idToKey != null) {
            idToKey.clear();
        }
        if (tasks != null) {
            tasks.clear();
        }
        jsInterface = null;
        if (screens != null) {
            screens.clear();
        }
        if (projectIds != null) {
            projectIds.clear();
        }
        allowed = true;
        mergedOnce = false;
        if (shownKeys != null) {
            shownKeys.clear();
        }
        if (strings != null) {
            strings.clear();
        }
    }

    /**
     * Within active groups, enables the widgets whose deploymentId equals groupName and disables
     * the rest. Because pending is false here, groupName is compared and must not be null.
     */
    public static void showGroup(String groupName) {
        updateWidgets(groupName, false);
    }

    /**
     * No-op when no project ids are loaded. Otherwise removes the id from the in-memory set, then
     * deletes it from the store.
     */
    public static void removeProjectId(String projectId) {
        if (projectIds == null || projectIds.isEmpty()) {
            return;
        }

        projectIds.remove(projectId);

        AppHolder appHolder = AppHolder.getInstance();
        appHolder.deleteProjectId(projectId);
    }

    /**
     * Splits custom event values by type into the session maps, then saves them merged into the
     * stored session JSON. Null or empty values store a null string. Long values go to
     * sessionLongs, while other numbers such as Integer are stored as strings, and a Date is
     * stored three ways. Example: key "signup" with a Date from 120 s ago gives sessionLongs
     * signup=120 and a formatted timeStamp_signup string.
     */
    public static void trackEvent(Map<String, Object> params) {
        if (params == null || params.isEmpty()) {
            return;
        }

        // Collected separately because adding to params while iterating its entry set would throw
        // ConcurrentModificationException. params must be mutable, since the timestamps are put
        // back into it before sending.
        Map<String, Object> timeStamps = new HashMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            Object valObj = entry.getValue();
            if (valObj == null || valObj.toString().isEmpty()) {
                sessionStrings.put(key, null);
                continue;
            }
            if (valObj instanceof Long) {
                sessionLongs.put(key, (Long) valObj);
            } else if (valObj instanceof Date) {
                sessionStrings.put("timeStamp_" + key, AppUtils.formatDate((Date) valObj));
                sessionLongs.put(key, secondsSince((Date) valObj));
                timeStamps.put("timeStamp_" + key, AppUtils.formatDate((Date) valObj));
            } else {
                sessionStrings.put(key, String.valueOf(valObj));
            }
        }
        params.putAll(timeStamps);
        sendEvent(params);
    }

    /**
     * Merges the custom values into the stored session JSON and saves the result as the event
     * JSON. Without a tracked holder the merged string is built but not saved.
     */
    private static void sendEvent(Map<String, Object> customEvents) {
        JSONObject sessionJson = buildEventJson();
        String updatedJson = JsonUtils.mergeToString(sessionJson, customEvents);

        AppHolder appHolder = ActivityTracker.getAppHolder();
        if (appHolder == null) {
            return;
        }

        appHolder.saveEventJson(updatedJson);
    }

    /**
     * Reads the stored session JSON through the singleton holder and parses it.
     */
    private static JSONObject buildEventJson() {
        AppHolder appHolder = AppHolder.getInstance();
        String updatedJson = appHolder.loadSessionJson();
        return JsonUtils.parseJsonObject(updatedJson);
    }

    /**
     * Reads the stored session JSON back into sessionLongs and sessionStrings. A JSONException is
     * printed and otherwise ignored.
     */
    public static void persistSessionData() {
        JSONObject dataJson = buildEventJson();
        try {
            JsonUtils.splitLongsAndStrings(dataJson, sessionLongs, sessionStrings);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores null, empty and multi-id lists; only a single id is taken as the app id and
     * persisted.
     */
    public static void setAppIdFromList(List<String> ids) {
        if (ids == null || ids.size() != 1) {
            return;
        }

        setAppId(ids.get(0));
    }

    /**
     * Clears the flag on every widget. Putting the same object back under an existing key is not a
     * structural change, so it does not disturb the iteration.
     */
    public static void clearWidgetStates() {
        if (widgets == null || widgets.isEmpty()) {
            return;
        }

        for (Map.Entry<String, ProjectEntry> entry : widgets.entrySet()) {
            ProjectEntry widget = entry.getValue();
            widget.flagged = false;
            widgets.put(entry.getKey(), widget);
        }
    }

    /**
     * Gives the project priority 0 and moves its item to the head of its list with sort order 0. A
     * discovery id is looked up first, and the assist list is only consulted when no discovery key
     * matches. Example: if the project's key is "assist_7" and no discovery key matches, the
     * assist with itemId 7 is removed and reinserted at index 0.
     */
    public static void moveToFront(String key) {
        ProjectEntry widget = getWidgetByName(key);
        if (widget != null) {
            widget.setPriority(0);
        }
        // discovery
        int discoveryId = CoreCache.getDiscoveryIndex(key);
        if (discoveryId != -1) {
            FlowDiscovery config = (FlowDiscovery) findItemById(discoveryId, pageList);
            if (config != null) {
                pageList.remove(config);
                config.setSortOrder(0);
                pageList.add(0, config);
            }
        } else {
            // assist
            int assistId = CoreCache.getAssistIndex(key);
            if (assistId != -1) {
                AssistAction assist = (AssistAction) findItemById(assistId, menuItems);
                if (assist != null) {
                    menuItems.remove(assist);
                    assist.setSortOrder(0);
                    menuItems.add(0, assist);
                }
            }
        }
    }

    /**
     * Falls back to the configured app id when no preferred one has been set.
     */
    public static String getPreferredAppId() {
        if (preferredAppId != null) {
            return preferredAppId;
        }
        return appId;
    }

    /**
     * Returns -1 when no session filter is set.
     */
    public static int getScreenId() {
        if (!CoreCache.hasSession()) {
            return -1;
        }
        return session.screenId;
    }

    public static boolean hasSession() {
        return session != null;
    }

    public static void setAppIdValue(String id) {
        setAppId(id);
    }


    public static int getAssistIndex(String projectId) {
        return CoreCache.getIndexFromKey(projectId, "assist_");
    }

    /**
     * Returns the first connected-project link whose targetId equals the given id, or null.
     */
    public static ConfigLink findRegion(String targetId) {
        if (regions == null || regions.isEmpty()) {
            return null;
        }
        for (ConfigLink o : regions) {
            if (!o.targetId.equals(targetId)) {
                continue;
            }
            return o;
        }
        return null;
    }

    /**
     * Keeps only a weak reference, so the cache does not hold the WebView alive. Returns false for
     * null or for the view already attached, and true otherwise. Scale and the JavaScript
     * interface are set later on the app handler, so they may still be unset when this returns.
     */
    public static boolean attachWebView(final WebView webView) {
        if (webView == null) {
            return false;
        }

        // Return if already attached
        if (webViewRef != null
                && webView.equals(webViewRef.get())) {
            return false;
        }

        // Clear old reference if necessary
        if (webViewRef != null) {
            webViewRef.clear();
        }

        // Set new reference
        webViewRef = new WeakReference<WebView>(webView);

        // Read the scale and add the JS interface on the app handler
        ActivityTracker.getApp().getHandler().post(new Runnable() {
            @Override
            public void run() {
                scale = webView.getScale();
                addJsInterface(webView);
            }
        });
        return true;
    }

    /**
     * Exposes the shared AnchorBridge to page scripts under the fixed interface name and keeps it
     * in jsInterface.
     */
    @SuppressLint("AddJavascriptInterface")
    private static void addJsInterface(WebView webView) {
        AnchorBridge bridge = AnchorBridge.getInstance();
        webView.addJavascriptInterface(bridge, "LEAP_JS_EVENTINTERFACE");
        jsInterface = bridge;
    }

    /**
     * An unknown id counts as hidden; otherwise only the ref's visibility is checked.
     */
    public static boolean isViewHidden(String projectId) {
        ViewRef ref = views.get(projectId);
        if (ref == null) {
            return true;
        }

        return !ref.isVisible();
    }

    /**
     * Stricter than isViewHidden: a visible ref whose view is gone also counts as hidden.
     */
    public static boolean isHidden(String projectId) {
        ViewRef ref = views.get(projectId);
        if (ref == null) {
            return true;
        }

        if (!ref.isVisible() || ref.getView() == null) {
            return true;
        }

        return false;
    }

    /**
     * Linear search of the flows by flowId; null when flows are not loaded or none match.
     */
    public static Flow findFlow(int id) {
        if (tabs == null) {
            return null;
        }

        for (Flow o : tabs) {
            if (id != o.flowId) {
                continue;
            }

            return o;
        }
        return null;
    }

    /**
     * Resolves the name through the "flow_" widget keys to a flow id, then searches the flows;
     * returns null when either step finds nothing.
     */
    public static Flow findTabByName(String tabName) {
        if (tabs == null) {
            return null;
        }

        int tabId = CoreCache.getFlowIndex(tabName);
        if (tabId == -1) {
            return null;
        }

        for (Flow o : tabs) {
            if (tabId != o.flowId) {
                continue;
            }

            return o;
        }
        return null;
    }

    public static void setListener(CoreListener coreListener) {
        listener = coreListener;
    }

    public static CoreListener getListener() {
        return listener;
    }

    public static int getFlowIndex(String projectId) {
        return getIndexFromKey(projectId, "flow_");
    }

    // Keys look like "<prefix><id>"; returns the id of the first key with this prefix whose widget matches the project
    public static int getIndexFromKey(String projectId, String search) {
        // widgets must be loaded. A key whose widget is null is not filtered by project. Example:
        // key "flow_12" with prefix "flow_" splits into "" and "12", returning 12. When several
        // keys match, the key set's iteration order decides which one wins.
        for (String key : widgets.keySet()) {
            if (!key.contains(search)) {
                continue;
            }
            ProjectEntry widget = widgets.get(key);
            if (widget != null && !widget.deploymentId.equals(projectId)) {
                continue;
            }

            // A non-numeric suffix such as "flow_x" skips the key instead of failing.
            try {
                String[] parts = key.split(search);
                return Integer.parseInt(parts[1]);
            } catch (NumberFormatException nfe) {
                continue;
            }
        }
        return -1;
    }

    public static int getDiscoveryIndex(String projectId) {
        return getIndexFromKey(projectId, "discovery_");
    }

    /**
     * Maps a deploymentId to its widget through idToKey.
     */
    public static ProjectEntry getWidgetByName(String projectId) {
        String key = idToKey.get(projectId);
        return widgets.get(key);
    }

    public static WebView getWebView() {
        if (webViewRef == null) {
            return null;
        }

        return webViewRef.get();
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Truncates toward zero: 1,999 ms gives 1 second, and a future date gives a negative value.
     */
    private static long secondsSince(Date date) {
        long now = now();
        long diff = now - date.getTime();
        return diff / 1000;
    }

    /**
     * Returns null when no widgets are loaded; the key is built the same way as in setWidgetFlag.
     */
    public static ProjectEntry getWidget(int flowId, String widgetId) {
        if (widgets == null || widgets.isEmpty()) {
            return null;
        }

        String key = makeKey(flowId, widgetId);
        return widgets.get(key);
    }

    /**
     * The put back uses the same key and object, so apart from the flag the map is unchanged.
     */
    public static void setWidgetFlag(int flowId, String widgetId, boolean flagged) {
        ProjectEntry widget = getWidget(flowId, widgetId);
        if (widget == null) {
            return;
        }
        widget.flagged = flagged;
        String key = makeKey(flowId, widgetId);
        widgets.put(key, widget);
    }

    /**
     * Shared by getWidget and setWidgetFlag so that both build identical keys.
     */
    private static String makeKey(int flowId, String widgetId) {
        return ProjectConfig.prefix(String.valueOf(flowId), widgetId);
    }

    /**
     * Updates memory first, then persists through the singleton holder, which is not null-checked
     * here.
     */
    public static void setPreferredAppId(String appId) {
        preferredAppId = appId;

        AppHolder holder = AppHolder.getInstance();
        holder.savePreferredAppId(preferredAppId);
    }

    /**
     * Same memory-then-store order as setPreferredAppId.
     */
    public static void setAppId(String appId) {
        CoreCache.appId = appId;

        AppHolder holder = AppHolder.getInstance();
        holder.saveAppId(CoreCache.appId);
    }

    /**
     * A blank id is never enabled, and neither is any id before loadProjectIds has run.
     */
    public static boolean isProjectEnabled(String projectId) {
        if (StringUtils.isBlank(projectId)) {
            return false;
        }

        return projectIds != null
                && projectIds.size() != 0
                && projectIds.contains(projectId);
    }

    /**
     * Linear search that returns the first item with the id; callers cast the result to their
     * list's element type.
     */
    public static TourItem findItemById(int id, List<? extends TourItem> items) {
        for (TourItem item : items) {
            if (item.itemId != id) {
                continue;
            }
            return item;
        }
        return null;
    }

    /**
     * A null or empty set gives false, and an id absent from projectCompletions counts as
     * incomplete. Example: {a, b} with a=true and b missing returns false.
     */
    public static boolean allCompleted(Set<String> projectIds) {
        if (projectIds == null || projectIds.isEmpty()) {
            return false;
        }

        for (String projectId : projectIds) {
            Boolean completed = projectCompletions.get(projectId);
            if (completed == null || !completed) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same URL-to-path mapping as loadBaseUrls, but written into a fresh map without touching
     * cachedUrls, downloadUrls or baseUrl; a null input gives an empty map.
     */
    public static Map<String, String> getBaseUrlMap(ContentUrls webInfo) {
        Map<String, String> urlMap = new HashMap<>();
        if (webInfo == null) {
            return urlMap;
        }

        String base = webInfo.baseUrl;
        Set<String> urls = webInfo.content;
        if (urls == null || urls.isEmpty()) {
            return urlMap;
        }

        for (String url : urls) {
            if (url == null || url.isEmpty()) {
                continue;
            }

            String localFileName = FileUtils.toFileName(url);
            String filePath = FileUtils.getStorageDirectory() + "/" + localFileName;
            String fullUrl = url.startsWith("https") ? url : (base + url);
            urlMap.put(fullUrl, filePath);
        }

        return urlMap;
    }

    /**
     * Disables every widget whose deploymentId is in the list; each id scans all widgets.
     */
    public static void disableWidgets(List<String> groupIds) {
        if (widgets == null || widgets.isEmpty()) {
            return;
        }

        for (String id : groupIds) {
            for (String key : widgets.keySet()) {
                ProjectEntry widget = widgets.get(key);
                if (widget == null || !id.equals(widget.deploymentId)) {
                    continue;
                }
                widget.setEnabled(false);
            }
        }
    }

    /**
     * Showing enables the group's widgets among active groups. Hiding ignores groupId and
     * re-enables the widgets of every pending group.
     */
    public static void setGroupVisible(boolean visible, String groupId) {
        if (visible) {
            showGroup(groupId);
        } else {
            completePending();
        }
    }

    /**
     * Only widgets whose deploymentId is marked true in activeGroups change. Each one becomes
     * enabled exactly when pending is false and its deploymentId equals groupId. Example: with
     * active groups g1 and g2, groupId g1 and pending false enable g1's widgets and disable g2's.
     * With pending true both are disabled, and short-circuiting keeps groupId from being
     * evaluated.
     */
    public static void updateWidgets(String groupId, boolean pending) {
        if (widgets == null || widgets.isEmpty()) {
            return;
        }

        for (String key : widgets.keySet()) {
            ProjectEntry widget = widgets.get(key);
            if (widget == null) {
                continue;
            }
            Boolean active = activeGroups.get(widget.deploymentId);
            if (active == null || !active) {
                continue;
            }

            widget.setEnabled(!pending && groupId.equals(widget.deploymentId));
        }
    }

    /**
     * Enables every widget whose group was added through addPendingCompletion; it does nothing
     * when nothing is pending or no widgets are loaded.
     */
    public static void completePending() {
        if (pendingCompletions.isEmpty()) {
            return;
        }

        if (widgets == null || widgets.isEmpty()) {
            return;
        }

        for (String key : widgets.keySet()) {
            ProjectEntry widget = widgets.get(key);
            if (widget == null) {
                continue;
            }
            if (!pendingCompletions.contains(widget.deploymentId)) {
                continue;
            }

            widget.setEnabled(true);
        }
    }

    public static void addPendingCompletion(String groupId) {
        pendingCompletions.add(groupId);
    }

    public static void addVisibleKey(String deploymentId) {
        visibleKeys.add(deploymentId);
    }

    /**
     * Accumulates in memory and in timingData even without a holder; the running total is only
     * persisted when one exists. Example: adding 300 then 120 gives 420.
     */
    public static void addTimeSpent(long timeSpent) {
        totalTimeSpent = totalTimeSpent + timeSpent;
        timingData.put("totalTimeSpentOnApp", totalTimeSpent);

        AppHolder holder = ActivityTracker.getAppHolder();
        if (holder == null) {
            return;
        }

        holder.saveTotalTimeSpent(totalTimeSpent);
    }

    /**
     * The device id is generated once and kept until reset. Stored session state is loaded before
     * reporting is re-enabled and the pause flag is cleared.
     */
    public static void initSession(String key) {
        enabled = true;
        if (deviceId == null) {
            deviceId = StringUtils.generateId();
        }
        loadSessionState();
        suppressReporting = false;
        paused = false;
    }

    /**
     * Without a tracked holder nothing is read, and the previous in-memory values stay.
     */
    private static void loadSessionState() {
        AppHolder holder = ActivityTracker.getAppHolder();
        if (holder == null) {
            return;
        }

        leapId = holder.loadLeapId();
        appId = holder.loadAppId();
        preferredAppId = holder.loadPreferredAppId();

        // Load flags
        shownFlags = holder.loadShownFlags();
        completedFlags = holder.loadCompletedFlags();

        lastSessionTime = holder.loadLastSessionTime();

        sessionCount = holder.loadSessionCount();
        deviceLanguage = holder.loadDeviceLanguage();

        firstSessionTime = holder.loadFirstSessionTime();
        totalTimeSpent = holder.loadTotalTimeSpent();

        deviceLocale = holder.loadDeviceLocale();
    }

    /**
     * Removes the counter from memory and stores -1, which getAssistCount reads as 0 once
     * loadCounters brings it back.
     */
    public static void clearAssist(int assistId) {
        assistCounts.delete(assistId);

        AppHolder holder = ActivityTracker.getAppHolder();
        if (holder == null) {
            return;
        }

        holder.saveAssistCount(assistId, -1);
    }

    /**
     * Same clear-and-store -1 pattern for discovery counters.
     */
    public static void clearDiscovery(int discoveryId) {
        discoveryCounts.delete(discoveryId);

        AppHolder holder = ActivityTracker.getAppHolder();
        if (holder == null) {
            return;
        }

        holder.saveDiscoveryCount(discoveryId, -1);
    }

    /**
     * Same clear-and-store -1 pattern for flow counters.
     */
    public static void clearFlow(int flowId) {
        flowCounts.delete(flowId);

        AppHolder holder = ActivityTracker.getAppHolder();
        if (holder == null) {
            return;
        }

        holder.saveFlowCount(flowId, -1);
    }

    /**
     * Builds on the clamped count, so a cleared counter restarts at 1. The memory copy changes
     * even without a holder. Example: a count of 2 becomes 3 and 3 is saved.
     */
    public static void incrementAssist(int assistId) {
        int count = getAssistCount(assistId);
        ++count;
        setAssistCount(assistId, count);

        AppHolder holder = ActivityTracker.getAppHolder();
        if (holder == null) {
            return;
        }

        holder.saveAssistCount(assistId, count);
    }

    /**
     * Clamps both a missing id (read as 0) and a stored -1 to 0.
     */
    public static int getDiscoveryCount(int discoveryId) {
        int count = discoveryCounts.get(discoveryId);
        if (count < 0) {
            return 0;
        }
        return count;
    }

    public static void incrementDiscovery(int discoveryId) {
        int count = getDiscoveryCount(discoveryId);
        ++count;
        discoveryCounts.put(discoveryId, count);

        AppHolder holder = ActivityTracker.getAppHolder();
        if (holder == null) {
            return;
        }

        holder.saveDiscoveryCount(discoveryId, count);
    }

    public static int getFlowCount(int flowId) {
        int count = flowCounts.get(flowId);
        if (count < 0) {
            return 0;
        }
        return count;
    }

    public static void incrementFlow(int flowId) {
        int count = getFlowCount(flowId);
        ++count;
        flowCounts.put(flowId, count);

        AppHolder holder = ActivityTracker.getAppHolder();
        if (holder == null) {
            return;
        }

        holder.saveFlowCount(flowId, count);
    }

    /**
     * Starts from the built-in default language and takes the locale and the ignore limit from
     * settings when they are present. A stored app id overrides the in-memory one, but a null
     * stored value leaves it unchanged. language always ends equal to defaultLanguage, so a
     * language chosen earlier is replaced on every load.
     */
    private static void loadSettings() {
        defaultLanguage = "ang";

        if (CoreCache.settings != null) {
            CoreCache.defaultLanguage = CoreCache.settings.appLocale;
            CoreCache.pageCount = CoreCache.settings.viewAlphaIgnoreLimit;
        }

        String authenticatedAppId = AppHolder.getInstance().loadAppId();
        if (authenticatedAppId != null) {
            appId = authenticatedAppId;
        }

        CoreCache.language = CoreCache.defaultLanguage;
    }

    /**
     * Only the x coordinate is kept.
     */
    public static void setScreenWidth(Point point) {
        screenWidth = point.x;
    }

    public static int getAssistCount(int assistId) {
        int count = assistCounts.get(assistId);
        if (count < 0) {
            return 0;
        }
        return count;
    }

    private static void setAssistCount(int assistId, Integer count) {
        assistCounts.put(assistId, count);
    }

    /**
     * Returns the view only when the ref exists and reports itself visible.
     */
    public static View getViewForKey(String key) {
        ViewRef ref = views.get(key);
        return ref != null && ref.isVisible() ? ref.getView() : null;
    }

    /**
     * Persists whenever a holder exists, whether or not reporting is suppressed.
     */
    public static void setShown(int assistId) {
        shownFlags.put(assistId, true);

        AppHolder holder = ActivityTracker.getAppHolder();
        if (holder == null) {
            return;
        }

        holder.saveShownFlag(assistId);
    }

    /**
     * The in-memory flag is set even when reporting is suppressed; only persistence is skipped.
     */
    public static void setSkipped(int assistId) {
        skippedFlags.put(assistId, true);

        if (suppressReporting) {
            return;
        }

        AppHolder holder = ActivityTracker.getAppHolder();
        if (holder == null) {
            return;
        }

        holder.saveSkippedFlag(assistId);
    }

    /**
     * Fills the device fields from Build. Without package info the install and update dates stay
     * unset and the device field keeps the library version string. With package info, device is
     * replaced by the app's versionName, brand takes the version code, and both dates are also
     * stored as formatted strings.
     */
    public static void initDeviceInfo(Context context) {
        deviceInfo = new DeviceInfo();
        deviceInfo.osVersion = String.valueOf(Build.VERSION.SDK_INT);
        deviceInfo.model = Build.DEVICE;
        deviceInfo.manufacturer = Build.MANUFACTURER;
        deviceInfo.product = Build.PRODUCT;
        deviceInfo.device = "1.6.2";

        PackageInfo packageInfo = AppUtils.getPackageInfo(context);
        if (packageInfo == null) {
            return;
        }

        firstInstallDate = new Date(packageInfo.firstInstallTime);
        stringData.put("firstInstallTimeStamp", AppUtils.formatDate(firstInstallDate));
        lastUpdateDate = new Date(packageInfo.lastUpdateTime);
        stringData.put("lastUpdateTimeStamp", AppUtils.formatDate(lastUpdateDate));
        deviceInfo.brand = AppUtils.getVersionCode(packageInfo);
        deviceInfo.device = packageInfo.versionName;
    }

    /**
     * SparseBooleanArray returns false for ids never recorded, so these three checks are false for
     * unknown ids.
     */
    public static boolean hasShown(int flowId) {
        return shownFlags.get(flowId);
    }

    public static boolean hasCompleted(int flowId) {
        return completedFlags.get(flowId);
    }

    public static boolean hasSkipped(int flowId) {
        return skippedFlags.get(flowId);
    }

    /**
     * Linear search by itemId; returns null when pageList is null or nothing matches.
     */
    public static FlowDiscovery findPage(int pageId) {
        if (pageList == null) {
            return null;
        }

        for (FlowDiscovery item : pageList) {
            if (item.itemId != pageId) {
                continue;
            }
            return item;
        }
        return null;
    }
}
