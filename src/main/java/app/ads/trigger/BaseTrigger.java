/*
 * Matches a list of tour items against the current screen and reports the outcome through a
 * Callback. start stores the pending items, source node and web view, then either matches plain
 * tag paths at once or builds a script from extra tags and runs it in the web view, whose answer
 * comes back through onScriptResult. dispatch then reports the single highest-priority item
 * (synchronous subclasses, or any optional items in async mode), or tracks every required item and
 * hands their targets to the ActionRunner. The ActionRunner reports back through onActionChecked,
 * and setCallback must be called before start because listener is used without a null check.
 */
package app.ads.trigger;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import app.assist.config.AssistAction;
import app.assist.config.FlowDiscovery;
import app.assist.config.Stage;
import app.assist.config.TourItem;
import app.assist.config.TourStep;
import app.assist.config.ViewNode;
import app.assist.config.ViewTarget;
import app.config.LeapCoreCache;
import app.core.ActivityTracker;
import app.core.SdkContext;
import app.core.listener.AssistCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

abstract class BaseTrigger implements
        FlipScriptRunner.ResponseHandler,
        AssistCallback {

    /**
     * Built with this trigger as its callback, so tracker results arrive back in onActionChecked.
     */
    private final ActionRunner actionRunner;
    private final FlipScriptRunner scriptRunner;
    private final ViewHelper viewHelper = new ViewHelper();

    protected boolean loaded;
    /**
     * Items from the latest start call; dispatchMatches and onScriptResult resolve matched ids
     * against this list.
     */
    private List<TourItem> pendingItems;
    /**
     * Required items handed to the ActionRunner by the last async dispatch; containsId checks
     * incoming items against it.
     */
    private List<TourItem> activeItems;
    /**
     * Held weakly so the trigger does not keep the web view alive; getWebView yields null once it
     * is collected or after reset.
     */
    WeakReference<WebView> webViewRef;
    ViewNode source;

    private Callback listener;
    private ItemListener itemListener;

    public BaseTrigger(SdkContext sdk) {
        actionRunner = new ActionRunner(this, sdk);
        scriptRunner = new FlipScriptRunner(this, sdk);
    }

    /**
     * True makes dispatch track every required item instead of reporting one best match.
     */
    abstract boolean isAsyncMode();

    /**
     * start reports no match when this rejects every item.
     */
    abstract boolean accepts(TourItem item);

    @Override
    public void onScriptResult(JSONObject result) {
        // A null script result counts as no match.
        if (result == null) {
            listener.onNoMatch();
            return;
        }

        // The two merged lists do not overlap: filterMatchable keeps only items with extras, while
        // the plain-tag paths give items with extras an empty list, which matching skips.
        List<Integer> resultIds = IdParser.parseIds(result, "ids");
        List<TourItem> resultItems = selectById(pendingItems, resultIds);
        List<TourItem> filtered = filterMatchable(source, resultItems);
        List<Integer> ruleIds = findMatchedIds(collectPaths(pendingItems, false), source);
        List<TourItem> ruleItems = selectById(pendingItems, ruleIds);
        ruleItems.addAll(filtered);
        dispatch(source, ruleItems, true);
    }

    @Override
    public void onActionChecked(TourItem item, boolean shouldReset) {
        // When a reset is requested the listener gets isDone true and the trackers reset;
        // otherwise it gets false and the reset only happens for items in activeItems.
        if (itemListener != null && shouldReset) {
            itemListener.onItemChecked(item, true);
        } else {
            if (itemListener != null) {
                itemListener.onItemChecked(item, false);
            }
            if (!containsId(item)) {
                return;
            }
        }

        actionRunner.reset(getWebView());
    }

    @Nullable
    TourItem pickBest(List<? extends TourItem> items) {
        return viewHelper.pickHighestPriority(items);
    }

    /**
     * An item without tags passes; an item with tags must also match the current activity's page
     * group.
     */
    List<TourItem> filterMatchable(ViewNode viewNode, List<TourItem> items) {
        List<TourItem> result = new ArrayList<>();
        for (TourItem item : items) {
            if (!item.hasExtras) {
                continue;
            }
            boolean matched = !item.hasTags()
                    || isActivityMatch(item.tags, viewNode, LeapCoreCache.language);
            if (matched) result.add(item);
        }
        return result;
    }

    /**
     * Output follows the order of ids, not source; example: ids [7, 3] over items with ids 3 and 7
     * gives [item 7, item 3].
     */
    List<TourItem> selectById(List<TourItem> source, List<Integer> ids) {
        List<TourItem> selected = new ArrayList<>();
        if (source == null || source.isEmpty()) return selected;

        for (Integer id : ids) {
            for (TourItem item : source) {
                if (item.itemId == id) selected.add(item);
            }
        }
        return selected;
    }

    List<Integer> findMatchedIds(Map<Integer, List<String>> ids, ViewNode node) {
        return viewHelper.matchIds(ids, node);
    }

    Map<Integer, List<String>> collectPaths(List<? extends TourItem> items, boolean fromExtras) {
        return viewHelper.collectIds(items, fromExtras);
    }

    void setCallback(Callback l) {
        this.listener = l;
    }

    public void setItemListener(ItemListener l) {
        this.itemListener = l;
    }

    /**
     * Returns false when no activity is tracked; the activity's simple class name selects the page
     * group to match in.
     */
    boolean isActivityMatch(List<String> identifiers, ViewNode viewNode, String deviceInfo) {
        Activity activity = ActivityTracker.getCurrentActivity();
        if (activity == null) return false;
        String activityName = activity.getClass().getSimpleName();
        return viewHelper.matchesActivity(identifiers, viewNode, deviceInfo, activityName, LeapCoreCache.currentItem);
    }

    void dispatch(ViewNode node, List<TourItem> items, boolean fromExtras) {
        // Example in async mode: [A optional priority 2, B required, C optional priority 5]
        // reports only C through onMatch and B is not tracked; with no optional items, all
        // required ones are tracked.
        if (items == null || items.isEmpty()) {
            listener.onNoMatch();
            return;
        }

        if (!isAsyncMode()) {
            notifyResult(node, items, fromExtras, listener);
            return;
        }

        List<TourItem> optional = new ArrayList<>();
        List<TourItem> required = new ArrayList<>();
        for (TourItem item : items) {
            if (item.isOptional()) optional.add(item);
            else required.add(item);
        }

        if (!optional.isEmpty()) {
            notifyResult(node, optional, fromExtras, listener);
            return;
        }

        // Replaced with this dispatch's required items so a later onActionChecked can tell whether
        // its item belongs here.
        activeItems = required;
        for (TourItem item : required) {
            trackImpression(node, item);
        }
        applyAll(buildActions(required, fromExtras), fromExtras);
    }

    private void notifyResult(ViewNode node, List<TourItem> items, boolean fromExtras, Callback l) {
        // pickBest returns null when no item has a priority above zero; trackImpression then does
        // nothing and onMatch receives null.
        TourItem best = pickBest(items);
        trackImpression(node, best);
        l.onMatch(best);
    }

    /**
     * Only AssistAction, FlowDiscovery and Stage carry an instruction; for any other item, or
     * null, nothing is tracked.
     */
    private void trackImpression(ViewNode node, TourItem item) {
        TourStep instruction = null;
        if (item instanceof AssistAction) {
            instruction = ((AssistAction) item).instruction;
        }
        if (item instanceof FlowDiscovery) {
            instruction = ((FlowDiscovery) item).instruction;
        }
        if (item instanceof Stage) {
            instruction = ((Stage) item).instruction;
        }
        if (instruction == null) return;
        viewHelper.trackView(node, instruction);
    }

    void start(List<TourItem> items, ViewNode triggerView, boolean loaded, boolean useScript, WebView webView) {
        this.pendingItems = items;
        this.source = triggerView;
        this.loaded = loaded;
        this.webViewRef = new WeakReference<>(webView);

        // Reports no match when the list is empty or accepts rejects every item.
        if (items.isEmpty() || filterActive(items).isEmpty()) {
            listener.onNoMatch();
            return;
        }

        if (useScript) {
            evaluateScript(webView);
            return;
        }
        dispatchMatches();
    }

    private void dispatchMatches() {
        // Plain-tag matching: items with extras contribute empty path lists and never match here.
        Map<Integer, List<String>> ids = collectPaths(pendingItems, false);
        List<Integer> matched = findMatchedIds(ids, source);
        List<TourItem> items = selectById(pendingItems, matched);
        dispatch(source, items, false);
    }

    private void evaluateScript(WebView webView) {
        // Builds the script from extra tags; a null or empty script falls back to plain-tag
        // matching so the callback still fires.
        Map<Integer, List<String>> ids = collectPaths(pendingItems, true);
        String script = IdParser.buildScriptIds(ids);
        if (script == null || script.isEmpty()) {
            dispatchMatches();
            return;
        }
        // The matched ids arrive asynchronously in onScriptResult.
        scriptRunner.runScript(webView, script, "javascript:getMatchedIds", true);
    }

    private List<TourItem> filterActive(List<TourItem> all) {
        List<TourItem> allowed = new ArrayList<>();
        for (TourItem item : all) {
            if (accepts(item)) allowed.add(item);
        }
        return allowed;
    }

    void applyAll(Map<TourItem, ViewTarget> resultMap, boolean fromExtras) {
        actionRunner.applyResults(resultMap, fromExtras, getWebView());
    }

    WebView getWebView() {
        return webViewRef == null ? null : webViewRef.get();
    }

    Map<TourItem, ViewTarget> buildActions(List<? extends TourItem> items, boolean fromExtras) {
        return viewHelper.collectResults(items, fromExtras);
    }

    /**
     * Matches by itemId, not object identity.
     */
    private boolean containsId(TourItem item) {
        if (activeItems == null || activeItems.isEmpty()) return false;
        for (TourItem active : activeItems) {
            if (active.itemId == item.itemId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the matching state only; flush is what resets the trackers.
     */
    public void reset() {
        source = null;
        webViewRef = null;
        if (activeItems == null) return;
        activeItems.clear();
    }

    public void flush() {
        actionRunner.reset(getWebView());
    }

    interface Callback {
        void onNoMatch();

        void onMatch(TourItem item);
    }

    /**
     * isDone is true when the tracker asked for a reset.
     */
    interface ItemListener {
        void onItemChecked(TourItem item, boolean isDone);
    }
}
