/*
 * Bottom-up popup that shows a locale picker in web content and turns the content's reply into
 * flow actions. The LocaleInfo list goes out as JSON through getLocalesJson, and onLayout pushes
 * the preferred locale into the page through selectLocale. sendMessage hides the popup, then reads
 * the reply either to report a chosen locale through hideFlow or to start the named event's flow
 * through showFlow.
 */
package is.leap.android.aui.widget.custom;

import android.animation.Animator;
import android.app.Activity;

import is.leap.android.aui.util.DisplayUtils;
import is.leap.android.aui.components.web.FlowCallback;
import is.leap.android.aui.layer.view.listener.AnimationEndListener;
import is.leap.android.aui.core.assist.presenter.BottomUpPopup;
import sdk.core.internal.app.analytics.AnalyticsConfig;
import sdk.core.internal.app.assist.CoreCache;
import app.assist.config.ActionTaken;
import app.assist.config.DismissOptions;
import app.assist.config.LocaleInfo;
import app.assist.config.Tooltip;
import app.ui.tracking.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocaleSelectorView extends BottomUpPopup {

    private final AnalyticsConfig handler;
    private final Tooltip config;
    private final FlowCallback callback;
    private final String eventName;

    private final List<LocaleInfo> localeItems;

    /**
     * Style comes from the tooltip config, and the card is made square at 52 dp on each side.
     */
    public LocaleSelectorView(Activity activity, List<LocaleInfo> localeItems, AnalyticsConfig handler, Tooltip config, FlowCallback callback, String title, String eventName) {
        super(activity, title, false);
        this.eventName = eventName;
        this.localeItems = localeItems;
        this.config = config;
        this.callback = callback;
        this.handler = handler;
        applyCardStyle(config);
        int cardSize = DisplayUtils.dpToPx(activity, 52);
        setCardSize(cardSize, cardSize);
    }

    public void selectLocale(final String locale) {

        // Blank or null locales are dropped before anything is posted, so the page never receives
        // an empty selection.
        if (StringUtils.isBlank(locale)) {
            return;
        }

        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                // Quoted as a JS string literal so the locale cannot break out of the call.
                contentView.evaluateJavascript("javascript:setSelectedLocale(" + JSONObject.quote(locale) + ");", null);
            }
        });
    }

    /**
     * The preferred locale code, the one onLayout marks as selected.
     */
    @Override
    public String getLocale() {
        return CoreCache.getPreferredAppId();
    }

    @Override
    public String getLocalesJson() {

        // A null from toJsonArray passes through as null, not as an empty array string.
        JSONArray jsonArray = LocaleInfo.toJsonArray(localeItems);

        if (jsonArray == null) {
            return null;
        }

        return jsonArray.toString();
    }

    @Override
    public void sendMessage(final String type, final Object payload) {

        handler.post(new Runnable() {
            @Override
            public void run() {

                // All payload handling waits for the hide animation to end, so a null payload only
                // hides the popup.
                hideAnimated(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        ActionTaken actionTaken = null;

                        if (payload != null) {

                            // A non-null payload must be a JSONObject, since any other type fails
                            // this cast.
                            actionTaken = ActionTaken.fromJson((JSONObject) payload);
                            if (actionTaken != null && actionTaken.close) {
                                // close dismisses the popup before any flow callback below runs.
                                dismiss(false);
                            }
                        }

                        // A chosen locale wins: hideFlow gets its code, and showFlow is skipped
                        // even when optIn is false.
                        if (actionTaken != null && actionTaken.isLanguageSelected() && actionTaken.localeCode != null) {
                            callback.hideFlow(actionTaken.localeCode);
                            return;
                        }

                        // With no language chosen, a reply with optIn false starts the flow for
                        // eventName; optIn true does nothing more.
                        if (actionTaken != null && !actionTaken.optIn) {
                            callback.showFlow(eventName);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void applyClickable(DismissOptions dismissOptions) {

    }

    @Override
    public void onLayout(int width, int height) {
        super.onLayout(width, height);
        // Runs after the parent's layout, so the preferred locale is marked again on each layout
        // pass.
        selectLocale(CoreCache.getPreferredAppId());
    }
}
