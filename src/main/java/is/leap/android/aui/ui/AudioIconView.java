/*
 * Shows a rounded square icon made of two ContentView web views and a spinner stacked in one
 * frame. The primary view loads a configured page, and the secondary view loads a bundled
 * animation asset. The factory methods set the size in dp and the corner radius to half that size,
 * which makes the icon circular. Touches on either web view are consumed and forwarded to an
 * optional outside listener, reported as coming from the delegate view. Package-private show and
 * hide methods switch each child on its own, and each does nothing when the child is already in
 * the requested state.
 */
package is.leap.android.aui.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.assist.config.Step;
import app.ui.tracking.StringUtils;

import is.leap.android.aui.state.DeviceInfo;
import is.leap.android.aui.widget.custom.ContentView;
import is.leap.android.aui.widget.custom.SpinnerView;
import is.leap.android.aui.ui.widget.layout.RoundedContainer;
import is.leap.android.aui.util.DisplayUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Audio icon wrapper
 */
public class AudioIconView extends FrameLayout {
    private ContentView primaryWebView;
    private ContentView secondaryWebView;

    private RoundedContainer container;
    private FrameLayout frame;
    private SpinnerView spinner;

    /**
     * Width in pixels from the most recent setSize; the height is not kept.
     */
    private int iconSize;
    /**
     * Set by loadContent and read by loadPageUrl.
     */
    private String pageUrl;

    private View.OnTouchListener touchListener;
    /**
     * The view passed to touchListener; if none was set, it becomes this view on the first touch.
     */
    private View delegateView;
    /**
     * Kept for the dp-to-pixel conversions in setSize.
     */
    private Context context;

    public AudioIconView(Context context) {
        super(context);
        init(context);
    }

    public static AudioIconView createSmall(Context context) {
        int size = 36;
        return createWithSize(context, size);
    }

    private static AudioIconView createWithSize(Context context, int size) {
        AudioIconView imageView = new AudioIconView(context);
        // Half the size gives a full circle: 36 dp uses an 18 dp radius and 52 dp uses 26 dp.
        int radius = DisplayUtils.dpToPx(context, (size / 2f));
        imageView.setCornerRadius(radius);
        // setLayoutParams here happens before the view has a parent, so setSize creates fresh
        // layout params.
        imageView.setSize(size, size);
        return imageView;
    }

    public static AudioIconView createLarge(Context context) {
        int size = 52;
        return createWithSize(context, size);
    }

    private void init(Context context) {

        this.context = context;

        // Must run first, because container and both web views are null until initViews builds
        // them.
        initViews(context, false);

        // The 18 dp default radius matches the small icon; createWithSize then overrides it with
        // half the requested size.
        int radius = DisplayUtils.dpToPx(context, 18);

        addView(container);

        attachTouchListeners();

        container.setCornerRadius(radius);
    }

    private void setBgColor(String backgroundColor) {
        // The web views are made transparent and drawn in software so the frame's colour shows
        // through them.
        primaryWebView.setBackgroundColor(Color.TRANSPARENT);
        primaryWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        secondaryWebView.setBackgroundColor(Color.TRANSPARENT);
        secondaryWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // A null or empty colour leaves the frame's background unchanged. Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        if (StringUtils.isNotEmpty(backgroundColor)) {
            frame.setBackgroundColor(Color.parseColor(backgroundColor));
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void attachTouchListeners() {
        // One listener instance serves both web views. Returning true consumes every touch, so the
        // web views' own touch handling never runs and the outside listener alone decides the
        // response.
        View.OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (delegateView == null) {
                    delegateView = AudioIconView.this;
                }

                if (touchListener != null) {
                    touchListener.onTouch(delegateView, event);
                }

                return true;
            }
        };

