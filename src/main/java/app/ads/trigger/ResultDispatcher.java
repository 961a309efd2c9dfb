/*
 * Forwards one answered step to a DispatchListener, choosing a native or a web path from the
 * step's assist info. Native steps first resolve their anchor and scroll views through the
 * inherited trackView, then go out with no web view and isWebInfo false. Every other step,
 * including one with no assist info, goes out with the web view and isWebInfo true.
 */
package app.ads.trigger;

import android.webkit.WebView;

import androidx.annotation.Nullable;

import app.assist.config.Step;
import app.assist.config.TourItem;
import app.assist.config.TourStep;
import app.assist.config.ViewNode;

public class ResultDispatcher extends ViewHelper {

    private final DispatchListener listener;

    public ResultDispatcher(DispatchListener l) {
        this.listener = l;
    }

    public void dispatch(TourItem item, @Nullable String answerText, ViewNode source, TourStep step,
                         @Nullable WebView webView, @Nullable String boxId, long questionId) {
        // A null step returns without notifying the listener.
        if (step == null) return;
        Step assist = step.assistInfo;

        if (assist != null && !assist.isWeb) {
            trackView(source, step);
            if (listener != null) {
                listener.onDispatch(item, answerText, source, step, null, false, boxId, questionId);
            }
        } else {
            // Only steps with assist info get the web view set as their secondary view; without
            // assist info the step is forwarded unchanged.
            if (assist != null) {
                step.setSecondaryView(webView);
            }
            if (listener != null) {
                listener.onDispatch(item, answerText, source, step, webView, true, boxId, questionId);
            }
        }
    }

    public interface DispatchListener {
        void onDispatch(TourItem item, @Nullable String answerText, ViewNode source, TourStep step,
                        @Nullable WebView view, boolean isWebInfo, @Nullable String boxId, long questionId);
    }
}
