/*
 * Specializes the trigger for flow stages. It always uses async dispatch, accepts every stage, and
 * is its own Callback and ItemListener. Those events become FlowListener calls with the stored
 * source node and web view. A stage checked with isDone true is recorded on the checker under
 * "flow" and ends in onNoMatch; otherwise the stage goes to onFlow.
 */
package app.ads.trigger;

import android.webkit.WebView;

import app.assist.config.Stage;
import app.assist.config.TourItem;
import app.assist.config.ViewNode;
import app.core.SdkContext;

import java.util.ArrayList;
import java.util.List;

public class FlowTrigger extends BaseTrigger implements
        BaseTrigger.Callback,
        BaseTrigger.ItemListener {

    private final FlowListener flowListener;
    private final FlowChecker checker;

    public FlowTrigger(FlowListener l, SdkContext sdk, FlowChecker checker) {
        super(sdk);
        setCallback(this);
        setItemListener(this);
        this.flowListener = l;
        this.checker = checker;
    }

    @Override
    boolean isAsyncMode() {
        return true;
    }

    /**
     * A null list becomes empty, which start reports as no match; that arrives here as onFlow with
     * a null stage.
     */
    public void load(ViewNode triggerView, boolean loaded, boolean useScript, List<Stage> items, WebView webView) {
        List<TourItem> casted = new ArrayList<>();
        if (items != null) {
            casted.addAll(items);
        }
        start(casted, triggerView, loaded, useScript, webView);
    }

    @Override
    public void onNoMatch() {
        // The base no-match maps to onFlow with a null stage; FlowListener.onNoMatch is used only
        // after a stage is checked done.
        flowListener.onFlow(source, null, getWebView());
    }

    @Override
    public void onItemChecked(TourItem item, boolean isDone) {
        // The cast holds because load only passes stages to start.
        Stage stage = (Stage) item;
        if (isDone) {
            checker.record("flow");
            flowListener.onNoMatch();
        } else {
            flowListener.onFlow(source, stage, getWebView());
        }
    }

    @Override
    public void onMatch(TourItem item) {
        flowListener.onFlow(source, (Stage) item, getWebView());
    }

    @Override
    boolean accepts(TourItem item) {
        return true;
    }

    public interface FlowListener {
        void onNoMatch();

        void onFlow(ViewNode view, Stage stage, WebView webView);
    }
}
