/*
 * Highlights a target rectangle on a dimmed overlay and places step content, a connector and an
 * arrow beside it in the same window. setRects reads the highlight and connector settings, scrolls
 * the target into a usable zone, and runs HighlightLayoutCalculator to get the content bounds,
 * offsets and arrow side. The screen size from onViewSized (screenBounds) and the arrowSide result
 * feed positionView and positionArrow. onResized repeats the layout pass for landscape after a
 * delay. Taps inside or outside the highlight dismiss the step and send anchor events.
 */
package is.leap.android.aui.core.assist.presenter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import is.leap.android.aui.core.ArrowView;
import is.leap.android.aui.engine.assist.ViewBoundsHelper;
import is.leap.android.aui.layer.view.listener.AnimationEndListener;
import is.leap.android.aui.widget.custom.ContentView;
import is.leap.android.aui.ui.assist.view.AssistViews;
import is.leap.android.aui.ui.assist.view.AssistViews.HighlightActionListener;
import is.leap.android.aui.ui.assist.view.HighlightLayoutCalculator;
import is.leap.android.aui.ui.assist.view.HighlightView;
import is.leap.android.aui.util.AnimHelper;
import is.leap.android.aui.util.DisplayUtils;
import app.assist.config.DismissOptions;
import app.assist.config.ExtraProps;
import app.assist.config.ShapeStyle;
import app.assist.config.Step;
import app.assist.config.Tooltip;

public class HighlightPresenter extends SameWindowBaseAssist implements HighlightActionListener {
    /**
     * Set by onViewSized to (0, 0, width, height) and read by setRects and onResized as the
     * available area.
     */
    protected Rect screenBounds;
    /**
     * Bounds of the host view, captured once in the constructor; used for padding, the bottom-zone
     * test and arrow sizing.
     */
    private final Rect viewBounds;
    protected Rect highlightBounds;
    protected ArrowView arrowView;
    protected HighlightView highlightView;
    /**
     * Side chosen by the layout calculator; positionArrow places the arrow below the rect when
     * this is 4 and above it otherwise.
     */
    protected int arrowSide;

    public HighlightPresenter(Activity activity, View hostView, String viewMachineName) {
        super(activity, hostView);
        viewBounds = ViewBoundsHelper.getViewBounds(hostView);
        initView(activity, viewMachineName, false);
    }

    private void clearArrowClick() {
        arrowView.setOnClickListener(null);
    }

    /**
     * Scales the host width (or height in landscape) by the given fraction, or a fixed 450dp on
     * tablets. For example, a 1080px-wide phone view with 0.8 gives 864px.
     */
    private int computeArrowOffset(float percentage) {
        int halfSide = (int) ((isLandscape() ? viewBounds.height() : viewBounds.width()) * percentage);
        if (DisplayUtils.isTablet(getContext())) {
            float tabletWidth = DisplayUtils.dpToPxInt(getContext(), 450);
            return (int) (tabletWidth * percentage);
        }
        return halfSide;
    }

    /**
     * Keeps 48dp (36dp arrow plus 12dp gap) clear at the bottom when a card is shown, and 0
     * otherwise.
     */
    private int getBottomInset(Activity activity) {
        if (isCardEnabled()) {
            return DisplayUtils.dpToPxInt(activity, 36) + DisplayUtils.dpToPxInt(activity, 12);
        }

        return 0;
    }

    private Rect getPaddedRect(Rect viewBounds) {
        return DisplayUtils.insetRect(getActivity(), viewBounds, false);
    }

