/*
 * Watches one target view and reports its padded rect to an AssistBoundsListener only when that
 * rect changes. startWatching registers a scroll listener on the content view's tree and a draw
 * listener on the target's tree. Each event posts updateRunnable to the SDK handler, which
 * recomputes the rect and calls BoundsCalculator.applyPlacement. reset removes both listeners and
 * any queued update. notifyBounds resets, then reports the starting rect through onBoundsChanged,
 * which in AssistController leads back to startWatching.
 */
package is.leap.android.aui.engine.assist;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import app.core.SdkContext;
import is.leap.android.aui.layer.view.listener.AssistBoundsListener;
import is.leap.android.aui.components.web.HostView;
import is.leap.android.aui.util.DisplayUtils;

import java.lang.ref.WeakReference;

public class ScrollWatcher {
    private final SdkContext.AnalyticsConfig handler;
    private final AssistBoundsListener boundsListener;
    private WeakReference<View> targetRef;
    /**
     * An empty rect means no rect has been seen yet. The equality check is skipped for it, so the
     * next computed rect is always applied.
     */
    private Rect lastBounds = new Rect();
    private final Runnable updateRunnable = new Runnable() {
        public void run() {
            View target = getWatchedView();
            // Updates stop while the target is gone or not VISIBLE, and resume without
            // re-registering once it is visible again.
            if (target == null || target.getVisibility() != View.VISIBLE) return;
            View root = host.getContentView();
            if (root == null) return;
            Rect visibleRect = BoundsCalculator.getPaddedRect(root, target);
            if (visibleRect == null) return;
            if (lastBounds != null && !lastBounds.isEmpty()) {
                if (lastBounds.equals(visibleRect)) return;
            }
            lastBounds = visibleRect;
            BoundsCalculator.applyPlacement(host.getActivity(), root, target, visibleRect, boundsListener);
        }
    };
    private final ViewTreeObserver.OnDrawListener drawListener = new ViewTreeObserver.OnDrawListener() {
        @Override
        public void onDraw() {
            // Each draw or scroll posts one update rather than computing inline. Several events
            // can queue several runs, and any run after the first finds the rect unchanged.
            handler.post(updateRunnable);
        }
    };
    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            handler.post(updateRunnable);
        }
    };
    private final HostView host;

    ScrollWatcher(SdkContext handler, AssistBoundsListener callback, HostView host) {
        this.handler = handler.getHandler();
        this.boundsListener = callback;
        this.host = host;
    }

    private View getWatchedView() {
        return DisplayUtils.unwrap(targetRef);
    }

    public void reset() {
        // A fresh empty rect makes the first update after a reset always apply.
        lastBounds = new Rect();
        handler.removeCallbacks(updateRunnable);
        View contentView = host.getContentView();
        if (contentView != null) {
            ViewTreeObserver viewTreeObserver = contentView.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                // The scroll listener lives on the content view's tree and the draw listener on
                // the target's tree, so each is removed from its own observer.
                viewTreeObserver.removeOnScrollChangedListener(scrollListener);
            }
        }
        View anchor = getWatchedView();
        if (anchor != null) {
            ViewTreeObserver viewTreeObserver = anchor.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                // Android rejects draw-listener changes made during a draw pass with
                // IllegalStateException, and that case is ignored here.
                try {
                    viewTreeObserver.removeOnDrawListener(drawListener);
                } catch (IllegalStateException ignored) {
                }
            }
        }
    }

    void notifyBounds(View contentView, View anchor) {
        reset();
        if (anchor == null) return;
        Rect area = BoundsCalculator.getPaddedRect(contentView, anchor);
        boundsListener.onBoundsChanged(area);
    }

    /**
     * contentView must be non-null because its observer is fetched unconditionally; target may be
     * null. A null visibleRect keeps the previous lastBounds. Placement is applied once
     * immediately, without waiting for a draw or scroll.
     */
    public void startWatching(View contentView, View target, Rect visibleRect) {
        targetRef = new WeakReference<>(target);
        if (visibleRect != null) {
            lastBounds = visibleRect;
        }
        ViewTreeObserver viewTreeObserver = contentView.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnScrollChangedListener(scrollListener);
        }
        if (target != null) {
            viewTreeObserver = target.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                try {
                    viewTreeObserver.addOnDrawListener(drawListener);
                } catch (IllegalStateException ignored) {
                }
            }
        }
        BoundsCalculator.applyPlacement(host.getActivity(), contentView, target, visibleRect, boundsListener);
    }
}
