/*
 * Declares the callbacks that hand assist lifecycle and session events to an analytics
 * implementation; nothing here records anything itself. Most assist methods identify the assist by
 * a ProjectEntry, and many add deps and assistLabel strings and an exitCode. trackEvent,
 * trackError, trackSessionEvent and clearSession carry no record.
 */
package app.core.listener;

import app.analytics.impl.DeviceInfo;
import app.assist.config.ProjectEntry;

import org.json.JSONObject;

public interface AnalyticsSink {

    /**
     * Only the start, complete, full and with-data calls take an asTxId beside the record.
     */
    public void trackAssistStart(String asTxId, String deps, String assistLabel, ProjectEntry record, String assistCategory, String assistSubCategory, String assistTitle);

    public void trackAssistComplete(String asTxId, String deps, String assistLabel, ProjectEntry record, String assistCategory, String exitCode, String assistTitle, String assistInput, String assistResponse, String tags);

    public void trackAssistSkip(ProjectEntry record, String deps, String assistLabel);

    /**
     * Takes a plain name instead of the deps and assistLabel pair the other assist calls use.
     */
    public void trackAssistLoad(ProjectEntry record, String name);

    public void trackEvent(String assistCategory, String assistLabel);

    public void clearSession();

    public void trackAssistDismiss(ProjectEntry record, String deps, String assistLabel);

    /**
     * Unlike trackAssistDetail, takes the device info as a String rather than a DeviceInfo object,
     * together with query, event data and fetch and push result strings.
     */
    public void trackAssistFull(String asTxId, String deps, String assistLabel, ProjectEntry record, String assistCategory, String exitCode, String deviceInfo, String query, String eventData, String resFetch, String resPush);

    public void trackAssistView(ProjectEntry record, String deps, String assistLabel, String exitCode);

    public void trackError(String message);

    public void trackSessionEvent(String eventLabel, String eventCode);

    public void trackAssistAction(ProjectEntry record, String deps, String assistLabel, String exitCode);

    public void trackAssistDetail(ProjectEntry record, String deps, String assistLabel, String exitCode, String diff, String facet, String action, DeviceInfo deviceInfo);

    public void trackAssistFinish(ProjectEntry record, String deps, String assistLabel, String exitCode);

    public void trackAssistCancel(ProjectEntry record, String deps, String assistLabel, String exitCode);

    public void trackAssistRetry(ProjectEntry record, String deps, String assistLabel, String exitCode);

    public void trackAssistHide(ProjectEntry record, String assistLabel);

    public void trackAssistResume(ProjectEntry record, String deps, String assistLabel, String exitCode);

    public void trackAssistIgnore(ProjectEntry record, String assistLabel);

    public void trackAssistOpen(ProjectEntry record, String deps, String assistLabel);

    public void trackAssistExpire(ProjectEntry record, String assistLabel);

    public void trackAssistPause(ProjectEntry record, String deps, String assistLabel);

    /**
     * Mirrors the parameters of trackAssistStart but takes no assistLabel and adds the payload as
     * a JSONObject.
     */
    public void trackAssistWithData(JSONObject data, String asTxId, String deps, ProjectEntry record, String assistCategory, String assistSubCategory, String assistTitle);
}
