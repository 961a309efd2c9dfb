/*
 * Contract for loading configuration for one id or a batch of keys, reporting outcomes to a
 * ConfigListener, and for rebuilding the stored config.
 */
package app.config.loader;

import app.assist.config.ConfigPayload;
import app.assist.config.FragmentedId;
import app.assist.config.LinkedText;

import java.util.List;
import java.util.Map;

public interface ConfigLoader {

    /**
     * In ConfigFetcher, onDataReady fires only from loadForKeys responses, the other methods from
     * load.
     */
    interface ConfigListener {
        void onConfigLoaded(FragmentedId fragmentedId);

        void onConfigRejected(FragmentedId fragmentedId);

        void onKeyChanged(String key);

        void onSourceChanged(boolean isOffline, String source);

        void onDataReady(Map<String, List<LinkedText>> sounds, Map<String, String> defaultTextUrls);
    }

    void load(ConfigListener listener, FragmentedId fragmentedId);

    void loadForKeys(ConfigListener listener, List<String> keys);

    boolean isEventQueued(String key);

    ConfigPayload getConfig(boolean silently);
}