    private void positionArrow(Rect rect) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) arrowView.getLayoutParams();

        // The arrow is a 36dp square set 12dp away from the rect. For example, at density 1 a rect
        // with top 500 puts the arrow's top margin at 452 when it sits above.
        float tipSpace = DisplayUtils.dpToPx(getContext(), 12);
        int size = DisplayUtils.dpToPxInt(getContext(), 36);

        layoutParams.height = size;
        layoutParams.width = size;
        float corner = DisplayUtils.dpToPx(getContext(), 36);
        if (isLeftAligned()) {
            layoutParams.leftMargin = rect.left;
        } else {
            // Right-aligned arrows end at the rect's right edge, so they start one arrow width
            // (36dp) to its left.
            layoutParams.leftMargin = (int) (rect.right - corner);
        }

        ArrowView view = arrowView;
        if (4 == arrowSide) {
            layoutParams.topMargin = (int) (rect.bottom + tipSpace);
        } else {
            layoutParams.topMargin = (int) (rect.top - size - tipSpace);
        }

        layoutParams.gravity = Gravity.START | Gravity.TOP;
        view.setLayoutParams(layoutParams);
    }

    private void resetArrow() {
        arrowView.reset();
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // The highlight is reset on every visibility change, so a later show must replay it.
        highlightView.reset();
    }

    void hideArrow() {
        arrowView.hide();
    }

    @Override
    public void onResized(int finalOrientation) {
        // Only landscape resizes get the delayed re-layout.
        if (!isLandscape()) {
            return;
        }

        // The one-second delay gives the rotated layout time to settle before bounds are read. The
        // activity and boundsRect are checked inside the runnable because either may be gone by
        // then.
        highlightView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                int connectorLength = highlightView.getTotalConnectorLength();
                int offset = highlightView.getHighlightPadding();
                int resultHeight = getBottomInset(activity);
                int horizontalPadding = DisplayUtils.dpToPxInt(getContext(), 5);
                int screenWidth = DisplayUtils.getScreenWidth(activity);
                if (boundsRect == null) {
                    return;
                }

                highlightView.setHighlightRect(boundsRect);

                highlightView.playHighlight();

                Rect paddedRect = getPaddedRect(viewBounds);
                // Same calculation as in setRects, but built around boundsRect and always passing
                // true for the landscape flag.
                HighlightLayoutCalculator helper = new HighlightLayoutCalculator(screenBounds, paddedRect, boundsRect, connectorLength, horizontalPadding, offset, screenWidth, resultHeight, true);
                highlightBounds = helper.getContentBounds();
                // A copy is handed to the highlight view so that positionView keeps its own
                // highlightBounds instance.
                Rect clearRect = new Rect(highlightBounds);

                arrowSide = helper.getArrowSide();
                int offsetX = helper.getOffsetX();
                int offsetY = helper.getOffsetY(arrowSide);

                highlightView.setContentOffset(offsetX, offsetY, arrowSide);

                highlightView.setContentBounds(clearRect);
                positionView(highlightBounds);
            }
        }, 1000L);
    }

    @Override
    public void setRects(Rect viewRect, Rect keyRect, String hyphenImgUrl) {
        super.setRects(viewRect, keyRect, hyphenImgUrl);
        // Configuration and scrolling happen only after the presenter is shown; before that only
        // the base class stores the rects.
        if (!shown) {
            return;
        }

        Activity activity = getActivity();
        int horizontalPadding = DisplayUtils.dpToPxInt(getContext(), 5);

        String connectorType = null;
        String connectorColor = null;
        int connectorLength = 40;
        String highlightType = null;
        String bgShape = null;
        int cornerRadiusDp = 5;
        boolean animateHighlight = true;
        boolean updateTooltipGravity = true;
        ExtraProps settings = getSettings();
        // Without settings the defaults are a white "solid_with_circle" connector 40 long, a
        // "circle" highlight, a 5dp corner radius and animation on.
        if (settings == null) {
            connectorType = "solid_with_circle";
            connectorColor = "#FFFFFF";
            highlightType = "circle";
        } else {

            connectorType = settings.getString("highlightConnectorType");
            connectorColor = settings.getString("highlightConnectorColor");
            highlightType = settings.getString("highlightType");
            bgShape = settings.getString("highlightBgShape");
            connectorLength = settings.getInt("highlightConnectorLength");
            cornerRadiusDp = settings.getInt("highlightCornerRadius");
            animateHighlight = settings.getBoolean("animateHighlight", true);
        }
        highlightView.setAnimateHighlight(animateHighlight);

        int shape = highlightView.getShapeType(highlightType);
        highlightView.setShape(shape);

        int bgShapeId = highlightView.getBgShapeType(bgShape);
        highlightView.setBgShape(bgShapeId);

        float cornerRadius = DisplayUtils.dpToPx(activity, cornerRadiusDp);
        highlightView.setCornerRadius(cornerRadius);

        highlightView.setConnector(connectorType, connectorLength, connectorColor);

        // The connector length and highlight padding are read back from the view after
        // configuration, because they depend on the shape and connector just set.
        int connectorHalfSide = highlightView.getTotalConnectorLength();
        highlightView.setHighlightRect(keyRect);

        int offset = highlightView.getHighlightPadding();

        Rect contentViewBounds = ViewBoundsHelper.computeBounds(getActivity(), getReferencedView());

        // scroll the target so that the highlight and its content fit on screen
        int delta = connectorHalfSide + offset;
        // If the target plus connector and padding overlaps the visible area, it scrolls so the
        // content bottom sits 10dp plus connector plus padding above the screen height. For
        // example, with a bottom of 2400, a height of 2000, 10dp = 30px, a connector of 60 and
        // padding of 20, the target is 290.
        boolean overlapping = isOverlapping(keyRect, contentViewBounds, screenBounds, delta);
        if (overlapping) {
            int targetPosition = contentViewBounds.bottom - screenBounds.height() - DisplayUtils.dpToPxInt(getContext(), 10) - connectorHalfSide - offset;
            // Repeating the previous scroll target tells the positioner not to update tooltip
            // gravity again.
            if (lastTargetPosition == targetPosition) {
                updateTooltipGravity = false;
            }
            positioner.scrollTo(keyRect, targetPosition, updateTooltipGravity);
            lastTargetPosition = targetPosition;
        } else {
            // Targets in the top zone scroll to 140dp (twice 70dp); targets in the bottom zone
            // scroll to the content bottom minus 140dp; otherwise -1 means no scroll.
            int spaceY = DisplayUtils.dpToPxInt(getContext(), 70);

            boolean isInTopZone = isInTopZone(keyRect);
            int distance;
            if (isInTopZone) {
                distance = spaceY * 2;
            } else if (isInBottomZone(keyRect, viewBounds)) {
                distance = contentViewBounds.bottom - spaceY * 2;
            } else {
                distance = -1;
            }

            if (distance != -1) {
                if (lastTargetPosition == distance) {
                    updateTooltipGravity = false;
                }
                positioner.scrollTo(keyRect, distance, updateTooltipGravity);
                lastTargetPosition = distance;
            }
        }

        int resultHeight = getBottomInset(activity);
        int screenWidth = DisplayUtils.getScreenWidth(activity);

        Rect paddedRect = getPaddedRect(viewBounds);
        // The layout is computed from the keyRect as passed in, not from any post-scroll position.
        HighlightLayoutCalculator helper = new HighlightLayoutCalculator(screenBounds, paddedRect, keyRect, connectorHalfSide, horizontalPadding, offset, screenWidth, resultHeight, isLandscape());
        highlightBounds = helper.getContentBounds();
        arrowSide = helper.getArrowSide();
        int offsetX = helper.getOffsetX();
        int offsetY = helper.getOffsetY(arrowSide);
        highlightView.setContentOffset(offsetX, offsetY, arrowSide);
        highlightView.setContentBounds(highlightBounds);
        positionView(highlightBounds);
    }

    @Override
    public void hideAnimated(final AnimationEndListener listener) {
        // The host is told about the dismissal only when the step has a description.
        if (host != null && hasDescription()) {
            host.onMessage("HIGHLIGHT_WITH_DESC");
        }

        float bgAlpha = highlightView.getBgAlpha();
        // Fades from the current background alpha, not from 1, over 120ms, then resets the
        // highlight before notifying the caller.
        AnimHelper.createAlphaAnimator(highlightView, bgAlpha, 0, 120, new LinearInterpolator(), 0, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                highlightView.reset();
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        }).start();
    }

    /**
     * Order matters: the arrow is added inside highlightView and its web content attached before
     * the container is updated and the assist view attached. Arrow clicks are cleared last, so
     * only the highlight's action listener handles taps.
     */
    public void initView(Activity activity, String viewMachineName, boolean invisible) {
        highlightView = new HighlightView(activity);
        highlightView.setHighlightActionListener(this);
        DisplayUtils.tagView(highlightView, viewMachineName);
        arrowView = ArrowView.create(activity);
        highlightView.addView(arrowView);
        resetArrow();
        attachContent(highlightView.getLeapWebView());
        updateContainer();
        setVisible(false);
        attachAssistView();
        clearArrowClick();
    }

    @Override
    public void cancelPendingUpdate() {
        super.cancelPendingUpdate();
    }

    @Override
    public void show() {
        super.show();
        if (!shown) {
            return;
        }

        // Fully elevates the container on each successful show before replaying the highlight
        // animation.
        if (viewContainer != null) {
            viewContainer.setProgress(getMaxElevation());
        }
        highlightView.playHighlight();
    }

    @Override
    public void onOutsideClick() {
        // Outside taps do nothing on a non-dismissible step. Otherwise the step dismisses, fades
        // out, and only then sends "outsideAnchorClick".
        boolean dismissible = model.isDismissible();
        if (!dismissible) {
            return;
        }
        dismiss(true);

        hideAnimated(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (eventListener == null) {
                    return;
                }

                eventListener.sendEvent("outsideAnchorClick");
            }
        });
    }

    @Override
    public void onAnchorClick() {
        // Unlike outside taps, an anchor tap dismisses without the fade and sends "anchorClick" at
        // once.
        dismiss(true);

        if (eventListener == null) {
            return;
        }

        eventListener.sendEvent("anchorClick");
    }

    @Override
    protected void positionView(Rect adjustedRect) {
        if (adjustedRect == null) {
            return;
        }
        // The arrow is repositioned only when a card is enabled; it is hidden first and placed
        // relative to the content bounds.
        if (!isCardEnabled()) {
            return;
        }

        hideArrow();
        positionArrow(adjustedRect);
    }

    @Override
    void onViewSized(int width, int height) {
        ContentView webView = highlightView.getLeapWebView();
        webView.setSize(width, height);
        highlightView.setContentSize(width, height);
        // Also resizes the web content to the full view size.
        screenBounds = new Rect(0, 0, width, height);
    }

    @Override
    public void showAnimated(final AnimationEndListener listener) {
        boolean cardEnabled = isCardEnabled();
        if (cardEnabled) {
            hideArrow();
        }
        highlightView.setAlpha(0);
        float bgAlpha = highlightView.getBgAlpha();
        // Background fades over 0–120ms, web content over 120–200ms and the arrow over 160–200ms,
        // so all three finish at the 200ms passed to playAnimators.
        final ObjectAnimator bgAnimator = AnimHelper.createAlphaAnimator(highlightView, 0, bgAlpha, 120, new LinearInterpolator(), 0, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                highlightView.setAlpha(bgAlpha);
            }
        });

        ContentView leapWebView = highlightView.getLeapWebView();
        leapWebView.setAlpha(0);
        final ObjectAnimator webViewAnimator = AnimHelper.createAlphaAnimator(leapWebView, 0, 1, 80, new LinearInterpolator(), 120, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                leapWebView.setAlpha(1);
            }
        });
        arrowView.setAlpha(0);
        final ObjectAnimator arrowAnimator = AnimHelper.createAlphaAnimator(arrowView, 0, 1, 40, new LinearInterpolator(), 160, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                arrowView.setAlpha(1);
            }
        });

        AnimHelper.playAnimators(200, new Animator[]{bgAnimator, arrowAnimator, webViewAnimator}, null, listener);
    }

    @Override
    public View getAssistView() {
        return highlightView;
    }

    @Override
    public void bindModel(Step model) {
        super.bindModel(model);
        // Whether taps inside the highlight area are accepted follows the bound step.
        highlightView.setHighlightAreaClickable(model.highlightClickable);
    }

    @Override
    public void applyStyle(DismissOptions settings) {
        if (settings == null) {
            return;
        }
        highlightView.setDismissOnOutsideClick(settings.outsideDismiss);
    }

    @Override
    public void applyCardStyle(Tooltip settings) {
        super.applyCardStyle(settings);
        arrowView.loadContent(settings.bgColor, settings.htmlUrl, settings.contentUrls);
    }

    @Override
    public void applyAnchorStyle(ShapeStyle settings) {
        if (settings == null) {
            return;
        }

        super.applyAnchorStyle(settings);

        // maxWidth is used as a fraction of the host width (or of 450dp on tablets); zero or a
        // negative value leaves the content width unchanged.
        float size = settings.maxWidth;
        if (size > 0) {
            int width = computeArrowOffset(size);
            highlightView.setContentWidth(width);
        }

        AssistViews.applyBackgroundColor(highlightView, settings.bgColor);

    }
}
