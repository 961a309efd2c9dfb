/*
 * Lifecycle and config callbacks for the context detector, extending SessionCallback: activity
 * resume and pause, project loads, session resets and automatic actions.
 */
package app.core.listener;

import android.app.Activity;

import app.assist.config.FragmentedId;

public interface ContextEventListener extends SessionCallback {


    void onActivityPause(Activity activity);

    void onFlowReady();

    void onFlowCancelled();

    void onSessionReset();

    void onAutomaticAction(String key, String eventType, String metadataValue);

    void onActivityResumed(Activity activity);

    void onProjectLoaded(FragmentedId configWrapper);
}
