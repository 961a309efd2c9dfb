/*
 * Shows a tooltip bubble anchored to a target area on the same window, with an optional dimmed
 * highlight behind it and a small audio icon. The constructor records the anchor's bounds and
 * builds a hidden view tree: a HighlightView holds a MaskView, which holds the ContentView, and
 * the HighlightView also holds the icon. applySize sets the bubble size and calls layoutAnchor.
 * layoutAnchor applies the highlight settings, asks the scroll listener to move the target into
 * view, and uses a TooltipPositioner to fill tooltipRect, tooltipPosition and the arrow fields. It
 * then places the mask and the icon from those fields. onResized repeats this placement when
 * accessibility is enabled, and showAnimated and setAnimatorListener handle the fade in and fade
 * out.
 */
package is.leap.android.aui.core.assist.presenter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import is.leap.android.aui.device.DeviceInfo;
import is.leap.android.aui.ui.assist.view.AssistViews;
import is.leap.android.aui.ui.assist.view.HighlightView;
import is.leap.android.aui.util.AnimHelper;
import is.leap.android.aui.util.DisplayUtils;
import is.leap.android.aui.ui.AudioIconView;
import is.leap.android.aui.engine.assist.ViewBoundsHelper;
import is.leap.android.aui.layer.view.listener.AnimationEndListener;
import is.leap.android.aui.layer.view.listener.AssistEventListener;
import is.leap.android.aui.components.web.ViewContainer;
import is.leap.android.aui.widget.custom.ContentView;
import is.leap.android.aui.widget.content.mask.MaskView;
import is.leap.android.aui.widget.content.mask.TooltipPositioner;
import app.assist.config.DismissOptions;
import app.assist.config.ExtraProps;
import app.assist.config.ShapeStyle;
import app.assist.config.Step;
import app.assist.config.Tooltip;
import app.ui.tracking.AppUtils;

/**
 * Registered as the highlight view's action listener in setupTooltip, so that view's click
 * callbacks reach onOutsideClick and onAnchorClick.
 */
public class AnchoredTooltip extends SameWindowBaseAssist implements AssistViews.HighlightActionListener {

    /**
     * Read once from the anchor view at construction and never refreshed. It supplies the visible
     * bounds, the anchor size used for width limits and the bottom-zone check.
     */
    private final Rect anchorRect;
    private HighlightView highlightView;
    private MaskView maskView;
    private ContentView contentView;
    private AudioIconView audioIcon;
    private String tooltipText;
    /**
     * Set twice on each layout pass: first to the positioner's raw rect, which getArrowShift
     * reads, then to the adjusted rect used for margins and the icon.
     */
    private Rect tooltipRect;
    /**
     * Content size as a rect at the origin, (0, 0, width, height), built in applySize. The
     * positioner and the overlap scroll read it, so it must be set before a full layout.
     */
    private Rect bounds;
    /**
     * Last non-null target passed to layoutAnchor. applySize reuses it to lay out again after a
     * size change.
     */
    private Rect targetRect;
    /**
     * Position code from the positioner. layoutContentView handles only 3 and 4, and 4 also sets
     * the icon's bottom gravity and an upward starting slide.
     */
    private int tooltipPosition;
    private float arrowOffset;
    /**
     * Taken from the positioner before the rect is adjusted and kept unchanged when the arrow
     * offset is recomputed.
     */
    private float arrowCenter;

    public AnchoredTooltip(Activity activity, View anchorView, String text) {
        super(activity, anchorView);
        // Must run before setupTooltip, because later sizing steps read anchorRect.
        anchorRect = ViewBoundsHelper.getViewBounds(anchorView);
        setupTooltip(activity, text, false);
    }

    private int getTopInset() {
        return AppUtils.getStableLeftInset(getActivity());
    }

    /**
     * With accessibility enabled, the anchor's height is used as the available width; otherwise
     * its width is used. clampWidth and applyAnchorStyle size against this value.
     */
    private int getAnchorSize() {
        return isAccessibilityEnabled() ? anchorRect.height() : anchorRect.width();
    }

