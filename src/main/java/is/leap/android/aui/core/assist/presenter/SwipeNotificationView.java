/*
 * Presents a notification card inside a draggable layout pinned to the top or bottom of its
 * parent, with a small audio icon beside it, which the user can swipe away. initView inflates the
 * draggable layout and registers this object as its completion and swipe listener. It then adds
 * the card container and the icon to an inner parent layout and attaches everything hidden.
 * setPosition stores the pinned side, which applyLayout, applyContentMargin and animateIn read to
 * choose gravity, swipe direction, icon placement and slide direction. Both a swipe dismissal and
 * the fade-out end by sending "NOTIFICATION" to the host.
 */
package is.leap.android.aui.core.assist.presenter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import app.assist.config.DismissOptions;
import app.assist.config.ShapeStyle;
import app.assist.config.Tooltip;
import app.ui.tracking.StringUtils;
import is.leap.android.aui.R;
import is.leap.android.aui.ViewFactory;
import is.leap.android.aui.ui.AudioIconView;
import is.leap.android.aui.layer.view.listener.AnimationEndListener;
import is.leap.android.aui.widget.custom.ContentView;
import is.leap.android.aui.widget.content.shape.RoundedContainer;
import is.leap.android.aui.util.AnimHelper;
import is.leap.android.aui.util.DisplayUtils;
import is.leap.android.aui.ui.assist.view.DraggableLayout;

public class SwipeNotificationView extends SameWindowBaseAssist implements DraggableLayout.CompletionListener, DraggableLayout.SwipeActionListener {

    private DraggableLayout draggableLayout;
    private RoundedContainer container;
    private AudioIconView notificationContent;
    private FrameLayout parentLayout;
    /**
     * A single 16dp value serves as the swipe insets, the layout padding on every side and the
     * slide distance in animateIn.
     */
    private final int padding = DisplayUtils.dpToPx(getContext(), 16.0F);
    /**
     * Null until setPosition runs. setPosition, applyContentMargin and animateIn treat any value
     * other than "top" as the bottom, while createSwipeParams sets no direction for null.
     */
    private String pinnedPosition;

    public SwipeNotificationView(Activity activity, View anchorView, String position) {
        super(activity, anchorView);
        initView(activity, position, false);
    }

    @Override
    public boolean isDraggable() {
        return true;
    }

    /**
     * The icon starts hidden. resetRects, called from applyContentMargin, shows it again only once
     * bounds are queued.
     */
    private void clearContent() {
        notificationContent.hide();
    }

    private DraggableLayout.SwipeParams createSwipeParams(String position) {
        // Both insets equal padding. "top" gives direction 0 and "bottom" gives 1. Null, blank or
        // other values leave whatever direction SwipeParams starts with.
        DraggableLayout.SwipeParams swipeParams = new DraggableLayout.SwipeParams();
        swipeParams.verticalInset = padding;
        swipeParams.horizontalInset = padding;
        if (StringUtils.isNotBlank(position)) {
            switch (position) {
                case "top":
                    swipeParams.direction = 0;
                    break;
                case "bottom":
                    swipeParams.direction = 1;
                    break;
            }
        }
        return swipeParams;
    }

