package app.core.listener;

/**
 * Receives a count when the session changes.
 */
public interface SessionCallback {
    void onSessionChanged(int count);
}
