/*
 * Shows a small popup container that scales in and out over a chosen point of a target rectangle.
 * The constructor builds a rounded container with a centered content view inside, attaches it
 * hidden and gives it a base style. applyLayout records the width and height that setRects later
 * uses to center the container on a corner, an edge midpoint or the center of the target, as
 * picked by the position string. animateIn and animateOut scale the container between zero and
 * full size, then pass the end event to the caller's listener.
 */
package is.leap.android.aui.core.assist.presenter;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import app.assist.config.DismissOptions;
import app.assist.config.ShapeStyle;
import app.ui.tracking.StringUtils;
import is.leap.android.aui.layer.view.listener.AnimationEndListener;
import is.leap.android.aui.widget.custom.ContentView;
import is.leap.android.aui.widget.content.shape.RoundedContainer;
import is.leap.android.aui.util.AnimHelper;
import is.leap.android.aui.util.DisplayUtils;

public class ScalePopupView extends SameWindowBaseAssist {

    /**
     * Last size given to applyLayout; setRects reads it both to size the container and to center
     * it on the chosen point. styleContainer also writes height.
     */
    private int width;
    private int height;
    private ContentView contentView;
    private RoundedContainer container;

    public ScalePopupView(Activity activity, View anchorView, String position) {
        super(activity, anchorView);
        initView(activity, position, false);
    }

    /**
     * Sets full opacity and a fixed background color. The 16dp height stored here lasts only until
     * applyLayout replaces it.
     */
    private void styleContainer() {
        container.setAlpha(1f);
        container.setBackgroundColor(Color.parseColor("#109A0D"));
        height = DisplayUtils.dpToPx(getContext(), 16.0F);
    }

    /**
     * Makes both views visible before each scale animation, whatever visibility they had before.
     */
    private void resetRects() {
        container.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void applyStyle(ShapeStyle arrowStyle) {
        // super runs before the null check, so the base class sees the style even when it is null.
        super.applyStyle(arrowStyle);
        if (arrowStyle == null) {
            return;
        }
        // Color.parseColor throws IllegalArgumentException for a stroke color it can't parse,
        // which stops the rest of this method.
        container.setStroke(arrowStyle.strokeWidth, Color.parseColor(arrowStyle.strokeColor));
        // The corner radius comes from resolveHeightPx and the elevation from resolveWidthPx, with
        // 4 and 0 passed as their second arguments.
        float cornerRadius = resolveHeightPx(arrowStyle, 4);
        container.setCornerRadius(cornerRadius);
        float elevation = resolveWidthPx(arrowStyle, 0);
        // View.setElevation exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 21) {
            container.setElevation(elevation);
        }
    }

    @Override
    public void applyTransition(DismissOptions transition) {
    }

