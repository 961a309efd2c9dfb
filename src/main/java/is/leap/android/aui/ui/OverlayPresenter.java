/*
 * Shows and hides a locale selector overlay built from web content configuration. show creates a
 * new LocaleSelectorView with the locales, the current locale from SdkContext, the flow callback,
 * the content identifier and the default locale. It then attaches a Step made from the content and
 * loads the resolved URL with the content options. Each show replaces the stored reference, so
 * hide reaches only the most recently shown view and does nothing before the first show.
 */
package is.leap.android.aui.ui;

import android.app.Activity;

import app.core.SdkContext;
import app.assist.config.LocaleInfo;
import app.assist.config.Step;
import app.assist.config.Tooltip;
import app.assist.config.WebContent;

import is.leap.android.aui.state.DeviceInfo;
import is.leap.android.aui.core.assist.presenter.BasePopup;
import is.leap.android.aui.components.web.FlowCallback;
import is.leap.android.aui.widget.custom.LocaleSelectorView;

import java.util.List;

public class OverlayPresenter {
    private final SdkContext store;
    FlowCallback config;
    private LocaleSelectorView overlayView;

    public OverlayPresenter(FlowCallback flowCallback, SdkContext flowStore) {
        this.config = flowCallback;
        this.store = flowStore;
    }

    public void hide() {
        final BasePopup localeView = overlayView;
        if (localeView == null) {
            return;
        }
        localeView.hide(false);
    }

    public void show(Activity activity,
                     boolean panelAnimationEnabled,
                     WebContent hosterConfig,
                     List<LocaleInfo> locales,
                     String defaultLocale) {

        // The animation flag is set on a new Tooltip built from DeviceInfo.currentTooltip, not on
        // that current tooltip object itself.
        Tooltip disableTouchOptions = new Tooltip(DeviceInfo.currentTooltip);
        disableTouchOptions.setAnimationEnabled(panelAnimationEnabled);
        overlayView = new LocaleSelectorView(
                activity, locales, store.getCurrentLocale(), disableTouchOptions, config, hosterConfig.identifier, defaultLocale);
        overlayView.setSdkContext(store);
        Step hosterStep = Step.create(hosterConfig.content, hosterConfig.identifier);
        overlayView.setStep(hosterStep);
        String url = Step.resolveUrl(hosterStep.url);

        // Loading comes after setSdkContext and setStep, so the view already holds both when
        // content starts.
        overlayView.loadContent(url, hosterConfig.options);
        overlayView.show();
    }
}
