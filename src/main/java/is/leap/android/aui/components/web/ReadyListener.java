/*
 * Single callback signalling that something has become ready.
 */
package is.leap.android.aui.components.web;

public interface ReadyListener {

    void onReady();
}