        primaryWebView.setOnTouchListener(listener);
        secondaryWebView.setOnTouchListener(listener);
    }

    void applyElevation() {
        // Set elevation if available
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float elevation = DisplayUtils.dpToPx(getContext(), 6);
            container.setElevation(elevation);
        }
    }

    public void setSize(int width, int height) {
        int widthPx = DisplayUtils.dpToPx(context, width);
        int heightPx = DisplayUtils.dpToPx(context, height);

        iconSize = widthPx;

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(widthPx, heightPx);
        } else {
            layoutParams.width = widthPx;
            layoutParams.height = heightPx;
        }

        setLayoutParams(layoutParams);
    }

    public void initViews(Context context, boolean offline) {
        container = new RoundedContainer(context);
        frame = new FrameLayout(context);
        container.addView(frame);

        primaryWebView = new ContentView(context, false);
        secondaryWebView = new ContentView(context, false);

        spinner = new SpinnerView(context);
        spinner.setVisibility(GONE);

        // The order of adding sets the drawing order in the FrameLayout. The spinner, added last,
        // draws above both web views, and the secondary view draws above the primary.
        frame.addView(primaryWebView);
        frame.addView(secondaryWebView);
        frame.addView(spinner);
    }

    public int getIconSize() {
        return iconSize;
    }

    public void loadContent(String backgroundColor, String pageUrl, List<String> iconUrls) {
        // The URL must be stored before loadPageUrl runs, because that method reads the field
        // rather than a parameter.
        this.pageUrl = pageUrl;

        setBgColor(backgroundColor);

        loadPageUrl();

    }

    public void hide() {
        if (getVisibility() != VISIBLE) return;

        // INVISIBLE keeps the icon's layout space, unlike the GONE used for the child views.
        setVisibility(INVISIBLE);
    }

    void hideSecondaryView() {
        if (secondaryWebView.getVisibility() != VISIBLE) return;

        secondaryWebView.setVisibility(GONE);
    }

    void hidePrimaryView() {
        if (primaryWebView.getVisibility() != VISIBLE) return;

        primaryWebView.setVisibility(GONE);
    }

    void hideSpinner() {
        if (spinner.getVisibility() != VISIBLE) return;

        spinner.setVisibility(GONE);
    }

    void loadAnimation() {
        // Loads the bundled asset with null headers, independent of pageUrl.
        secondaryWebView.loadUrl("file:///android_asset/leap_audio_anim.html", null);
    }

    void loadPageUrl() {

        Map<String, String> fallbackHeaders = new HashMap<>();
        // The fallback map has the raw page URL as its only key, mapped to null.
        fallbackHeaders.put(pageUrl, null);

        String transformedPageURL = Step.resolveUrl(pageUrl);

        // Headers from the current tooltip take precedence whenever that tooltip exists and has
        // any; otherwise the fallback map is sent. Either way the URL is passed through
        // Step.resolveUrl first.
        if (DeviceInfo.currentTooltip != null && !DeviceInfo.currentTooltip.headers.isEmpty()) {
            primaryWebView.loadUrl(transformedPageURL, DeviceInfo.currentTooltip.headers);
        } else {
            primaryWebView.loadUrl(transformedPageURL, fallbackHeaders);
        }

    }

    public void show() {
        if (getVisibility() == VISIBLE) return;
        setVisibility(VISIBLE);
    }

    void showSecondaryView() {
        if (secondaryWebView.getVisibility() == VISIBLE) return;

        secondaryWebView.setVisibility(VISIBLE);
    }

    public void setCornerRadius(int radius) {
        container.setCornerRadius(radius);
    }

    public void setDelegateOnTouchListenerView(View v) {
        delegateView = v;
    }

    public void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    void showPrimaryView() {
        if (primaryWebView.getVisibility() == VISIBLE) return;

        primaryWebView.setVisibility(VISIBLE);
    }

    void showSpinner() {
        if (spinner.getVisibility() == VISIBLE) return;

        spinner.setVisibility(VISIBLE);
    }

}
