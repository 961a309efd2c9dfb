/*
 * Callback notified when audio playback starts and when it stops.
 */
package is.leap.android.aui.components.audio;

public interface PlayCallback {

    void onPlayStart();

    void onPlayStop();
}
