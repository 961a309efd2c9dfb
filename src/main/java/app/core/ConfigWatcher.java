/*
 * Passes each configuration change on to the SessionCallback given at construction, as just the
 * new orientation value; low-memory notifications are accepted and ignored.
 */
package app.core;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;

import app.core.listener.SessionCallback;

public class ConfigWatcher
        implements ComponentCallbacks {

    private final SessionCallback configHost;

    public ConfigWatcher(SessionCallback configHost) {
        this.configHost = configHost;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        configHost.onSessionChanged(newConfig.orientation);
    }

    @Override
    public void onLowMemory() {

    }
}
