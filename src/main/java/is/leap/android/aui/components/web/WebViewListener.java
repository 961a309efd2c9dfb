/*
 * Callbacks for a web view being shown, messaged, closed, loaded and ready.
 */
package is.leap.android.aui.components.web;

public interface WebViewListener {

    void onShow();

    void onMessage(String eventData);

    void onClose();

    void onLoad();

    void onReady();
}
