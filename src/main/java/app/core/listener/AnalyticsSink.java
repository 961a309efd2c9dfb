package app.core.listener;

import app.analytics.impl.DeviceInfo;
import app.assist.config.ProjectConfig2;

import org.json.JSONObject;

/**
 * Receiver for assist and session analytics. Almost every value, exit codes included, arrives as a
 * String, so implementations must parse or validate whatever they need.
 */
public interface AnalyticsSink {

    public void trackAssistStart(String asTxId, String deps, String assistLabel, ProjectConfig2 record, String assistCategory, String assistSubCategory, String assistTitle);

    public void trackAssistComplete(String asTxId, String deps, String assistLabel, ProjectConfig2 record, String assistCategory, String exitCode, String assistTitle, String assistInput, String assistResponse, String tags);

    public void trackAssistSkip(ProjectConfig2 record, String deps, String assistLabel);

    public void trackAssistLoad(ProjectConfig2 record, String name);

    public void trackEvent(String assistCategory, String assistLabel);

    public void clearSession();

    public void trackAssistDismiss(ProjectConfig2 record, String deps, String assistLabel);

    /**
     * deviceInfo is a String here but a DeviceInfo object in trackAssistDetail, so the two calls
     * are not interchangeable.
     */
    public void trackAssistFull(String asTxId, String deps, String assistLabel, ProjectConfig2 record, String assistCategory, String exitCode, String deviceInfo, String query, String eventData, String resFetch, String resPush);

    public void trackAssistView(ProjectConfig2 record, String deps, String assistLabel, String exitCode);

    public void trackError(String message);

    public void trackSessionEvent(String eventLabel, String eventCode);

    public void trackAssistAction(ProjectConfig2 record, String deps, String assistLabel, String exitCode);

    public void trackAssistDetail(ProjectConfig2 record, String deps, String assistLabel, String exitCode, String diff, String facet, String action, DeviceInfo deviceInfo);

    public void trackAssistFinish(ProjectConfig2 record, String deps, String assistLabel, String exitCode);

    public void trackAssistCancel(ProjectConfig2 record, String deps, String assistLabel, String exitCode);

    public void trackAssistRetry(ProjectConfig2 record, String deps, String assistLabel, String exitCode);

    public void trackAssistHide(ProjectConfig2 record, String assistLabel);

    public void trackAssistResume(ProjectConfig2 record, String deps, String assistLabel, String exitCode);

    public void trackAssistIgnore(ProjectConfig2 record, String assistLabel);

    public void trackAssistOpen(ProjectConfig2 record, String deps, String assistLabel);

    public void trackAssistExpire(ProjectConfig2 record, String assistLabel);

    public void trackAssistPause(ProjectConfig2 record, String deps, String assistLabel);

    /**
     * Extra fields travel in data. Unlike the other assist events, this one takes no assistLabel.
     */
    public void trackAssistWithData(JSONObject data, String asTxId, String deps, ProjectConfig2 record, String assistCategory, String assistSubCategory, String assistTitle);
}
