/*
 * As an application's activity lifecycle callbacks, it relays activity resume and pause to the
 * host listener while CoreCache.enabled is true, and it records each tracked created or resumed
 * activity for getActivity. Two creator screens, matched by class name, are neither relayed nor
 * recorded. Start, stop, save-state and destroy do nothing, so a destroyed activity can still come
 * back from getActivity until it is collected.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.core.config.CoreCache;
import app.core.listener.ContextEventListener;

import java.lang.ref.WeakReference;

/**
 * Keeps a weak reference to the latest created or resumed activity, so the tracker never keeps an
 * activity alive. Excluded screens never replace the reference.
 */
public class ActivityLifecycleTracker
    implements Application.ActivityLifecycleCallbacks
{
    private final ContextEventListener host;
    /**
     * Replaced, never cleared: while an excluded screen is in front, it still points at the last
     * tracked activity.
     */
    private WeakReference<Activity> activityRef;


    ActivityLifecycleTracker(ContextEventListener host) {
        this.host = host;
    }

    /**
     * Returns null before any tracked activity exists, or once the last one has been
     * garbage-collected.
     */
    Activity getActivity() {
        if (activityRef == null)
            return null;

        return activityRef.get();
    }

    // the creator's scanner and OTP screens are not tracked
    public boolean isExcluded(Activity activity) {

        if (activity == null) {
            return false;
        }
        // getCanonicalName is null for anonymous and local classes, so equals fails and those
        // classes are never excluded.
        String className = activity.getClass()
                .getCanonicalName();

        // Fully qualified names are compared, so a subclass of either screen has its own name and
        // is tracked.
        if ("is.leap.android.creator.ui.activity.LeapScannerActivity".equals(className)
            || "is.leap.android.creator.ui.activity.LeapOtpActivity".equals(className))
            return true;

        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        if (isExcluded(activity))
            return;

        activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {

        if (isExcluded(activity)) {
            return;
        }
        Logger.logCore(activity.getClass().getSimpleName());

        // Updated before the enabled check so getActivity stays current even while the host is not
        // being notified.
        activityRef = new WeakReference<Activity>(activity);

        if (!CoreCache.enabled)
            return;

        Logger.logCore("ActivityLifecycleCallbacks: onActivityResumed(): " + activity.getClass().getSimpleName());

        host.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

        // Pause checks enabled before exclusion, unlike resume, but the host hears from either
        // method only when both checks pass, so the order changes no result.
        if (!CoreCache.enabled)
            return;

        if (isExcluded(activity))
            return;

        Logger.logCore("ActivityLifecycleCallbacks: onActivityPaused(): " + activity.getClass().getSimpleName());

        host.onActivityPause(activity);

    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