    private void applyContentMargin(int height) {
        // With no queued bounds the icon is neither shown nor placed.
        if (!hasQueuedBounds()) return;
        resetRects();
        FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) notificationContent.getLayoutParams();
        // The horizontal side comes from hasPendingFlag and the vertical side from pinnedPosition.
        // The margin clears the card plus 12dp: a height of 100 px at density 2 gives 24 px of
        // spacing and a 124 px margin.
        contentParams.gravity = hasPendingFlag() ? Gravity.START : Gravity.END;
        int contentSpacing = DisplayUtils.dpToPx(getContext(), 12.0F);
        if ("top".equals(pinnedPosition)) {
            contentParams.gravity |= Gravity.TOP;
            contentParams.topMargin = height + contentSpacing;
            notificationContent.setLayoutParams(contentParams);
        } else {
            contentParams.gravity |= Gravity.BOTTOM;
            contentParams.bottomMargin = height + contentSpacing;
            notificationContent.setLayoutParams(contentParams);
        }
    }

    private void resetRects() {
        notificationContent.show();
    }

    @Override
    void setPosition(String position) {
        pinnedPosition = position;
        // A null position pins the card to the top. Any other value than "top" pins it to the
        // bottom.
        if (position == null) {
            pinnedPosition = "top";
        }
        FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) container.getLayoutParams();
        FrameLayout.LayoutParams viewParams = (FrameLayout.LayoutParams) draggableLayout.getLayoutParams();
        // The container and the draggable layout get the same gravity, so the card stays on the
        // same side as its wrapper.
        if ("top".equals(pinnedPosition)) {
            containerParams.gravity = Gravity.TOP;
            viewParams.gravity = Gravity.TOP;
        } else {
            containerParams.gravity = Gravity.BOTTOM;
            viewParams.gravity = Gravity.BOTTOM;
        }
        container.setLayoutParams(containerParams);
        draggableLayout.setLayoutParams(viewParams);
    }

    @Override
    public void applyContentStyle(Tooltip contentStyle) {
        super.applyContentStyle(contentStyle);
        // The background color, HTML URL and content URLs from the style are loaded into the icon
        // view.
        notificationContent.loadContent(contentStyle.bgColor, contentStyle.htmlUrl, contentStyle.contentUrls);
    }

    @Override
    public void applyTransition(DismissOptions transition) {
    }

    @Override
    public void applyStyle(ShapeStyle shapeStyle) {
        // Returns before super.applyStyle, so a null style never reaches the base class.
        if (shapeStyle == null) {
            return;
        }
        super.applyStyle(shapeStyle);
        // The elevation comes from resolveWidthPx and the corner radius from resolveHeightPx, each
        // with 8 as its second argument.
        float elevation = resolveWidthPx(shapeStyle, 8);
        container.setElevation(elevation);
        float cornerRadius = resolveHeightPx(shapeStyle, 8);
        container.setCornerRadius(cornerRadius);
    }

    /**
     * Order matters: parentLayout must be found before createViews adds children to it. The icon
     * stays hidden until bounds are queued. The view is made invisible before attachView so it is
     * attached hidden. position only labels the view; pinnedPosition stays null until setPosition.
     */
    public void initView(Activity activity, String position, boolean isScaleset) {
        draggableLayout = (DraggableLayout) ViewFactory.getInstance().createView(R.layout.aui_w_notification_swipe);
        draggableLayout.setCompletionListener(this);
        draggableLayout.setSwipeActionListener(this);
        DisplayUtils.applyLabel(draggableLayout, position);

        parentLayout = draggableLayout.findViewById(R.id.notification_parent);
        createViews(getContext(), false);
        clearContent();
        updateContainer();
        setVisible(false);
        attachView();
    }

    public void createViews(Context context, boolean scaleset) {
        container = new RoundedContainer(context);
        // The container is added before the icon, so FrameLayout draws the icon above the card
        // where they overlap.
        parentLayout.addView(container);
        // This ContentView goes to the base class through setContentView and is not added to
        // parentLayout.
        setContentView(new ContentView(context, false));
        notificationContent = AudioIconView.createSmall(context);
        parentLayout.addView(notificationContent);
    }

    @Override
    public void show() {
        super.show();
        // super.show may leave visible false. In that case the draggable layout's visibility is
        // left unchanged.
        if (!visible) return;
        draggableLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The container gets the fixed height and the draggable layout wraps it. Swipe params are
     * rebuilt from pinnedPosition on every layout, so a position change takes effect here.
     */
    @Override
    void applyLayout(int width, int height) {
        FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) container.getLayoutParams();
        containerParams.height = height;
        FrameLayout.LayoutParams draggableParams = (FrameLayout.LayoutParams) draggableLayout.getLayoutParams();
        draggableParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        container.setLayoutParams(containerParams);
        draggableLayout.setLayoutParams(draggableParams);

        DraggableLayout.SwipeParams swipeParams = createSwipeParams(pinnedPosition);
        draggableLayout.setParams(swipeParams);
        draggableLayout.setPadding(padding, padding, padding, padding);
        applyContentMargin(height);
    }

    @Override
    public View getContentView() {
        return draggableLayout;
    }

    @Override
    public void animateIn(AnimationEndListener listener) {
        // Hidden first so the card is not seen at its final place before the slide moves it.
        draggableLayout.setVisibility(View.INVISIBLE);
        LinearInterpolator interpolator = new LinearInterpolator();
        // On top the card starts padding pixels above its place and slides down. In every other
        // case it starts below and slides up.
        int translation = "top".equals(pinnedPosition) ? -padding : padding;
        ObjectAnimator slideIn = AnimHelper.createTranslateAnimator(draggableLayout, 200, interpolator, 0,
                new AnimationEndListener() {
                    // Hidden until the slide starts, then seen for the whole slide.
                    @Override
                    public void onAnimationStart(Animator animation) {
                        draggableLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // listener is told only when no bounds are queued at the time the slide
                        // ends.
                        if (!hasQueuedBounds()) {
                            if (listener != null) {
                                listener.onAnimationEnd(animation);
                            }
                        }
                    }
                }, translation, 0);
        // Without queued bounds there is no icon to fade, so only the slide runs.
        if (!hasQueuedBounds()) {
            slideIn.start();
            return;
        }
        ObjectAnimator contentFadeIn = AnimHelper.createAlphaAnimator(notificationContent, 0f, 1f, 40, interpolator, 0,
                new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        resetRects();
                    }
                });
        AnimatorSet set = new AnimatorSet();
        // With queued bounds the icon fades in first and the card slides after it. The fade's end
        // calls resetRects, which shows the icon.
        set.play(slideIn).after(contentFadeIn);
        set.start();
    }


    @Override
    public void animateOut(AnimationEndListener listener) {
        // Fades the whole draggable layout from full to zero alpha, card and icon together.
        AnimHelper.createAlphaAnimator(draggableLayout, 1.0f, 0.0f, 0, null, 0, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The host hears "NOTIFICATION" before listener is called.
                if (host != null) {
                    host.onMessage("NOTIFICATION");
                }
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        }).start();
    }

    @Override
    public void hide() {
        super.hide();
        // After the base hide, GONE makes the draggable layout take no space in its parent.
        draggableLayout.setVisibility(View.GONE);
    }

    @Override
    public void onSwipeProgress(int translation) {
        // Each swipe offset reported by the layout is passed straight back to it to move the card.
        draggableLayout.applySwipeOffset(translation);
    }

    @Override
    public void onSwipeDismissed() {
        // The card is hidden before the event and the host message go out. The host gets the same
        // "NOTIFICATION" message as after animateOut, so it sees both ways of leaving alike.
        hide();
        if (eventListener != null) {
            eventListener.sendEvent("swipeToDismiss");
        }
        if (host != null) {
            host.onMessage("NOTIFICATION");
        }
    }
}
