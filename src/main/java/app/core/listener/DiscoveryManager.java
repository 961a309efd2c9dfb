/*
 * Keeps the list of flow discoveries and the one currently on screen, prunes the list against caps
 * cached in CoreCache, and updates those caps as the current discovery is shown, dismissed or
 * completed. setDiscoveries replaces the list and drops items whose deployment is excluded or
 * whose completion, session, dismiss or unique-id cap is met. The show, dismiss and completion
 * handlers act on the current discovery and bump its counters. When a cap is hit, the item leaves
 * the list and the DiscoveryListener may receive a message naming the cap. Project info is looked
 * up by item id under the "discovery_" prefix.
 */
package app.core.listener;

import app.sdk.assist.AppHolder;
import app.core.Logger;
import app.sdk.assist.core.config.CoreCache;
import app.assist.config.DismissCaps;
import app.assist.config.FlowDiscovery;
import app.assist.config.LinkedText;
import app.sdk.assist.core.config.model.ProjectInfo;
import app.assist.config.ShowCaps;
import app.assist.config.Step;
import app.assist.config.TourStep;
import app.ui.tracking.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DiscoveryManager {

    /**
     * Can be set to null by setDiscoveries; name and visibility queries then return null and an
     * empty list.
     */
    private List<FlowDiscovery> discoveries = new ArrayList<>();
    /**
     * The discovery on screen, or null when there is none; getActiveDiscovery returns this same
     * field, so every handler below acts on it.
     */
    private FlowDiscovery currentDiscovery = null;

    private final DiscoveryListener listener;

    /**
     * Finds the new list's entry with the current discovery's item id, so the current one is tied
     * to the fresh object; returns null when that id is gone. Requires currentDiscovery to be
     * non-null.
     */
    private FlowDiscovery findMatching(List<FlowDiscovery> newList) {
        for (FlowDiscovery existing : newList) {
            if (existing.itemId != currentDiscovery.itemId) continue;
            return existing;
        }
        return null;
    }

    /**
     * True only when the discovery has a completion cap other than -1 that the cache says is met;
     * it then clears the current discovery and drops the item from the list, so callers stop
     * handling it.
     */
    private boolean tryComplete(FlowDiscovery discovery) {
        if (discovery == null) return false;

        ShowCaps caps = discovery.frequency;
        if (caps == null) return false;

        int limit = caps.flowCompletionLimit;
        if (limit == -1) return false;

        if (CoreCache.isFlowCompletionLimitReached(discovery.itemId, limit)) {
            reset();
            removeById(discovery.itemId);
            return true;
        }
        return false;
    }

    /**
     * Delegates to isEligible, so an item is skipped when the cache is enabled, a current locale
     * is set and that locale is not among the item's locale codes.
     */
    private boolean isSkipped(FlowDiscovery d) {
        return isEligible(d);
    }

    private ProjectInfo getInfo(int itemId) {
        return CoreCache.getProjectInfo(itemId, "discovery_");
    }

    /**
     * Removes the first item with this id; the break right after removal keeps the for-each from
     * stepping on over the changed list.
     */
    private void removeById(int itemId) {
        if (discoveries == null) return;
        for (FlowDiscovery d : discoveries) {
            if (d.itemId != itemId) continue;

            discoveries.remove(d);
            break;
        }
    }

    public DiscoveryManager(DiscoveryListener listener) {
        this.listener = listener;
    }

    public boolean isCurrentActive() {
        FlowDiscovery d = getActiveDiscovery();
        if (d == null) return false;

        return d.isFlowMenuTrigger();
    }

    public boolean isCurrentShown() {
        FlowDiscovery d = currentDiscovery;
        if (d == null) return false;

        return d.hasFlowRef();
    }

    public void reset() {
        resetState(false);
    }

    /**
     * For auto-start discoveries, gathers every tour listener caption plus, for a non-inline step,
     * its resolved HTML URL; the set collapses duplicates.
     */
    public Set<String> getDiscoveryNames() {
        if (discoveries == null) {
            return null;
        }

        Set<String> names = new HashSet<>();
        for (FlowDiscovery d : discoveries) {
            if (!d.autoStart) continue;

            TourStep tour = d.tour;
            if (tour == null) continue;

            for (LinkedText l : tour.listeners.values()) {
                names.add(l.caption);
            }

            Step step = tour.assistInfo;
            if (step == null) continue;

            if (!step.isHtmlInline()) {
                names.add(Step.resolveUrl(step.htmlUrl));
            }
        }

        return names;
    }

    /**
     * Drops the item first, then clears the current discovery; reset writes a false flag for
     * whatever is current before clearing it.
     */
    public void removeAndReset(int itemId) {
        removeById(itemId);
        reset();
    }

    void setDiscoveries(List<FlowDiscovery> discoveries) {
        this.discoveries = discoveries;
        if (currentDiscovery != null) {
            currentDiscovery = findMatching(discoveries);
        }

        if (discoveries == null) return;

        // Drops discoveries whose display caps are exhausted.
        for (int i = discoveries.size() - 1; i >= 0; i--) {
            // Walking from the end means a removal never shifts an item that has not been visited
            // yet.
            FlowDiscovery d = discoveries.get(i);
            boolean excluded = false;

            // An item whose project info is not cached has no deployment to exclude it by.
            ProjectInfo projectInfo = getInfo(d.itemId);
            boolean isExcluded = projectInfo != null && CoreCache.isDeploymentExcluded(projectInfo.deploymentId);
            if (isExcluded) {
                excluded = true;
            }

            // Completion cap: -1 means unlimited; otherwise the cache decides whether the item has
            // been completed often enough.
            if (!excluded) {
                ShowCaps c = d.frequency;
                if (c != null) {
                    int limit = c.flowCompletionLimit;
                    if (limit != -1 && CoreCache.isFlowCompletionLimitReached(d.itemId, limit)) {
                        excluded = true;
                    }
                }
            }

            if (!excluded) {
                DismissCaps r = d.frequency;
                // Without caps nothing further can exclude the item, so it stays.
                if (r == null) continue;

                // When the session cap is met, the item is removed at once; the listener hears
                // about it only if the project id is still in the app store, and removing the id
                // afterwards limits that message to one per project. A limit of 3 gives "After 3
                // sessions".
                int sessions = r.sessionLimit;
                if (sessions != -1 && CoreCache.isSessionLimitReached(d.itemId, sessions)) {
                    discoveries.remove(d);
                    ProjectInfo info = getInfo(d.itemId);
                    String projectId = info != null ? info.projectId : null;

                    if (info != null && AppHolder.getStore().contains(projectId)) {
                        this.listener.onDiscoveryEvent(String.format("After %s sessions", r.sessionLimit), info);

                        AppHolder.getStore().remove(projectId);
                    }
                    continue;
                }

                // Dismiss cap next; the unique-id check runs only when the caps ask for it and the
                // item is not already excluded.
                int shown = r.dismissLimit;
                if (shown != -1 && CoreCache.isDismissLimitReached(d.itemId, shown)) {
                    excluded = true;
                }

                if (!excluded && r.checkUniqueIds && CoreCache.containsAny(d.uniqueIds)) {
                    excluded = true;
                }
            }

            if (excluded) {
                discoveries.remove(d);
            }
        }
    }

    /**
     * Writes a false flag for the current discovery, then clears it. With force, an auto-start
     * current discovery is kept, though its flag is still written false.
     */
    public void resetState(boolean force) {
        Logger.logCore("DiscoveryManager reset()");
        persistFlag(false);

        if (force) {
            FlowDiscovery active = currentDiscovery;
            if (active != null && active.autoStart) {
                return;
            }
        }

        currentDiscovery = null;
    }

    /**
     * False while the cache is disabled, for a null item, or when no current locale is set;
     * otherwise true only if the item's locale codes lack the current locale.
     */
    public boolean isEligible(FlowDiscovery item) {
        if (CoreCache.disabled) return false;

        return item != null && StringUtils.isNotEmpty(CoreCache.currentLocale) && !item.localeCodes.contains(CoreCache.currentLocale);
    }

    public FlowDiscovery getCurrentDiscovery() {
        return currentDiscovery;
    }

    public String getDisplayName(int itemId) {
        ProjectInfo info = getInfo(itemId);
        if (info == null) return null;

        return info.deploymentId;
    }

    public void setCurrentDiscovery(FlowDiscovery item) {
        Logger.logCore("DiscoveryManager setCurrentDiscovery()");

        currentDiscovery = item;
    }

    /**
     * Syncs the cache, then stores the flag for the current discovery under the "discovery_"
     * prefix; does nothing when none is current.
     */
    public void persistFlag(boolean value) {
        FlowDiscovery d = getActiveDiscovery();
        if (d == null) {
            return;
        }
        CoreCache.syncState();

        CoreCache.saveFlag(d.itemId, "discovery_", value);
    }

    /**
     * -1 stands for no current discovery, so isCurrent(-1) is true when none is set.
     */
    public int getCurrentId() {
        if (currentDiscovery == null) return -1;

        return currentDiscovery.itemId;
    }

    public boolean isCurrent(int itemId) {
        return getCurrentId() == itemId;
    }

    /**
     * Builds a new list and leaves the stored one untouched: drops skipped items, items with no
     * cached project info and items whose project is disabled.
     */
    public List<FlowDiscovery> getVisibleDiscoveries() {
        List<FlowDiscovery> visible = new ArrayList<>();
        if (discoveries == null) {
            return visible;
        }

        for (FlowDiscovery d : discoveries) {
            if (isSkipped(d)) continue;

            ProjectInfo info = getInfo(d.itemId);
            if (info == null) continue;

            if (!info.isEnabled()) continue;

            visible.add(d);
        }

        return visible;
    }

    /**
     * Clears the cached completion, session and dismissal counts for the item; the in-memory list
     * is not changed.
     */
    public void clearStored(int itemId) {
        CoreCache.clearFlowCompletions(itemId);

        CoreCache.clearSessions(itemId);

        CoreCache.clearDismissals(itemId);
    }

    public FlowDiscovery getActiveDiscovery() {
        return currentDiscovery;
    }

    public ProjectInfo getCurrentInfo() {
        FlowDiscovery d = getActiveDiscovery();
        if (d == null) return null;

        return getInfo(d.itemId);
    }

    public void handleNoDiscovery() {
        Logger.logCore("DiscoveryManager handleNoDiscoveryDetected()");
        persistFlag(false);
        currentDiscovery = null;
    }

    public void onShown() {
        markShown();
    }

    /**
     * Records the dismiss, then stops if the completion cap retires the item. Otherwise, when a
     * dismiss cap exists, it increments the dismiss count, drops the item and notifies the
     * listener; the current discovery stays set on that path.
     */
    public void onDismissByUser() {
        FlowDiscovery d = getActiveDiscovery();
        if (d == null) return;

        CoreCache.recordDismiss(d.itemId);

        if (tryComplete(d)) return;

        DismissCaps r = d.frequency;
        if (r == null) return;

        if (r.dismissLimit == -1) return;

        CoreCache.incrementDismissCount(d.itemId);

        removeById(d.itemId);

        this.listener.onDiscoveryEvent("At discovery dismiss by user", getInfo(d.itemId));
    }

    /**
     * Counts a session at most once per item: the countedSessions entry written after the
     * increment makes later calls stop at isSessionCounted. Skipped when the completion cap
     * retires the item or when there is no session cap.
     */
    public void markShown() {
        FlowDiscovery d = getActiveDiscovery();
        if (d == null) return;

        if (tryComplete(d)) return;

        DismissCaps r = d.frequency;
        if (r == null) return;

        if (r.sessionLimit == -1) return;

        int itemId = d.itemId;
        if (CoreCache.isSessionCounted(itemId)) return;

        CoreCache.incrementSessionCount(itemId);

        CoreCache.countedSessions.put(itemId, true);
    }

    /**
     * d is captured before reset() so the item stays known after the current discovery is cleared;
     * reset also writes the false flag while d is still current.
     */
    public void onFlowCompleted() {
        FlowDiscovery d = getActiveDiscovery();
        if (d == null) return;

        reset();

        CoreCache.markFlowCompleted(d.itemId);

        ShowCaps c = d.frequency;
        if (c == null) return;

        // A completion is counted only when a cap exists; once the count meets the cap, a cap of 2
        // sends "After 2 flow completion" and the item leaves the list.
        int threshold = c.flowCompletionLimit;
        if (threshold == -1) return;

        CoreCache.incrementFlowCompletionCount(d.itemId);

        if (!CoreCache.isFlowCompletionLimitReached(d.itemId, threshold)) return;

        this.listener.onDiscoveryEvent(String.format("After %s flow completion", threshold), getInfo(d.itemId));

        removeById(d.itemId);
    }

    /**
     * Goes through getVisibleDiscoveries, so skipped, uncached or disabled items never count as
     * sticky.
     */
    public boolean hasSticky() {
        List<FlowDiscovery> discoveries = getVisibleDiscoveries();
        if (discoveries == null || discoveries.isEmpty()) {
            return false;
        }

        for (FlowDiscovery d : discoveries) {
            if (d.sticky) return true;
        }

        return false;
    }
}