    // Horizontal shift that keeps the arrow clear of the tooltip's rounded corners.
    private float getArrowShift() {
        // The right-hand limit is the tooltip's right edge minus the mask width. For example,
        // right 1000 and mask width 300 give a limit of 700.
        float dynamicMaskWidth = (tooltipRect.right - maskView.getMaskWidth());
        // Uses half the mask width plus 7dp of padding. With centerX 650, mask width 300 and 7dp
        // as 21px: 650 + 150 + 21 = 821.
        float arrowRightX = targetRect.centerX() + maskView.getMaskWidth() / 2f;
        float baseCornerRadiusPx = resolveHeightPx(getStyle(), 8);
        float extraArrowPadding = DisplayUtils.dpToPx(getContext(), 7);
        arrowRightX += extraArrowPadding;
        // Continuing the example, 821 > 700 gives an excess of 121, which is returned as is when
        // it is at least the corner radius. An excess of 10 with a 24px radius becomes 34, so this
        // branch always returns more than the radius.
        if (arrowRightX > dynamicMaskWidth) {
            float excessRight = arrowRightX - dynamicMaskWidth;
            if (excessRight < baseCornerRadiusPx) {
                excessRight += baseCornerRadiusPx;
            }
            return excessRight;
        } else {
            // The left-hand limit is the tooltip's left edge plus the arrow height. An overflow
            // here is returned as a negative shift, topped up by the corner radius in the same
            // way.
            float originalX = tooltipRect.left + maskView.getArrowHeightPx();
            float arrowLeftX = targetRect.centerX() - maskView.getArrowWidthPx() / 2f;
            arrowLeftX -= extraArrowPadding;
            if (arrowLeftX < originalX) {
                float excessLeft = originalX - arrowLeftX;
                if (excessLeft < baseCornerRadiusPx) {
                    excessLeft += baseCornerRadiusPx;
                }
                return -excessLeft;
            }
            // Zero means the arrow fits within both limits and the rect is not shifted.
            return 0;
        }
    }

    private void showAnchorView() {
        // Called during setup so the icon stays hidden until showAnimated calls resetAnchorState,
        // which happens only when bounds are queued.
        audioIcon.hide();
    }

    private boolean isFullScreenLayout() {
        return AppUtils.isDeviceRotated90(getActivity());
    }

    private boolean isNavigationBarHidden() {
        return AppUtils.isDeviceRotated270(getActivity());
    }

    private void clearAnchorClickListener() {
        audioIcon.setOnClickListener(null);
    }

    private void resetAnchorState() {
        audioIcon.show();
    }

    private float getCornerRadius(Context context, ExtraProps extraProps) {
        // Defaults to 5dp when there are no extra props; otherwise the "highlightCornerRadius"
        // value is read as dp. At density 2, the default becomes 10px.
        return DisplayUtils.dpToPx(context, extraProps == null ? 5 : extraProps.getInt("highlightCornerRadius"));
    }

    private int getArrowExtraHeight(Activity activity) {
        // Reserves room for the icon, 36dp of size plus 12dp of spacing as in layoutAnchorView,
        // only when bounds are queued. At density 3 this is 108 + 36 = 144px.
        return hasQueuedBounds() ? DisplayUtils.dpToPxInt(activity, 36f) + DisplayUtils.dpToPxInt(activity, 12) : 0;
    }

    private TooltipPositioner createPositioner(Activity activity, Rect insetRect) {
        // Reads the bounds and targetRect fields, so applySize and layoutAnchor must already have
        // set them.
        int arrowHeight = DisplayUtils.dpToPxInt(getContext(), 5);
        int arrowExtraHeight = getArrowExtraHeight(activity);
        int highlightPadding = highlightView.getHighlightPadding();
        int statusBarHeight = DisplayUtils.getStatusBarHeight(activity);
        return new TooltipPositioner(bounds, insetRect, targetRect, arrowHeight, highlightPadding, statusBarHeight, arrowExtraHeight, true);
    }

