/*
 * Holds process-wide configuration values as static fields, so every caller reads and writes one
 * shared copy, and relays configuration results to a ConfigCallback through invokeCallback.
 */
package app.config;

import android.content.Context;

import app.core.SdkContext;
import app.assist.config.FragmentedId;

import java.util.List;

/**
 * Shared runtime flags and values.
 */
public class ConfigFlags {
    public static String apiKey;

    public static String baseUrl;

    public static String appId;

    public static boolean debugMode = false;

    public static boolean offlineEnabled = false;

    public static boolean loggingEnabled = false;

    public static boolean initialized = false;

    /**
     * Invokes the callback with the given parameters.
     */
    public static void invokeCallback(
            Context context,
            SdkContext sdkContext,
            ConfigCallback callback,
            String userId,
            FragmentedId fragmentedId,
            List<String> activeKeys
    ) {
        // Forwards only userId, fragmentedId and activeKeys; the callback runs synchronously on
        // the calling thread and receives activeKeys as its tagValues argument.
        callback.onResult(userId, fragmentedId, activeKeys);
    }


    /**
     * Callback invoked by {@link #invokeCallback}.
     */
    public interface ConfigCallback {
        void onResult(
                String userId,
                FragmentedId fragmentedId,
                List<String> tagValues
        );
    }

}
