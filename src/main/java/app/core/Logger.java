/*
 * Writes static debug and error messages to Android logcat under a fixed tag per area: core,
 * analytics, config, context, view finder and init. Every helper except logInit goes through
 * logTagged or logTaggedError. Those two read CoreCache.loggingEnabled on each call and drop the
 * message when it is false.
 */
package app.core;

import android.util.Log;

import app.core.config.CoreCache;

public class Logger
{

    public static void logCore(String message) {
        logTagged("Nova:Core:", message);
    }

    public static void logCoreError(String message) {
        logTaggedError("Nova:Core:", message, null);
    }

    public static void logCoreException(String message, Exception ex) {
        logTaggedError("Nova:Core:", message, ex);
    }

    public static void logInit(String message) {
        // Calls Log.d directly, so init messages are written even while logging is disabled.
        Log.d("Nova:Core:Init:", message);
    }

    // Analytics
    public static void logAnalytics(String message) {
        logTagged("Nova:Core:Analytics:", message);
    }

    // Configuration

    public static void logConfig(String message) {
        logTagged("Nova:Core:Config:", message);
    }

    public static void logConfigError(String message) {
        logTaggedError("Nova:Core:Config:", message, null);
    }

    public static void logConfigException(String message, Exception ex) {
        logTaggedError("Nova:Core:Config:", message, ex);
    }

    public static void logContext(String message) {
        logTagged("Nova:Core:LeapContext:", message);
    }

    public static void logViewFinder(String message) {
        logTagged("Nova:Core:ViewFinder:", message);
    }

    private static void logTagged(String tag, String message) {

        if (!CoreCache.loggingEnabled) {
            return;
        }
        Log.d(tag, message);
    }

    private static void logTaggedError(String tag, String message, Exception ex) {

        if (!CoreCache.loggingEnabled) {
            return;
        }
        // The stack trace goes to standard error through printStackTrace, and the Log.e call below
        // gets only the message, not the exception.
        if (ex != null)
            ex.printStackTrace();

        Log.e(tag, message);
    }

}
