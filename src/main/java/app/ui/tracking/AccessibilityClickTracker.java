/*
 * Hooks taps on tour target views so the assist callback hears of the first interaction with each
 * one. attachClickTracking wraps the view's current accessibility delegate in a DelegateWrapper.
 * For views that are neither clickable nor ImageViews, it also sets a ClickRelay as the click
 * listener, from the shared executor. Either hook calls onAssistUpdate once and then drops its
 * callback. The replaced delegates and weak references to their views are kept by item id, so
 * restoreDelegates can put them back later.
 */
package app.ui.tracking;

import android.view.View;
import android.view.View.AccessibilityDelegate;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;
import android.widget.ImageView;

import app.core.ActivityTracker;
import app.core.Logger;
import app.assist.config.TourItem;
import app.assist.config.ViewTarget;
import app.core.listener.AssistCallback;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hooks view click events by wrapping accessibility delegates and click listeners.
 */
public class AccessibilityClickTracker {

    /**
     * Handed to every wrapper and relay this tracker creates; each of those keeps its own
     * reference and nulls it after its first report.
     */
    private final AssistCallback callback;
    /**
     * The original delegate per item id. It may be null when the view had none or it couldn't be
     * read; restoreDelegates sets it back either way.
     */
    private final Map<Integer, AccessibilityDelegate> delegates = new HashMap<>();
    /**
     * Weak so a tracked view that leaves the screen can still be collected; restoreDelegates skips
     * views already gone.
     */
    private final Map<Integer, WeakReference<View>> viewRefs = new HashMap<>();
    private final List<WeakReference<View>> trackedViews = new ArrayList<>();

    public AccessibilityClickTracker(AssistCallback callback) {
        this.callback = callback;
    }

    /**
     * Puts each saved original delegate back on its view, then forgets the delegates and views. A
     * view that had no delegate gets null back.
     */
    public void restoreDelegates() {
        // Only the list of relay views is emptied here; the ClickRelay listeners stay set on those
        // views.
        if (trackedViews.size() > 0) {
            trackedViews.clear();
        }

        if (delegates == null || delegates.isEmpty()) {
            return;
        }

        for (Map.Entry<Integer, AccessibilityDelegate> entry : delegates.entrySet()) {
            int viewId = entry.getKey();
            AccessibilityDelegate delegate = entry.getValue();
            // attachClickTracking puts each id into both maps in the same call, so the delegate's
            // key also finds its view reference.
            View view = viewRefs.get(viewId).get();

            if (view == null) {
                continue;
            }

            view.setAccessibilityDelegate(delegate);
        }

        delegates.clear();
        viewRefs.clear();
    }

    /**
     * Reads the current delegate by reflection. If the method is missing or the call fails, the
     * error is logged and null comes back, which attachClickTracking then treats as no delegate.
     */
    private AccessibilityDelegate readAccessibilityDelegate(View view) {
        AccessibilityDelegate delegate = null;
        try {
            Method method = view.getClass().getMethod("getAccessibilityDelegate");
            method.setAccessible(true);
            delegate = (AccessibilityDelegate) method.invoke(view);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Logger.logCoreException("getAccessibilityDelegate threw an exception when called.", e);
        }
        return delegate;
    }

    public void attachClickTracking(final TourItem item, final ViewTarget target) {
        final View view = target.getView();
        if (view == null) {
            return;
        }

        // Setting an OnClickListener also makes an Android view clickable, so non-clickable views
        // get a listener here. Views already clickable, and ImageViews, keep their own listener
        // and rely on the delegate alone.
        if (!view.isClickable() && !(view instanceof ImageView)) {
            ActivityTracker.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    view.setOnClickListener(new ClickRelay(AccessibilityClickTracker.this.callback, item, target.isActive));
                    trackedViews.add(new WeakReference(view));
                }
            });
        }

        AccessibilityDelegate existingDelegate = readAccessibilityDelegate(view);
        // A view already wrapped is left as is, so calling again for the same view doesn't stack
        // wrappers or record the wrapper as the original.
        if (existingDelegate instanceof DelegateWrapper) {
            return;
        }

        view.setAccessibilityDelegate(new DelegateWrapper(existingDelegate, callback, item, target.isActive));
        int id = item.itemId;

        // The first view and delegate seen for an item id win. A later call with the same id on
        // another view still wraps it, but that view is not recorded for restore.
        if (!viewRefs.containsKey(id)) {
            viewRefs.put(id, new WeakReference<>(view));
        }
        if (!delegates.containsKey(id)) {
            delegates.put(id, existingDelegate);
        }
    }

    private static class ClickRelay implements View.OnClickListener {
        private final TourItem item;
        private final boolean flag;
        private AssistCallback callback;

        public ClickRelay(AssistCallback cb, TourItem item, boolean flag) {
            this.callback = cb;
            this.item = item;
            this.flag = flag;
        }

        @Override
        public void onClick(View view) {
            // The callback is cleared after the first click, so each relay reports at most once.
            if (callback != null) {
                callback.onAssistUpdate(item, flag);
                callback = null;
            }
        }
    }

    private static class DelegateWrapper extends AccessibilityDelegate {
        private AccessibilityDelegate wrappedDelegate;
        private AssistCallback callback;
        private final TourItem item;
        private final boolean flag;

        private DelegateWrapper(AccessibilityDelegate wrapped, AssistCallback cb,
                                TourItem item, boolean flag) {
            this.wrappedDelegate = wrapped;
            this.callback = cb;
            this.item = item;
            this.flag = flag;
        }

        @Override
        public void sendAccessibilityEvent(View view, int eventType) {
            // The default dispatch runs first, before the tracking check and before the wrapped
            // delegate sees the event.
            super.sendAccessibilityEvent(view, eventType);

            // Focus on an EditText or a click on any view counts as interaction.
            boolean focusEvent = AccessibilityEvent.TYPE_VIEW_FOCUSED == eventType && view instanceof EditText;
            boolean touchEvent = eventType == AccessibilityEvent.TYPE_VIEW_CLICKED;

            if (focusEvent || touchEvent) {
                Logger.logContext("Pointer: clicked!");
                // This is the same one-shot rule as ClickRelay: after the first matching event,
                // only the forwarding to the wrapped delegate goes on.
                if (callback != null) {
                    callback.onAssistUpdate(item, flag);
                    callback = null;
                }
            }

            // The original delegate gets every event, not just the first.
            if (wrappedDelegate != null) {
                wrappedDelegate.sendAccessibilityEvent(view, eventType);
            }
        }
    }
}
