/*
 * Checks whether one sticky FlowDiscovery matches the current screen by running the inherited
 * start routine on a one-item list. The base trigger's match and no-match callbacks become
 * onDetected and onNotDetected on the StartScreenListener. A null discovery returns early, so no
 * callback fires for that pass.
 */
package app.ads.trigger;

import android.webkit.WebView;

import app.assist.config.FlowDiscovery;
import app.assist.config.TourItem;
import app.assist.config.ViewNode;
import app.core.SdkContext;

import java.util.ArrayList;
import java.util.List;

class StartScreenDetector extends BaseTrigger implements BaseTrigger.Callback {

    interface StartScreenListener {

        void onDetected();

        void onNotDetected();
    }

    List<TourItem> startScreenList = new ArrayList<>();
    StartScreenListener listener;

    StartScreenDetector(StartScreenListener listener, SdkContext sdk) {
        super(sdk);
        this.setCallback(this);
        this.listener = listener;
    }

    void renderStartScreen(FlowDiscovery sticky, ViewNode views, boolean preCheck,
                           boolean pirCheck, WebView webView) {
        if (sticky == null) return;
        // The list is reused, and clearing it first keeps it at exactly one item.
        startScreenList.clear();
        startScreenList.add(sticky);
        start(startScreenList, views, preCheck, pirCheck, webView);
    }

    @Override
    public void onNoMatch() {
        listener.onNotDetected();
    }

    @Override
    public void onMatch(TourItem sticky) {
        listener.onDetected();
    }

    @Override
    boolean accepts(TourItem tanant) {
        return true;
    }

    @Override
    boolean isAsyncMode() {
        return true;
    }
}
