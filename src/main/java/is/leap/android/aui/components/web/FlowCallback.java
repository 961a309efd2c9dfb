/*
 * Callbacks to show or hide a flow identified by a deep link.
 */
package is.leap.android.aui.components.web;

public interface FlowCallback {

    void showFlow(String deepLink);

    void hideFlow(String deepLink);
}