    // When the style's width ratio is 1, caps the width at the anchor size minus 48dp
    // (a fixed 450dp on tablets).
    private int clampWidth(int width) {
        // Only a maxWidth of at least 1 passes this check, and the cap below applies only when it
        // equals exactly 1.
        if (anchorRect == null || getStyle() == null || getStyle().maxWidth < 1)
            return width;

        // Example at density 3: an anchor size of 1080 gives 1080 - 144 = 936, so a width of 1000
        // is cut to 936. On tablets the 450dp limit replaces this.
        int maxWidthPx = getAnchorSize() - DisplayUtils.dpToPxInt(getContext(), 48);
        if (DisplayUtils.isTablet(getContext()))
            maxWidthPx = DisplayUtils.dpToPxInt(getContext(), 450f);

        if (getStyle().maxWidth == 1f && width > maxWidthPx) {
            width = maxWidthPx;
        }
        return width;
    }

    private void layoutAnchorView(Rect insetRect) {
        // The cast requires the icon to carry FrameLayout params.
        FrameLayout.LayoutParams anchorParams = (FrameLayout.LayoutParams) audioIcon.getLayoutParams();
        float spacing = DisplayUtils.dpToPx(getContext(), 12f);
        float size = DisplayUtils.dpToPx(getContext(), 36f);
        int margin = DisplayUtils.dpToPxInt(getContext(), 12f);
        // A pending flag places the icon against the rect's left edge; otherwise its right edge
        // sits 12dp inside the rect's right edge.
        if (hasPendingFlag()) {
            anchorParams.leftMargin = insetRect.left + margin;
        } else {
            anchorParams.leftMargin = (int) (insetRect.right - size - margin);
        }
        if (4 == tooltipPosition) {
            int navigationBarHeight = DeviceInfo.getNavigationBarHeight(getContext());
            // Position 4 places the icon from the bottom. spacing and margin are both 12dp, so
            // they nearly cancel and the margin follows the base margin, the navigation bar height
            // and the rect's top.
            anchorParams.bottomMargin = (int) (DeviceInfo.baseBottomMargin + navigationBarHeight - insetRect.top + spacing - margin);
            anchorParams.gravity = Gravity.START | Gravity.BOTTOM;
            audioIcon.setLayoutParams(anchorParams);
        } else {
            // Same cancellation here: the icon's top lands about at the rect's bottom edge.
            anchorParams.topMargin = (int) (insetRect.bottom + spacing - margin);
            anchorParams.gravity = Gravity.START | Gravity.TOP;
            audioIcon.setLayoutParams(anchorParams);
        }
    }

