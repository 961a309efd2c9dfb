/*
 * Routes each matched item to one of two trackers and can reset both. Items matched through extras
 * that have no resolved native view go to the web-view tracker. Every other item gets click
 * tracking on its native view.
 */
package app.ads.trigger;

import android.webkit.WebView;

import app.assist.config.TourItem;
import app.assist.config.ViewTarget;
import app.core.SdkContext;
import app.core.listener.AssistCallback;
import app.ui.tracking.AccessibilityClickTracker;
import app.ui.tracking.WebViewTracker;

import java.util.Map;

public class ActionRunner {

    /**
     * Handles the native-view path; reset calls restoreDelegates on it before resetting the
     * web-view tracker.
     */
    private final AccessibilityClickTracker cacheStore;
    private final WebViewTracker viewLoader;

    ActionRunner(AssistCallback callback, SdkContext sdk) {
        this.cacheStore = new AccessibilityClickTracker(callback);
        this.viewLoader = new WebViewTracker(callback, sdk);
    }

    void reset(WebView webView) {
        cacheStore.restoreDelegates();
        viewLoader.reset(webView);
    }

    void applyResults(Map<TourItem, ViewTarget> resultMap, boolean fromExtras, WebView webView) {
        if (resultMap == null || resultMap.isEmpty()) return;
        for (Map.Entry<TourItem, ViewTarget> entry : resultMap.entrySet()) {
            TourItem item = entry.getKey();
            ViewTarget viewTarget = entry.getValue();

            // Example: fromExtras true with a target whose getView() is null goes to the web-view
            // tracker; a non-null view, or fromExtras false, goes to click tracking.
            boolean needDelegate = fromExtras && viewTarget.getView() == null;
            if (needDelegate) viewLoader.trackItem(item, viewTarget, webView);
            else cacheStore.attachClickTracking(item, viewTarget);
        }
    }
}
