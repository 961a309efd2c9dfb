/*
 * Specializes the trigger for page configs and reports synchronously. The base dispatch picks the
 * highest-priority matching config and onMatch passes it on. No match passes null together with
 * the current web view. load stores the index before calling start because accepts reads it to
 * exclude configs.
 */
package app.ads.trigger;

import android.webkit.WebView;

import androidx.annotation.Nullable;

import app.assist.config.PageConfig;
import app.assist.config.TourItem;
import app.assist.config.ViewNode;
import app.core.SdkContext;

import java.util.ArrayList;
import java.util.List;

public class ListTrigger extends BaseTrigger implements
        FlipScriptRunner.ResponseHandler,
        BaseTrigger.Callback {

    private final ResultCallback resultCallback;
    private int index;

    public ListTrigger(ResultCallback l, SdkContext sdk) {
        super(sdk);
        setCallback(this);
        this.resultCallback = l;
    }

    @Override
    boolean isAsyncMode() {
        return false;
    }

    public void load(ViewNode triggerView, @Nullable WebView webView, boolean loaded, boolean useScript, List<PageConfig> items,
                     int index) {
        this.index = index;
        List<TourItem> casted = new ArrayList<>();
        if (items != null) {
            casted.addAll(items);
        }
        start(casted, triggerView, loaded, useScript, webView);
    }

    /**
     * Example: prevId null keeps the config; prevId 4 with index 4 keeps it; prevId 4 with index
     * -1 and itemId 9 excludes it; the same with index 9 keeps it because index equals itemId.
     */
    boolean isExcluded(PageConfig config, int index) {
        if (config.prevId == null) return false;
        if (index != -1 && config.prevId == index) return false;
        return index != config.itemId;
    }

    @Override
    public void onNoMatch() {
        if (resultCallback != null) {
            // No match hands back the current web view; a match below passes null instead.
            resultCallback.onResult(source, loaded, null, getWebView());
        }
    }

    @Override
    public void onMatch(TourItem item) {
        if (resultCallback != null) {
            resultCallback.onResult(source, loaded, (PageConfig) item, null);
        }
    }

    @Override
    boolean accepts(TourItem item) {
        // The cast holds because load only passes page configs to start.
        return !isExcluded((PageConfig) item, index);
    }

    public interface ResultCallback {
        void onResult(ViewNode trigger, boolean loaded, PageConfig config, WebView webView);
    }
}
