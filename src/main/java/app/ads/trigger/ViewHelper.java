/*
 * Resolves tour items' tag paths to on-screen views using shared page, view and language state
 * from the cache class. Item tags are gathered into an id-to-paths map and matched against the
 * current activity's page group. Hidden paths are created through ViewFactory and recorded in the
 * shared views map. trackView loads a step's anchor view and climbs its parents to the nearest
 * vertical scroller, picking the enclosing app bar as the highlight view when a collapsing toolbar
 * lies in the way. collapsingFound is per-instance state set by findScrollTarget and cleared by
 * trackView, so those calls on one instance must not interleave.
 */
package app.ads.trigger;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.Nullable;

import app.assist.config.ActivityConfig;
import app.assist.config.NodeRegistry;
import app.assist.config.Step;
import app.assist.config.TourItem;
import app.assist.config.TourStep;
import app.assist.config.ViewNode;
import app.assist.config.ViewRef;
import app.assist.config.ViewTarget;
import app.config.LeapCoreCache;
import app.core.ActivityTracker;
import app.webview.factory.ViewFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ViewHelper {

    /**
     * Set by findScrollTarget when it reaches a collapsing toolbar; trackView reads and clears it
     * after each search.
     */
    boolean collapsingFound = false;

    /**
     * Without isDradType only required items are kept, and items with no step are always skipped.
     * The target is the step's identifier when fromExtras is true and the item has extras, else
     * the already-resolved anchor view.
     */
    public static Map<TourItem, ViewTarget> buildResults(List<? extends TourItem> items, boolean fromExtras, boolean isDradType) {
        Map<TourItem, ViewTarget> result = new HashMap<>();
        for (TourItem item : items) {

            boolean skip = !isDradType && !item.isRequired();
            if (skip) {
                continue;
            }

            TourStep data = TourItem.getStep(item);
            if (data == null) {
                continue;
            }

            boolean useIdentifier = fromExtras && item.hasExtras;
            ViewTarget action;
            if (useIdentifier) {
                action = new ViewTarget(data.assistInfo.identifier, isDradType);
            } else {
                action = new ViewTarget(data.getAnchorView(), isDradType);
            }
            result.put(item, action);
        }
        return result;
    }

    /**
     * True only for views that scroll sideways but not vertically, such as a horizontal list;
     * findScrollTarget climbs past these.
     */
    private boolean canScroll(View view) {
        return canScrollHorizontally(view) && !canScrollVertically(view);
    }

    private boolean canScrollHorizontally(View view) {
        try {
            if (view != null) {
                // 1 tests scrolling toward the end and -1 toward the start, so either direction
                // counts.
                return view.canScrollHorizontally(1)
                        || view.canScrollHorizontally(-1);
            }
        } catch (NullPointerException e) {
            return false;
        }
        return false;
    }

    private boolean canScrollVertically(View view) {
        try {
            if (view != null) {
                return view.canScrollVertically(1)
                        || view.canScrollVertically(-1);
            }
        } catch (NullPointerException e) {
            return false;
        }
        return false;
    }

    /**
     * Climbs through ViewGroup parents until one's canonical class name is the Material
     * AppBarLayout; returns null when the root is reached.
     */
    private View findAppBarLayout(View view) {
        if (view == null) return null;

        String viewName = view.getClass().getCanonicalName();
        if ("com.google.android.material.appbar.AppBarLayout".equals(viewName)
                ||
                "com.google.android.material.appbar.AppBarLayout".equals(viewName)
        ) {
            return view;
        }

        // recurse
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            return findAppBarLayout((View) parent);
        }

        return null;
    }

    /**
     * Matches by exact class name, so subclasses of CollapsingToolbarLayout are not detected.
     */
    private boolean isCollapsingToolbar(View view) {
        String viewName = view.getClass().getCanonicalName();
        return "com.google.android.material.appbar.CollapsingToolbarLayout".equals(viewName)
                ||
                "com.google.android.material.appbar.CollapsingToolbarLayout".equals(viewName);
    }

    private View findParentScrollTarget(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            return findScrollTarget((View) parent);
        }
        return null;
    }

    /**
     * Example: a button in a horizontal list inside a vertical ScrollView moves to the list, skips
     * it as sideways-only, and returns the ScrollView. A vertically scrolling starting view is
     * returned itself, and a collapsing toolbar on the way stops with null.
     */
    View findScrollTarget(View view) {
        if (view == null) {
            return null;
        }
        if (isCollapsingToolbar(view)) {
            collapsingFound = true;
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            if (canScroll(viewGroup)) {
                return findParentScrollTarget(view);
            }
            if (canScrollVertically(viewGroup)) {
                return viewGroup;
            }
        }
        return findParentScrollTarget(view);
    }

    View loadView(String path, ViewNode triggerView, String language, NodeRegistry itemWrapper) {
        // Returns null when the path has no page config.
        ActivityConfig targetInfo = LeapCoreCache.pageInfos.get(path);
        if (targetInfo == null) {
            return null;
        }
        if (LeapCoreCache.isViewHidden(path)) {
            // Hidden paths get a newly created view; the shared cache records success with a weak
            // reference, or a failure with a flag-only entry.
            View expandedView = ViewFactory.create(triggerView, ActivityTracker.getContext(), LeapCoreCache.authToken,
                    targetInfo, language, itemWrapper);

            if (expandedView != null) {
                // Weak so the shared cache does not keep the created view alive.
                ViewRef viewState = new ViewRef(true, new WeakReference<View>(expandedView));
                LeapCoreCache.views.put(path, viewState);
                return expandedView;
            } else {
                ViewRef failedState = new ViewRef(true);
                LeapCoreCache.views.put(path, failedState);
                return null;
            }
        } else {
            // Otherwise a hidden path yields null and a visible one yields the view already cached
            // for the key.
            if (LeapCoreCache.isHidden(path)) {
                return null;
            }
            return LeapCoreCache.getViewForKey(path);
        }
    }

    @SuppressWarnings("SameParameterValue")
    @Nullable
    TourItem pickHighestPriority(List<? extends TourItem> input) {
        TourItem target = null;
        // Starting at zero with a strict comparison means items at priority zero or below never
        // win and ties keep the first; example: [3, 5, 5] gives the first 5, [0, 0] gives null.
        int topScore = 0;
        for (int i = 0; i < input.size(); i++) {
            TourItem current = input.get(i);
            if (current == null) continue;
            if (current.priority > topScore) {
                target = current;
                topScore = current.priority;
            }
        }
        return target;
    }

    List<Integer> matchIds(Map<Integer, List<String>> source, ViewNode viewNode) {
        return matchIdsWith(source, viewNode, LeapCoreCache.language);
    }

    List<Integer> matchIdsWith(Map<Integer, List<String>> source, ViewNode viewNode, String deviceInfo) {
        List<Integer> foundIds = new ArrayList<>();
        Set<Integer> keySet = source.keySet();

        Activity activity = ActivityTracker.getCurrentActivity();
        // Returns an empty list when no activity is tracked, and items with empty path lists are
        // skipped; results follow the map's key order.
        if (activity == null) return foundIds;
        String activityName = activity.getClass().getSimpleName();

        for (int itemId : keySet) {
            List<String> ids = source.get(itemId);
            if (ids == null || ids.isEmpty()) continue;
            boolean matched = matchesActivity(ids, viewNode, deviceInfo, activityName, LeapCoreCache.currentItem);
            if (matched) {
                foundIds.add(itemId);
            }
        }
        return foundIds;
    }

    Map<Integer, List<String>> collectIds(List<? extends TourItem> source, boolean fromExtras) {
        if (source == null || source.isEmpty()) return null;
        // Linked map keeps item order, and a later item with the same itemId replaces the earlier
        // entry.
        Map<Integer, List<String>> result = new LinkedHashMap<>();
        for (TourItem item : source) {
            if (item == null) continue;
            List<String> ids = new ArrayList<>();
            // Every item gets an entry, possibly empty: extras mode reads extraTags only from
            // items with extras, plain mode reads tags only from items without; example: an item
            // with extras in plain mode gets an empty list.
            if (fromExtras && item.hasExtras) {
                if (item.extraTags != null) ids.addAll(item.extraTags);
            }
            if (!fromExtras && !item.hasExtras) {
                if (item.tags != null) ids.addAll(item.tags);
            }
            result.put(item.itemId, ids);
        }
        return result;
    }

    public void trackView(ViewNode viewNode, TourStep data) {
        Step assist = data.assistInfo;
        if (assist == null) return;

        String deviceInfo = LeapCoreCache.language;
        View view = loadView(assist.identifier, viewNode, deviceInfo, LeapCoreCache.currentItem);

        // Clearing the anchor keeps a stale view from a previous lookup from being used.
        if (view == null) {
            data.setAnchorView(null);
            return;
        }
        data.setAnchorView(view);

        View target = findScrollTarget(view);
        // Checked right after the search and cleared so the next call starts fresh; the secondary
        // view is always overwritten, possibly with null.
        if (collapsingFound) {
            View sibling = findAppBarLayout(view);
            data.setHighlightView(sibling);
            collapsingFound = false;
        }
        data.setSecondaryView(target);
    }

    boolean matchesActivity(List<String> identifiers, final ViewNode viewNode, String deviceInfo, String activityName, NodeRegistry itemWrapper) {
        // Fails when the activity has no page group; with an empty identifiers list it returns
        // true.
        Map<String, ActivityConfig> targetMap = LeapCoreCache.pageInfosByGroup.get(activityName);
        if (targetMap == null || targetMap.isEmpty()) {
            return false;
        }

        for (String id : identifiers) {
            ActivityConfig targetInfo = targetMap.get(id);
            // Every identifier must exist in the group, or the whole match fails.
            if (targetInfo == null) return false;
            // A config without idParams is accepted with no visibility check.
            if (targetInfo.idParams == null) {
                continue;
            }

            // Hidden ids get their view created and cached here as a side effect, even if a later
            // identifier then fails the match.
            if (LeapCoreCache.isViewHidden(id)) {
                View expandedView = ViewFactory.create(viewNode, ActivityTracker.getContext(), LeapCoreCache.authToken,
                        targetInfo, deviceInfo, itemWrapper);

                if (expandedView != null) {
                    ViewRef viewState = new ViewRef(true, new WeakReference<View>(expandedView));
                    LeapCoreCache.views.put(id, viewState);
                } else {
                    ViewRef failedState = new ViewRef(true);
                    LeapCoreCache.views.put(id, failedState);
                    return false;
                }
            } else if (LeapCoreCache.isHidden(id)) {
                return false;
            }
        }

        return true;
    }

    @Nullable
    Map<TourItem, ViewTarget> collectResults(List<? extends TourItem> source, boolean fromExtras) {
        if (source == null || source.isEmpty()) return null;
        return buildResults(source, fromExtras, false);
    }
}
