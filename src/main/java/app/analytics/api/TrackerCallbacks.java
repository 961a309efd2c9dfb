/*
 * Declares what a tracker of the host app's screens must support. It is bound to an activity,
 * views, web views and flow discovery states, and is told of URL changes, resume, pause, depth and
 * page index. It also receives tag and language summaries and named events. In reportSummary and
 * updateTags, taggedReferences maps string keys to lists of LinkedText and tagText maps keys to
 * strings. recordEvent also passes a trigger label and type plus a duration in milliseconds.
 */
package app.analytics.api;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import app.assist.config.FlowDiscovery;
import app.assist.config.LinkedText;
import app.assist.config.LocaleInfo;
import app.assist.config.TourStep;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface TrackerCallbacks {

    void release();

    void bindActivity(Activity activity);

    void attachView(View view);

    void attachWebView(WebView webView);

    void attachState(FlowDiscovery state);

    void detachState(FlowDiscovery state);

    void detachView(View view);

    boolean isActive();

    void onUrlChanged(String url);

    void reportSummary(Map<String, List<LinkedText>> taggedReferences,
                       Map<String, String> tagText,
                       List<LocaleInfo> languages,
                       Map<String, String> textIndexes,
                       Set<String> groupKeys);

    void updateTags(Map<String, List<LinkedText>> taggedReferences,
                    Map<String, String> tagText);

    void sendEvent(String eventName, Map<String, String> eventData);

    void recordEvent(String eventName, TourStep stepEvent, String triggerLabel,
                     String triggerType, long durationMs);

    void onResume();

    void onPause();

    void setDepth(int depth);

    void setPageIndex(int pageIndex);
}