    private void layoutContentView(Rect stableBounds) {
        FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) maskView.getLayoutParams();
        switch (tooltipPosition) {
            case 3:
                // Top-start gravity with margins equal to the rect's left and top places the mask
                // directly at the rect.
                contentParams.setMargins(tooltipRect.left, tooltipRect.top, 0, 0);
                contentParams.gravity = Gravity.TOP | Gravity.START;
                break;
            case 4:
                // Distance from the visible bottom to the tooltip's bottom. For example, a visible
                // bottom of 2000 and a tooltip bottom of 1700 give a margin of 300.
                int bottomMargin = stableBounds.bottom - tooltipRect.bottom;
                if (isAccessibilityEnabled()) bottomMargin += AppUtils.getStableBottomInset(getActivity());
                contentParams.setMargins(tooltipRect.left, 0, 0, bottomMargin);
                contentParams.gravity = Gravity.START | Gravity.BOTTOM;
                break;
        }
        // For any position other than 3 or 4, the earlier margins and gravity are kept.
        maskView.setLayoutParams(contentParams);
    }

    @Override
    public void onResized(int sizeChange) {
        // Resizes are ignored unless accessibility is enabled.
        if (!isAccessibilityEnabled()) return;

        // Posting defers the work until the highlight view's queue runs, so the activity may be
        // gone by then and is checked again.
        highlightView.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) return;

                Rect stableBounds = DisplayUtils.getVisibleBounds(activity, anchorRect, false);
                // This is the same positioning sequence as in layoutAnchor. getArrowShift reads
                // tooltipRect and targetRect, so tooltipRect must hold the positioner's rect
                // before adjustTooltipRect is called.
                TooltipPositioner adaptiveHelper = createPositioner(activity, stableBounds);
                tooltipRect = adaptiveHelper.getTooltipRect();

                // Uses the current hasHighlight value, whereas layoutAnchor captures it before
                // scrolling.
                highlightView.updateHighlight(hasHighlight(), targetRect);

                tooltipPosition = adaptiveHelper.getPosition();
                maskView.setPosition(tooltipPosition);

                arrowOffset = adaptiveHelper.getArrowOffset(tooltipRect);
                arrowCenter = adaptiveHelper.getArrowCenter();

                // Adjusted with the arrow shift, which was computed from the raw rect set above.
                tooltipRect = adaptiveHelper.adjustTooltipRect(getTopInset(), isFullScreenLayout(), isNavigationBarHidden(), getArrowShift(), stableBounds.width(), maskView.getMaskWidth());

                // Recomputed from the adjusted rect, so the arrow follows any shift while
                // arrowCenter keeps the raw value.
                arrowOffset = adaptiveHelper.getArrowOffset(tooltipRect);
                maskView.setArrowPosition(arrowOffset, arrowCenter);
                layoutContentView(stableBounds);
                positionView(tooltipRect);
            }
        });
    }

    @Override
    public void layoutAnchor(Rect bounds, Rect targetRect, String text) {
        // A null target returns before the fields are updated, so the previous targetRect and
        // text remain in use.
        if (targetRect == null) return;
        this.targetRect = targetRect;
        this.tooltipText = text;
        super.layoutAnchor(bounds, targetRect, tooltipText);
        // The target and text are stored even when the view is detached, so a later call can still
        // lay out with them.
        if (!attached) return;
        Activity activity = getActivity();

        ExtraProps extraProps = getSettings();
        float cornerRadius = getCornerRadius(getContext(), extraProps);
        // Falls back to "circle" only when there are no extra props at all.
        String type = extraProps == null ? "circle" : extraProps.getString("highlightType");
        // With no extra props, animation defaults to true; with props that lack the key, it
        // defaults to false.
        boolean animateHighlight = extraProps == null ? true : extraProps.getBoolean("animateHighlight", false);
        int shape = highlightView.getShapeType(type);
        highlightView.setShape(shape);
        highlightView.setCornerRadius(cornerRadius);
        highlightView.setAnimateHighlight(animateHighlight);
        boolean drawBehind = hasHighlight();

        int highlightPadding = highlightView.getHighlightPadding();
        int arrowHeight = (int) maskView.getArrowHeightPx();
        // The clearance kept around the target: arrow height plus highlight padding.
        int arrowExtraPadding = arrowHeight + highlightPadding;

        Rect containerBounds = ViewBoundsHelper.computeBounds(getActivity(), getReferencedView());
        if (isOverlapping(targetRect, containerBounds, this.bounds, arrowExtraPadding)) {
            // Scrolls so the content, a 10dp gap and the clearance fit above the container's
            // bottom. For example, 2000 - 400 - 30 - 20 = 1550.
            int scrollY = containerBounds.bottom - this.bounds.height() - DisplayUtils.dpToPxInt(getContext(), 10) - arrowExtraPadding;
            // Animates only when the target offset differs from the last one, and offset is
            // remembered for the next pass.
            boolean animate = offset != scrollY;
            scrollListener.scrollTo(targetRect, scrollY, animate);
            offset = scrollY;
        } else {
            // 70dp, doubled to 140dp. Targets in the top zone scroll to 140dp and targets in the
            // bottom zone to 140dp above the container's bottom. -1 marks that no scroll is
            // needed.
            int halfScreenSpace = DisplayUtils.dpToPxInt(getContext(), 70);
            int scrollY = -1;
            if (isInTopZone(targetRect)) {
                scrollY = halfScreenSpace * 2;
            } else if (isInBottomZone(targetRect, anchorRect)) {
                scrollY = containerBounds.bottom - halfScreenSpace * 2;
            }
            if (scrollY != -1) {
                boolean animate = offset != scrollY;
                scrollListener.scrollTo(targetRect, scrollY, animate);
                offset = scrollY;
            }
        }
        // From here the placement steps match onResized, with one difference: drawBehind was read
        // before scrolling.
        Rect stableBounds = DisplayUtils.getVisibleBounds(activity, anchorRect, false);
        TooltipPositioner adaptiveHelper = createPositioner(getActivity(), stableBounds);
        tooltipRect = adaptiveHelper.getTooltipRect();
        highlightView.updateHighlight(drawBehind, targetRect);
        tooltipPosition = adaptiveHelper.getPosition();
        maskView.setPosition(tooltipPosition);
        arrowOffset = adaptiveHelper.getArrowOffset(tooltipRect);
        arrowCenter = adaptiveHelper.getArrowCenter();

        tooltipRect = adaptiveHelper.adjustTooltipRect(getTopInset(), isFullScreenLayout(), isNavigationBarHidden(), getArrowShift(), stableBounds.width(), maskView.getMaskWidth());
        arrowOffset = adaptiveHelper.getArrowOffset(tooltipRect);
        maskView.setArrowPosition(arrowOffset, arrowCenter);
        layoutContentView(stableBounds);
        positionView(tooltipRect);
    }

    @Override
    public void setAnimatorListener(final AnimationEndListener listener) {
        // Both are hidden at once, and only the highlight fades. It goes from its background alpha
        // to 0, using 80 or 0 when there is no highlight.
        audioIcon.setVisibility(View.INVISIBLE);
        maskView.setVisibility(View.INVISIBLE);
        // The host hears "TOOLTIP" before the fade starts, not after it ends.
        if (host != null && shouldNotifyHost()) {
            host.notifyDismissed("TOOLTIP");
        }
        final float bgAlpha = highlightView.getBgAlpha();
        ObjectAnimator fadeOutAnim =
                AnimHelper.alphaAnimator(
                        highlightView,
                        bgAlpha,
                        0f,
                        hasHighlight() ? 80 : 0,
                        new LinearInterpolator(),
                        0,
                        new AnimationEndListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Clears the highlight first, then hands control to the caller's
                                // listener, if one was given.
                                highlightView.clearHighlight();
                                if (listener != null) listener.onAnimationEnd(animation);
                            }
                        });

        fadeOutAnim.start();
    }

    @Override
    public void hide() {
        super.hide();
    }

    public void setupTooltip(Activity activity, String text, boolean instantDraw) {
        // Views must exist first, because every later step here uses them. instantDraw is not
        // read.
        createViews(activity, false);
        highlightView.setHighlightActionListener(this);
        DisplayUtils.setViewTag(maskView, text);
        showAnchorView();
        bindContentView(contentView);
        updateContainer();
        // The tree is attached while invisible, and showAnimated makes the mask visible when its
        // fade starts.
        setVisible(false);
        attachView();
        clearAnchorClickListener();
    }

    public void createViews(Context context, boolean fullScreen) {
        // The HighlightView is the root returned by getContentView, and the MaskView inside it
        // wraps the ContentView.
        highlightView = new HighlightView(context);
        maskView = new MaskView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The initial full-width, wrap-height params are replaced by applyAnchorStyle and
        // applySize.
        maskView.setLayoutParams(layoutParams);
        highlightView.addView(maskView);

        contentView = new ContentView(context, false);
        maskView.addView(contentView);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        contentParams.gravity = Gravity.CENTER;
        contentView.setLayoutParams(contentParams);

        audioIcon = AudioIconView.createSmall(context);
        // Added after the mask, so it is drawn above it.
        highlightView.addView(audioIcon);
    }

    @Override
    public void show() {
        super.show();
        // The container's progress is set to the maximum elevation only when attached.
        if (!attached) return;
        ViewContainer helper = this.helper;
        if (helper != null) {
            helper.setProgress(getMaxElevation());
        }
    }

    @Override
    public void onOutsideClick() {
        // Outside taps do nothing unless the step allows outside dismissal.
        if (!model.isOutsideDismissEnabled()) {
            return;
        }
        // Marked as dismissed before the fade, while "outsideAnchorClick" is sent only after the
        // fade ends.
        setDismissed(true);
        setAnimatorListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                AssistEventListener eventListener = AnchoredTooltip.this.eventListener;
                if (eventListener != null) {
                    eventListener.sendEvent("outsideAnchorClick");
                }
            }
        });
    }

    @Override
    public boolean isWrapTooltip() {
        ExtraProps extraProps = getSettings();
        if (extraProps == null) return false;
        // True only when "tooltipType" is exactly "WRAP"; a missing value gives false.
        return "WRAP".equals(extraProps.getString("tooltipType"));
    }

    @Override
    public void onAnchorClick() {
        // Unlike an outside tap, "anchorClick" is sent at once with no fade-out.
        setDismissed(true);
        AssistEventListener eventListener = this.eventListener;
        if (eventListener != null) {
            eventListener.sendEvent("anchorClick");
        }
    }

    @Override
    protected void positionView(Rect insetRect) {
        // Only the icon is placed here, and only with queued bounds; the mask is placed by
        // layoutContentView.
        if (insetRect == null) return;
        if (!hasQueuedBounds()) return;
        layoutAnchorView(insetRect);
    }

    @Override
    public void applySize(int width, int height) {
        // Clamped before use, so the content, the mask params and bounds all share the capped
        // width.
        width = clampWidth(width);

        contentView.setSize(width, height);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) maskView.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        maskView.setLayoutParams(params);
        bounds = new Rect(0, 0, width, height);

        // Passes null bounds, so the layout uses the bounds field set just above. With no target
        // yet stored, layoutAnchor returns at once.
        layoutAnchor(null, targetRect, tooltipText);
    }

    @Override
    public void showAnimated(final AnimationEndListener listener) {
        ObjectAnimator highlightAnim = null;
        if (hasHighlight()) {
            // The highlight starts fully transparent and fades to its background alpha. Without a
            // highlight, this animator is left out of the set.
            highlightView.setAlpha(0);
            final float bgAlpha = highlightView.getBgAlpha();
            highlightAnim =
                    AnimHelper.alphaAnimator(
                            highlightView,
                            0f,
                            bgAlpha,
                            120,
                            new LinearInterpolator(),
                            0,
                            new AnimationEndListener() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    highlightView.setAlpha(bgAlpha);
                                }
                            });
        }

        // The mask fades in after the highlight begins and becomes visible only when its animation
        // starts.
        maskView.setAlpha(0);
        ObjectAnimator maskContentAnim =
                AnimHelper.alphaAnimator(
                        maskView,
                        0f,
                        1f,
                        40,
                        null,
                        80,
                        new AnimationEndListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                maskView.setAlpha(1);
                            }

                            @Override
                            public void onAnimationStart(Animator animation) {
                                maskView.setVisibility(View.VISIBLE);
                            }
                        });

        // Position 4 starts 20dp higher and other positions start 20dp lower; both slide to 0.
        float bottomOffset =
                DisplayUtils.dpToPx(getContext(), 20f)
                        * (4 == tooltipPosition ? -1 : 1);
        ObjectAnimator maskSlideAnim =
                AnimHelper.translationYAnimator(
                        maskView,
                        160,
                        null,
                        0,
                        null,
                        bottomOffset,
                        0f);

        // Without queued bounds, the icon stays hidden from setup even though its alpha is
        // animated.
        if (hasQueuedBounds()) {
            resetAnchorState();
        }

        audioIcon.setAlpha(0);
        // The icon fades in last, after the mask has appeared.
        ObjectAnimator anchorAnimator =
                AnimHelper.alphaAnimator(
                        audioIcon,
                        0f,
                        1f,
                        80,
                        null,
                        240,
                        new AnimationEndListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                audioIcon.setAlpha(1);
                            }
                        });

        AnimHelper.playTogether(
                360,
                highlightAnim != null
                        ? new Animator[]{highlightAnim, maskContentAnim, maskSlideAnim, anchorAnimator}
                        : new Animator[]{maskContentAnim, maskSlideAnim, anchorAnimator},
                null,
                listener);
    }

    @Override
    public View getContentView() {
        // The highlight view is the root of the whole tree.
        return highlightView;
    }

    @Override
    public void bindModel(Step model) {
        super.bindModel(model);
        // The highlight area can be clicked when either this assist's enabled flag or the step's
        // own flag is set.
        highlightView.setHighlightAreaClickable(enabled || model.highlightAreaClickable);
    }

    @Override
    public void applyStyle(DismissOptions captionStyle) {
        // A null style leaves the outside-dismiss setting unchanged.
        if (captionStyle == null) return;
        highlightView.setDismissOnOutsideClick(captionStyle.dismissOnOutsideClick);
    }

    @Override
    public void setBoundsState(Tooltip tooltip) {
        super.setBoundsState(tooltip);
        // Applies the tooltip's icon color, background and size to the audio icon.
        audioIcon.setIconStyle(tooltip.iconColor, tooltip.iconBackgroundColor, tooltip.iconSize);
    }

    @Override
    public void applyAnchorStyle(ShapeStyle anchorStyle) {
        if (anchorStyle == null) return;
        super.applyAnchorStyle(anchorStyle);

        // maxWidth is used as a ratio. On tablets it scales 450dp; on phones it scales the anchor
        // size, with 48dp removed at exactly 1. For example, 1080 × 0.8 = 864.
        if (anchorStyle.maxWidth > 0) {
            // Without anchor bounds, the phone width works out to 0.
            int availableWidth = anchorRect == null ? 0 : getAnchorSize();
            int desiredWidth;
            if (DisplayUtils.isTablet(getContext())) {
                desiredWidth = (int) (anchorStyle.maxWidth * DisplayUtils.dpToPxInt(getContext(), 450f));
            } else {
                desiredWidth = (int) (availableWidth * anchorStyle.maxWidth);
                if (anchorStyle.maxWidth == 1f) {
                    desiredWidth -= DisplayUtils.dpToPxInt(getContext(), 48f);
                }
            }

            // These params were set in createViews, so they are not null here.
            ViewGroup.LayoutParams contentParams = maskView.getLayoutParams();
            contentParams.width = desiredWidth;
            maskView.setLayoutParams(contentParams);
        }

        if (hasHighlight()) {
            highlightView.prepareBackground();
            AssistViews.applyBackgroundColor(highlightView, anchorStyle.backgroundColor);
        } else {
            // Without a highlight, the background is made transparent instead of receiving the
            // style's color.
            highlightView.setBgColor(Color.TRANSPARENT);
        }

        float cornerRadius = resolveHeightPx(anchorStyle, 8);
        maskView.setCornerRadius(cornerRadius);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
        // borderColor must hold a valid color.
        maskView.setBorder(anchorStyle.borderWidth, Color.parseColor(anchorStyle.borderColor));
        float elevation = resolveWidthPx(anchorStyle, 8);
        maskView.setElevation(elevation);
    }
}
