/*
 * Turns a recorded user action from JSON into an immutable value and reduces it to a key and label
 * pair for reporting. fromJson returns null for null input. Without a "body" object it builds a
 * type-only instance; with one it reads flags and strings from the body. toActionPair then picks
 * the key by a fixed priority over links and flags, and the two language checks test single string
 * fields.
 */
package app.assist.config;

import android.util.Pair;

import app.ui.tracking.StringUtils;
import org.json.JSONObject;

public class ActionTaken {
    public final String type;
    public final boolean close;
    public final boolean optIn;
    public final boolean endFlow;
    public final String localeCode;
    private final String actionType;
    public final String actionTag;
    public final String externalLink;
    public final String deepLink;
    private final String buttonLabel;
    public final String projectId;
    public final String flowTitle;
    private final String clickType;

    /**
     * Type-only instance: all flags are false and every other string is null. This differs from a
     * parsed body, where absent keys become "" because optString returns "" for missing names.
     */
    public ActionTaken(String newType) {
        this.type = newType;
        this.close = false;
        this.optIn = false;
        this.endFlow = false;
        this.externalLink = null;
        this.actionTag = null;
        this.localeCode = null;
        this.actionType = null;
        this.buttonLabel = null;
        this.projectId = null;
        this.deepLink = null;
        this.flowTitle = null;
        this.clickType = null;
    }

    private ActionTaken(String type, boolean close, boolean optIn, boolean endFlow,
                        String externalLink, String actionType, String actionTag, String localeCode,
                        String buttonLabel, String projectId, String deepLink, String flowTitle, String clickType) {
        this.type = type;
        this.close = close;
        this.optIn = optIn;
        this.endFlow = endFlow;
        this.externalLink = externalLink;
        this.actionType = actionType;
        this.actionTag = actionTag;
        this.localeCode = localeCode;
        this.buttonLabel = buttonLabel;
        this.projectId = projectId;
        this.deepLink = deepLink;
        this.flowTitle = flowTitle;
        this.clickType = clickType;
    }

    public static ActionTaken fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        // optString gives "" when "type" is absent, so the result is never null here.
        String type = json.optString("type");

        JSONObject body = json.optJSONObject("body");
        if (body == null) {
            return new ActionTaken(type);
        }

        // Every flag defaults to false, so an empty body yields an action whose toActionPair falls
        // through to the actionType branch.
        boolean close = body.optBoolean("close", false);
        boolean optIn = body.optBoolean("optIn", false);
        boolean endFlow = body.optBoolean("endFlow", false);
        String actionType = body.optString("type");
        String actionTag = body.optString("actionTag");
        String localeCode = body.optString("localeCode");
        String buttonLabel = body.optString("buttonLabel");
        String projectId = body.optString("projectId");

        String eLink = body.optString("externalLink");
        // Links are trimmed before they are stored, so hasExternalLink, hasDeepLink and
        // toActionPair all see the trimmed text. Values that StringUtils reports as empty are kept
        // unchanged.
        String externalLink = StringUtils.isNotEmpty(eLink) ? eLink.trim() : eLink;

        String dLink = body.optString("deepLink");
        String deepLink = StringUtils.isNotEmpty(dLink) ? dLink.trim() : dLink;

        String flowTitle =  body.optString("flowTitle");
        String clickType =  body.optString("clickType");

        // When a body exists, the type field is always the literal "actionTaken", whatever the
        // top-level "type" says. The body's own "type" is stored in actionType instead.
        return new ActionTaken(
                "actionTaken", close, optIn, endFlow, externalLink, actionType, actionTag,
                localeCode, buttonLabel, projectId, deepLink, flowTitle, clickType
        );
    }

    public boolean hasDeepLink() {
        return StringUtils.isNotEmpty(deepLink);
    }

    public boolean hasExternalLink() {
        return StringUtils.isNotEmpty(externalLink);
    }

    /**
     * Interprets the actionTaken payload.
     * Returns a pair of key and value.
     */
    public Pair<String, String> toActionPair(){

        // The first match wins, in this order: external link, deep link, endFlow, close. For
        // example, a body with an externalLink and close=true gives ("external_link",
        // buttonLabel). The fallback uses actionType with a null value, so a type-only instance
        // gives (null, null).
        if(hasExternalLink())
            return new Pair<>("external_link", buttonLabel);
        else if(hasDeepLink())
            return new Pair<>("deep_link", buttonLabel);
        else if(endFlow)
            return new Pair<>("end_flow", buttonLabel);
        else if(close)
            return new Pair<>("close", buttonLabel);
        else
            return new Pair<>(actionType, null);
    }

    public boolean isLanguageButton(){
        // The constant comes first, so a null clickType or actionType returns false instead of
        // throwing.
        return "languageButton".equals(clickType);
    }

    public boolean isLanguageSelected(){
        return "onLanguageSelected".equals(actionType);
    }
}
