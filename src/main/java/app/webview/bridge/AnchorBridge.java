/*
 * Singleton handed to WebView JavaScript. It forwards each anchor touch, with its anchor id, to
 * the one registered listener along with the interactive flag stored beside it. Touches that
 * arrive with no listener set are dropped.
 */
package app.webview.bridge;

import android.webkit.JavascriptInterface;

public class AnchorBridge {
    private static final AnchorBridge instance = new AnchorBridge();

    private AnchorListener listener;
    private boolean interactive;

    private AnchorBridge() {}

    public static AnchorBridge getInstance() {
        return instance;
    }

    public void clearListener() {
        if (listener != null) listener = null;
    }

    /**
     * Replaces any earlier listener; the flag is kept until the next call, even after
     * clearListener.
     */
    public void setListener(AnchorListener listener, boolean interactive) {
        this.listener = listener;
        this.interactive = interactive;
    }

    @JavascriptInterface
    public void onAnchorTouched(int anchorId) {
        // Read once: the listener may be cleared from another thread.
        AnchorListener current = this.listener;
        if (current != null) {
            current.onTouched(anchorId, interactive);
        }
    }

    public interface AnchorListener {
        void onTouched(int anchorId, boolean interactive);
    }
}