    @Override
    public void setRects(Rect bounds, Rect target, String position) {
        super.setRects(bounds, target, position);
        // When the base class leaves visible false, the container's size and margins are not
        // touched.
        if (!visible) {
            return;
        }
        FrameLayout.LayoutParams containerParameter = (FrameLayout.LayoutParams) container.getLayoutParams();
        containerParameter.width = width;
        containerParameter.height = height;
        // A null position falls back to bottom_center. A blank or unknown value skips every case,
        // so the margins keep the values from the last call.
        if (position == null) {
            position = "bottom_center";
        }
        if (StringUtils.isNotBlank(position)) {
            // Each case puts the container's center on a point of target by subtracting half the
            // size from that point. For bottom_center with target centerX 200, bottom 500 and a 40
            // by 16 container, leftMargin is 180 and topMargin is 492. Plain left and right use
            // the top corners.
            switch (position) {
                case "top":
                case "top_center":
                    containerParameter.leftMargin = target.centerX() - width / 2;
                    containerParameter.topMargin = target.top - height / 2;
                    break;
                case "bottom":
                case "bottom_center":
                    containerParameter.leftMargin = target.centerX() - width / 2;
                    containerParameter.topMargin = target.bottom - height / 2;
                    break;
                case "left":
                case "top_left":
                    containerParameter.leftMargin = target.left - width / 2;
                    containerParameter.topMargin = target.top - height / 2;
                    break;
                case "bottom_left":
                    containerParameter.leftMargin = target.left - width / 2;
                    containerParameter.topMargin = target.bottom - height / 2;
                    break;
                case "right":
                case "top_right":
                    containerParameter.leftMargin = target.right - width / 2;
                    containerParameter.topMargin = target.top - height / 2;
                    break;
                case "center":
                    containerParameter.leftMargin = target.centerX() - width / 2;
                    containerParameter.topMargin = target.centerY() - height / 2;
                    break;
                case "right_center":
                    containerParameter.leftMargin = target.right - width / 2;
                    containerParameter.topMargin = target.centerY() - height / 2;
                    break;
                case "left_center":
                    containerParameter.leftMargin = target.left - width / 2;
                    containerParameter.topMargin = target.centerY() - height / 2;
                    break;
                case "bottom_right":
                    containerParameter.leftMargin = target.right - width / 2;
                    containerParameter.topMargin = target.bottom - height / 2;
                    break;
            }
        }
        // Setting the params again makes the new size and margins take effect.
        container.setLayoutParams(containerParameter);
    }

    @Override
    public void animateIn(AnimationEndListener listener) {
        resetRects();
        // Scale is set to zero before the animator starts so the container does not show at full
        // size before the first frame.
        container.setScaleX(0f);
        container.setScaleY(0f);
        AnimHelper.createScaleAnimator(container, 0f, 1f, 0f, 1f, 40,
                null, 0, new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Pins the final scale at exactly full size, then tells the caller if a
                        // listener was given.
                        container.setScaleX(1f);
                        container.setScaleY(1f);
                        if (listener != null) {
                            listener.onAnimationEnd(animator);
                        }
                    }
                }).start();
    }

    public void initView(Activity activity, String position, boolean isScaleset) {
        // The views must exist before the label, content view and container updates use them.
        // setVisible(false) comes before attachView so the popup is attached hidden.
        createViews(getContext(), false);
        DisplayUtils.applyLabel(container, position);
        setContentView(contentView);
        updateContainer();
        setVisible(false);
        attachView();
        styleContainer();
    }

    public void createViews(Context context, boolean scaleset) {
        container = new RoundedContainer(context);
        contentView = new ContentView(context, scaleset);
        container.addView(contentView);
        // Reading the params back relies on addView having given contentView
        // FrameLayout.LayoutParams from the container. Centering keeps the content in the middle
        // when its size differs from the container's.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        params.gravity = Gravity.CENTER;
        contentView.setLayoutParams(params);
    }

    @Override
    void applyLayout(int width, int height) {
        this.width = width;
        this.height = height;
        contentView.setSize(width, height);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        // When the container has no params yet, new ones are made with the same size instead of
        // being edited.
        if (params == null) {
            params = new FrameLayout.LayoutParams(this.width, this.height);
        } else {
            params.width = this.width;
            params.height = this.height;
        }
        container.setLayoutParams(params);
    }

    @Override
    public View getContentView() {
        // The rounded container, not the inner content view, is what the base class gets as this
        // assist's view.
        return container;
    }

    @Override
    public void animateOut(AnimationEndListener listener) {
        resetRects();
        // Mirrors animateIn. The scale ends pinned at zero, so the container stays unseen even
        // though its visibility is still VISIBLE.
        container.setScaleX(1f);
        container.setScaleY(1f);
        AnimHelper.createScaleAnimator(container, 1f, 0f, 1f, 0f, 40,
                null, 0, new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        container.setScaleX(0f);
                        container.setScaleY(0f);
                        if (listener != null) {
                            listener.onAnimationEnd(animator);
                        }
                    }
                }).start();
    }
}
