/*
 * Combines active assist actions and visible flow discoveries into one sorted list and runs the
 * inherited start routine over it with the view tree, two flags and a web view. The constructor
 * registers this object as its own callback and item listener, so results come back into
 * onNoMatch, onMatch and onItemChecked. Each result is then passed on to an AssistListener.
 */
package app.ads.trigger;

import android.webkit.WebView;

import app.assist.config.AssistAction;
import app.assist.config.FlowDiscovery;
import app.assist.config.TourItem;
import app.assist.config.ViewNode;
import app.core.SdkContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AssistDetector extends BaseTrigger implements BaseTrigger.Callback, BaseTrigger.ItemListener {

    interface AssistListener {

        void onNoMatch();

        void onMatch(TourItem assistAction, ViewNode views, WebView webView);

        void onEvent(String command);
    }

    List<TourItem> assistList = new ArrayList<>();
    AssistListener listener;
    private final FlowChecker flowChecker;

    AssistDetector(AssistListener listener, SdkContext sdk, FlowChecker flowChecker) {
        super(sdk);
        this.setCallback(this);
        this.setItemListener(this);
        this.listener = listener;
        this.flowChecker = flowChecker;
    }

    @Override
    boolean isAsyncMode() {
        return true;
    }

    @Override
    boolean accepts(TourItem tanant) {
        return true;
    }

    void renderAssists(List<AssistAction> actions, List<FlowDiscovery> flows, ViewNode views,
                       boolean preCheck, boolean pirCheck, WebView webView) {
        // The list is reused on every pass, so clearing it drops the previous pass's items. A null
        // argument adds nothing, so two nulls hand start an empty list.
        assistList.clear();
        if (actions != null) {
            assistList.addAll(actions);
        }
        if (flows != null) {
            assistList.addAll(flows);
        }
        Collections.sort(assistList);
        start(assistList, views, preCheck, pirCheck, webView);
    }

    @Override
    public void onNoMatch() {
        listener.onNoMatch();
    }

    @Override
    public void onItemChecked(TourItem item, boolean platformCheck) {
        if (platformCheck) {
            // With platformCheck set, the item's kind goes to FlowChecker.handleCommand before
            // onEvent. Otherwise the item is reported like a match, with the inherited source.
            flowChecker.handleCommand(item.getKind());
            listener.onEvent(item.getKind());
        } else {
            listener.onMatch(item, source, getWebView());
        }
    }

    @Override
    public void onMatch(TourItem item) {
        listener.onMatch(item, source, getWebView());
    }


}
