/*
 * Bridges tour targets inside a WebView to the assist callback. trackItem records each item with
 * its target, registers an id built from the target key and item id with the ImpressionTracker,
 * and on first use hooks this tracker to the shared AnchorBridge from CoreCache. The bridge then
 * calls onTouched, which maps the item id back to its item. reset detaches the bridge, tracks each
 * target again under an id built without the item id, and then clears all state.
 */
package app.ui.tracking;

import android.webkit.WebView;

import app.ads.trigger.IdParser;
import app.ads.trigger.ImpressionTracker;
import app.assist.config.TourItem;
import app.assist.config.ViewTarget;
import app.sdk.android.core.config.CoreCache;
import app.core.SdkContext;
import app.core.listener.AssistCallback;
import app.webview.bridge.AnchorBridge;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks TourItem targets inside a WebView and forwards anchor touches to the assist callback.
 */
public class WebViewTracker implements AnchorBridge.AnchorListener {
    private final Map<TourItem, ViewTarget> trackedItems;
    private final AssistCallback callback;
    private final ImpressionTracker impressionTracker;

    private AnchorBridge anchorBridge;

    public WebViewTracker(AssistCallback callback, SdkContext context) {
        this.callback = callback;
        this.trackedItems = new HashMap<>();
        this.impressionTracker = new ImpressionTracker(null, context);
    }

    /**
     * A linear scan by item id; an id of -1 always yields null.
     */
    private TourItem findItemById(Map<TourItem, ViewTarget> items, int id) {
        if (items == null || items.isEmpty() || id == -1) {
            return null;
        }

        for (Map.Entry<TourItem, ViewTarget> tracked: items.entrySet()) {
            TourItem item = tracked.getKey();
            if (item.itemId == id) {
                return item;
            }
        }

        return null;
    }

    private void untrackViews(WebView webView) {
        if (webView == null) {
            return;
        }

        if (trackedItems.size() != 0) {
            for (Map.Entry<TourItem, ViewTarget> entry : trackedItems.entrySet()) {
                ViewTarget holder = entry.getValue();
                if (holder == null) {
                    continue;
                }
                // Built with -1 and false rather than the item id, unlike the id that trackItem
                // registers.
                String viewId = IdParser.buildId(holder.key, -1, false);
                impressionTracker.track(webView, viewId);
            }
        }
    }

    @Override
    public void onTouched(int itemId, boolean assistFlag) {
        if (itemId == -1) {
            return;
        }
        // An id that isn't tracked yields null, and the callback is still called with that null
        // item.
        TourItem item = findItemById(trackedItems, itemId);
        if (callback != null) {
            callback.onAssistUpdate(item, assistFlag);
        }
    }

    public void reset(WebView webView) {
        if (anchorBridge != null) {
            anchorBridge.clearListener();
            anchorBridge = null;
        }

        untrackViews(webView);
        trackedItems.clear();
        impressionTracker.clear();
    }

    public void trackItem(TourItem item, ViewTarget holder, WebView webView) {
        if (holder == null || item == null || webView == null) {
            return;
        }
        String viewId = holder.key;
        if (viewId == null) {
            return;
        }

        // The bridge is taken from CoreCache only once until reset, and the listener's flag comes
        // from the first target tracked, not from later ones.
        if (anchorBridge == null) {
            anchorBridge = CoreCache.jsInterface;
            if (anchorBridge != null) {
                anchorBridge.setListener(this, holder.isActive);
            }
        }

        // An item already tracked is not registered again, even with a different target.
        if (trackedItems.containsKey(item)) {
            return;
        }

        int itemId = item.itemId;
        trackedItems.put(item, holder);
        viewId = IdParser.buildId(viewId, itemId, true);
        impressionTracker.track(webView, viewId);
    }
}
