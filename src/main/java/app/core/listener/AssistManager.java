/*
 * Tracks which assists may show, which one is current, and which have been shown or completed.
 * setAssistList takes a new list and, while reporting is not suppressed, drops completed assists.
 * It re-points the current assist to its entry in that list and removes assists whose stored
 * session or dismiss count has reached its termination limit, reporting session limits to the
 * DiscoveryListener. setCurrent and markShown raise the persisted session count once per assist
 * per manager instance. completeCurrent and completeIfFinished record completions in memory and
 * take the assist out of the list. Persistent counts live in AppHolder; records and reporting
 * flags come from CoreCache.
 */
package app.core.listener;

import android.util.SparseBooleanArray;

import app.AppHolder;
import app.core.Logger;
import app.core.config.CoreCache;
import app.assist.config.AssistAction;
import app.assist.config.ProjectEntry;
import app.assist.config.TourItem;
import app.ui.tracking.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AssistManager {

    private final DiscoveryListener host;
    /**
     * Kept only in memory, so markShown raises the persisted session count at most once per id for
     * the life of this manager.
     */
    private final SparseBooleanArray shownAssists = new SparseBooleanArray();
    /**
     * Set by completeCurrent and completeIfFinished, in memory only; filterCompleted and
     * pruneCompleted drop assists whose id is set here, and forget clears an id.
     */
    private final SparseBooleanArray completedAssists;
    private AssistAction currentAssist;
    private List<AssistAction> assistList;

    public AssistManager (DiscoveryListener host) {
        this.host = host;
        completedAssists = new SparseBooleanArray();
    }

    private static final String logTag = "b";

    /**
     * Returns a new list without completed ids, or null for a null or empty input, so with
     * reporting on an empty list passed to setAssistList is stored as null.
     */
    private List<AssistAction> filterCompleted(List<AssistAction> sequenceList) {

        if (sequenceList != null && !sequenceList.isEmpty()) {
            List<AssistAction> filtered = new ArrayList<>();
            for (AssistAction assist : sequenceList) {
                boolean assistCompleted = completedAssists.get(assist.itemId);
                if (assistCompleted)
                    continue;

                filtered.add(assist);
            }

            return filtered;
        }

        return null;
    }

    /**
     * Matches by itemId and returns the incoming list's own object; callers must have checked that
     * currentAssist is non-null, since the loop dereferences it.
     */
    private AssistAction findCurrent(List<AssistAction> incomingList) {
        if (incomingList == null)
            return null;

        for (AssistAction incomingSeq : incomingList) {
            if (currentAssist.itemId == incomingSeq.itemId) {
                return incomingSeq;
            }
        }
        return null;
    }

    private void incrementDismissCount(AssistAction sequence) {

        // No termination settings, or a dismissedCount of -1, means dismissals are not limited, so
        // nothing is counted.
        if (sequence.termination == null)
            return;

        int sequenceDismissCount = sequence.termination.dismissedCount;

        if (sequenceDismissCount == -1)
            return;

        int reachedDismissCount = AppHolder.getInstance().getDismissCount(sequence.itemId);
        AppHolder.getInstance().setDismissCount(sequence.itemId, reachedDismissCount + 1);

        // Compares the count after the increment, the one setAssistList removes the assist at. With
        // a limit of 2 and a stored count of 1, the count becomes 2 and the event fires.
        if (reachedDismissCount + 1 >= sequenceDismissCount)
            host.onDiscoveryEvent("At Assist dismiss by user", getRecord(sequence.itemId));

        Logger.logCore(logTag + " incrementNDismissByUserFreq() : for assist(id) : " + sequence.itemId);
    }

    private ProjectEntry getRecord(int recordId) {
        return CoreCache.getWidget(recordId, "assist_");
    }

    private boolean shouldSkip(AssistAction assist) {

        // With reporting suppressed no assist is skipped; otherwise an assist is skipped when a
        // preferred app id is set and the assist's localeCode differs from it.
        if (CoreCache.suppressReporting) {
            return false;
        }

        return (StringUtils.hasText(CoreCache.preferredAppId) && !assist.localeCode.equals(CoreCache.preferredAppId));
    }

    private void removeFromList(AssistAction assist) {

        if (assist == null)
            return;

        if (assistList != null && !assistList.isEmpty()) {
            // The loop only confirms that an entry with the same itemId exists, and it breaks
            // right after removing because going on with a for-each over a just-modified ArrayList
            // throws ConcurrentModificationException.
            for (AssistAction llAssist : assistList) {
                if (assist.itemId == llAssist.itemId) {
                    assistList.remove(assist);
                    break;
                }
            }
        }
    }

    /**
     * Null-safe; only the two sequence kinds qualify for completeIfFinished.
     */
    private boolean isFinished(AssistAction action) {
        return action != null && (action.isSequence() || action.isSequenceWithInstruction());
    }

    public String getAssistKey(int assistId) {
        ProjectEntry record = getRecord(assistId);

        if (record == null)
            return null;

        return record.deploymentId;
    }

    /**
     * Builds a fresh list and never returns null; an assist is kept only if shouldSkip passes it
     * and it has a cached, enabled record.
     */
    public List<AssistAction> getActiveAssists() {
        List<AssistAction> filtered = new ArrayList<>();

        if (assistList == null)
            return filtered;

        for (AssistAction assist : assistList) {
            if (shouldSkip(assist))
                continue;

            final ProjectEntry assistModel = getRecord(assist.itemId);
            if (assistModel == null || !assistModel.isEnabled())
                continue;

            filtered.add(assist);
        }

        return filtered;
    }

    public void setCurrent(AssistAction assist) {

        if (assist == null)
            return;

        // markShown runs even when this assist is already current, but the shownAssists check
        // stops a second count increment.
        markShown(assist);
        this.currentAssist = assist;
    }

    public void setAssistList(List<AssistAction> list) {
        // remove completed assist from list only when report is not disabled
        final boolean shouldRemoveCompleted = !CoreCache.suppressReporting;
        if (shouldRemoveCompleted)
            list = filterCompleted(list);

        assistList = list;

        // The current assist is re-matched before the limit checks below, so it can still refer to
        // an assist those checks then remove.
        if (currentAssist != null) {
            currentAssist = findCurrent(assistList);
        }

        if (list == null || list.isEmpty())
            return;

        // Walks backwards because removeFromList deletes from assistList, which is this same list
        // object, so removals never shift the indices still to be visited.
        final int len = list.size();
        AssistAction assist;
        for (int i = len - 1; i >= 0; i--) {

            assist = list.get(i);

            // nSession
            final int assistId = assist.itemId;
            int frequencyCount = assist.termination != null ? assist.termination.sessionCount : -1;

            boolean assistCompleted = completedAssists.get(assistId);

            // Completed assists skip this check. Example: sessionCount 3 with a stored count of 3
            // removes the assist and, if its project has not reported yet, sends "After 3
            // sessions".
            if (!assistCompleted && frequencyCount != -1 && AppHolder.getInstance().getSessionCount(assistId) >= frequencyCount) {
                Logger.logCore(logTag + " : setAssistList(): nSession limit reach : removing assist(id) : " + assistId);

                ProjectEntry assistRecord = getRecord(assist.itemId);

                // The session-limit event is reported at most once per project, however many of
                // its assists reach the limit; an assist with no cached record reports none.
                String projectId = assistRecord != null ? assistRecord.projectId : null;
                if (assistRecord != null && AppHolder.getInstance().shouldReportSessionLimit(projectId)) {
                    host.onDiscoveryEvent(String.format("After %s sessions", frequencyCount), assistRecord);
                    AppHolder.getInstance().setSessionLimitReported(projectId);
                }

                removeFromList(assist);
                continue;
            }

            // nDismissedByUser freq
            frequencyCount = assist.termination != null ? assist.termination.dismissedCount : -1;
            // This check also removes completed assists, which remain only when reporting is
            // suppressed, and it sends no event; incrementDismissCount reports this limit. A
            // dismissedCount of 2 with a stored count of 2 removes the assist.
            if (frequencyCount != -1 && AppHolder.getInstance().getDismissCount(assistId) >= frequencyCount) {
                Logger.logCore(logTag + " : setAssistList(): nDismissedByUser limit reach : removing assist(id) : " + assistId);
                removeFromList(assist);
            }

        }
    }

    public void setCurrentFlag(boolean flag) {

        final TourItem current = getCurrent();

        if (current == null)
            return;

        // Clearing runs first so it cannot wipe the flag set on the next line.
        CoreCache.clearWidgetStates();
        CoreCache.setWidgetEnabled(current.itemId, "assist_", flag);
    }

    public AssistAction getCurrent() {
        return currentAssist;
    }

    public void markShown(AssistAction assist) {

        // Requires a non-null assist. Example: sessionCount 3 and a stored count of 1 give 2 on
        // the first call for this id; later calls on this manager change nothing. With -1 nothing
        // is counted but the id is still marked shown.
        int frequencyCount = assist.termination != null ? assist.termination.sessionCount : -1;

        if (frequencyCount != -1 && !shownAssists.get(assist.itemId)) {
            int reachedCount = AppHolder.getInstance().getSessionCount(assist.itemId);
            AppHolder.getInstance().setSessionCount(assist.itemId, reachedCount + 1);
        }

        shownAssists.put(assist.itemId, true);
    }

    public boolean isCurrent(int id) {
        TourItem current = getCurrent();

        return (current != null && current.itemId == id);

    }

    public void reset() {
        Logger.logCore(logTag + " reset()");
        // Runs before currentAssist is cleared, because setCurrentFlag reads the current assist
        // and would do nothing afterwards.
        setCurrentFlag(false);

        currentAssist = null;
    }

    public String getCurrentKey() {

        if (currentAssist == null)
            return null;

        return currentAssist.label;
    }

    /**
     * Resets both persisted counts to -1 and the in-memory completion; shownAssists and the list
     * are left as they are.
     */
    public void forget(int assistId) {
        AppHolder.getInstance().setDismissCount(assistId, -1);
        AppHolder.getInstance().setSessionCount(assistId, -1);
        completedAssists.delete(assistId);
    }

    public ProjectEntry getCurrentRecord() {

        final TourItem current = getCurrent();

        if (current == null)
            return null;

        return getRecord(current.itemId);
    }

    public void pruneCompleted() {
        // Counts down once per removal so the scan stops as soon as as many normal assists have
        // been removed as there are completed ids.
        int remainingCompleted = completedAssists.size();

        if (remainingCompleted == 0)
            return;

        if (assistList != null) {
            for (int i = assistList.size() - 1; i >= 0; i--) {
                AssistAction assist = assistList.get(i);

                if (assist.isNormal()) {
                    if (completedAssists.get(assist.itemId)) {
                        assistList.remove(assist);
                        remainingCompleted--;
                    }

                    if (remainingCompleted == 0)
                        break;
                }
            }
        }
    }

    public boolean hasVisibleAssist() {
        final List<AssistAction> active = getActiveAssists();

        if (active != null && !active.isEmpty()) {
            for (AssistAction assist : active) {
                if (assist.hasExtras)
                    return true;
            }
        }

        return false;
    }

    /**
     * Also counts a dismissal, which may report the dismiss limit; currentAssist itself stays set
     * until reset or a new list without it.
     */
    public void completeCurrent() {
        if (currentAssist == null)
            return;

        completedAssists.put(currentAssist.itemId, true);
        incrementDismissCount(currentAssist);
        removeFromList(currentAssist);
    }

    /**
     * Completes sequence assists only and counts no dismissal; it does nothing when there is no
     * current assist.
     */
    public void completeIfFinished() {
        if (isFinished(currentAssist)) {
            completedAssists.put(currentAssist.itemId, true);
            Logger.logCore(logTag + " onAssistComplete() : removeAssist() : " + currentAssist.itemId);
            removeFromList(currentAssist);
        }
    }

}
