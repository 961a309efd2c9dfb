/*
 * Shows web content as a draggable pill docked at a left or right screen edge, inside the same
 * window as the host view. The constructor builds a DraggableLayout holding a RoundedContainer,
 * which holds a ContentView, and then attaches it through the base class. setPosition picks the
 * docked side and the drag side. setSize clamps the width, places the layout by margins and rounds
 * the free side. showAnimated and hide slide the layout in or out from that side, while swipe and
 * drag callbacks from the layout go to the event listener or back into the layout.
 */
package is.leap.android.aui.core.assist.presenter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import is.leap.android.aui.ViewFactory;
import is.leap.android.aui.ViewIds;
import is.leap.android.aui.device.DeviceInfo;
import is.leap.android.aui.layer.view.listener.AnimationEndListener;
import is.leap.android.aui.widget.custom.ContentView;
import is.leap.android.aui.core.web.shape.RoundedContainer;
import is.leap.android.aui.util.AnimHelper;
import is.leap.android.aui.util.DisplayUtils;
import is.leap.android.aui.ui.assist.view.DraggableLayout;
import app.assist.config.DismissOptions;
import app.assist.config.ShapeStyle;
import app.ui.tracking.StringUtils;

public class DraggableSameWindowAssist extends SameWindowBaseAssist implements DraggableLayout.SwipeActionListener, DraggableLayout.CompletionListener {
    private ContentView webView;
    private RoundedContainer roundedView;
    private DraggableLayout draggableLayout;
    /**
     * Docking position set by setPosition and null until then; it is separate from the base
     * class's own position field.
     */
    private String position;
    /**
     * Computed once when the class loads, from DeviceInfo.screenWidth at that moment; on a 1080 px
     * screen it is 864, and setSize clamps any wider request to that.
     */
    private final static double maxWidth = 0.8 * DeviceInfo.screenWidth;
    /**
     * Clamped width and height as last given to setSize; resetRects and animateEntrance read
     * width, so setSize should run before the pill is shown.
     */
    private int width, height;
    public DraggableSameWindowAssist(Activity activity, View view, String position) {
        super(activity, view);
        // init uses this position only for the view label; the docking side comes later from
        // setPosition.
        init(activity, position, false);
    }

    @Override
    public View getContentView() {
        return draggableLayout;
    }

    private void showControls() {
        roundedView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);
    }

    private void animateDraggable(int duration, int xValue, int yValue, AnimationEndListener listener) {
        LinearInterpolator interpolator = new LinearInterpolator();
        // Both values go to AnimHelper.animateTranslation together with a linear interpolator, and
        // the listener is notified through that helper.
        AnimHelper.animateTranslation(draggableLayout, xValue, yValue, duration, interpolator, listener);
    }

    private void applyCornerRadius(int radius, String position) {
        // Rounds every corner to radius and then turns off the two corners on the docked side, so
        // the edge against the screen stays square; setSize passes half the height, so a 120 px
        // tall pill gets radius 60.
        roundedView.setCornerRadius(radius);
        if (isLeftSide(position)) {
            roundedView.setEnableTopLeftCorner(false);
            roundedView.setEnableBottomLeftCorner(false);
        } else {
            roundedView.setEnableTopRightCorner(false);
            roundedView.setEnableBottomRightCorner(false);
        }
    }

    private void animateEntrance(boolean isEntering, AnimationEndListener listener) {
        showControls();
        // Entering takes 200 ms and leaving takes 150 ms. The side is the docked position's, and
        // the listener hears the end of the slide.
        int duration = isEntering ? 200 : 150;
        // isLeftSide switches on the string, so position must already be set by setPosition. For a
        // right-docked pill 400 px wide on a 1080 px screen, entering passes 1080 and 688 and
        // leaving passes 0 and 400.
        boolean isLeftSide = isLeftSide(position);
        if (isLeftSide) {
            if (isEntering) {
                animateDraggable(duration, -width, 8, listener);
            } else {
                animateDraggable(duration, 0 , -width, listener);
            }
        } else {
            if (isEntering) {
                animateDraggable(duration, DeviceInfo.screenWidth, DeviceInfo.screenWidth-width+8, listener);
            } else {
                animateDraggable(duration, 0, width, listener);
            }
        }
    }

    private DraggableLayout.DragParams createDragParams(String position) {
        DraggableLayout.DragParams params = new DraggableLayout.DragParams();
        // Left positions get side 2 and every other value gets 3; the layout receives these
        // through setParams.
        boolean isLeftSide = isLeftSide(position);
        if (isLeftSide) {
            params.side = 2;
        } else {
            params.side = 3;
        }
        return params;
    }

    private boolean isLeftSide(String position) {
        boolean isLeftSide = false;
        // Only bottom_left, top_left and left count as left; top_right, right, bottom_right and
        // any unknown string fall to the right side.
        switch (position) {
            case "bottom_left":
            case "top_left":
            case "left":
                isLeftSide = true;
                break;
        }
        return isLeftSide;
    }

    private void resetRects() {
        // Places the layout by margins. Bottom and plain sides put its top at 80% of the screen
        // height and the top positions at 20%, while right sides set the left margin to
        // screenWidth minus width so the pill meets the right edge. On a 2000 px tall, 1080 px
        // wide screen with width 400, bottom_right gives top 1600 and left 680. An unknown or
        // empty position leaves the margins as they were.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) draggableLayout.getLayoutParams();
        if (StringUtils.isPresent(position)) {
            switch (position) {
                case "bottom_left":
                case "left":
                    params.topMargin = (int) (0.80*DeviceInfo.screenHeight);
                    params.leftMargin = 0;
                    break;
                case "top_left":
                    params.topMargin = (int) (0.20*DeviceInfo.screenHeight);
                    params.leftMargin = 0;
                    break;
                case "top_right":
                    params.topMargin = (int) (0.20*DeviceInfo.screenHeight);
                    params.leftMargin = (DeviceInfo.screenWidth-width);
                    break;
                case "right":
                case "bottom_right":
                    params.topMargin = (int) (0.80*DeviceInfo.screenHeight);
                    params.leftMargin = (DeviceInfo.screenWidth-width);
                    break;
            }
        }
        draggableLayout.setLayoutParams(params);
    }

    @Override
    void setPosition(String position) {
        this.position = position;
        // A null position falls back to bottom_right, so later switches on the field never see
        // null after this call.
        if (position == null) {
            this.position = "bottom_right";
        }
        DraggableLayout.DragParams params = createDragParams(this.position);
        draggableLayout.setParams(params);
    }

    // public methods
    // initializes the view and adds it to view hierarchy
    public void init(Activity activity, String position, boolean disablePointerEvents) {
        draggableLayout = (DraggableLayout) ViewFactory.getInstance().createView(ViewIds.DRAGGABLE_LAYOUT);
        draggableLayout.setCompletionListener(this);
        draggableLayout.setSwipeActionListener(this);
        // The web content sits in the rounded container, which the draggable layout holds.
        roundedView = new RoundedContainer(activity);
        webView = new ContentView(activity, false);
        roundedView.addView(webView);
        draggableLayout.addView(roundedView);
        // The label comes from the constructor's position, not from the field that setPosition
        // sets later.
        DisplayUtils.applyLabel(roundedView, position);
        setContent(webView);
        // updateContainer finds the host FrameLayout before setVisibleAnimated runs; attachView
        // then looks it up again and adds the layout to it.
        updateContainer();
        setVisibleAnimated(false);
        attachView();
    }

    @Override
    public void hide(AnimationEndListener listener) {
        animateEntrance(false, listener);
    }

    @Override
    public void onTap(DismissOptions options) {
    }

    @Override
    public void onSwipeDismiss() {
        // Nothing is sent when no event listener is set.
        if (eventListener != null) {
            eventListener.sendEvent("swipeToDismiss");
        }
    }

    @Override
    public void onDragEvent(int event) {
        // Drag events from the listener interface go straight back into the same layout.
        draggableLayout.dispatchDrag(event);
    }

    @Override
    void setSize(int width, int height) {
        // Clamping happens before resetRects, which reads this.width for the right-side margins.
        if (width <= maxWidth) this.width = width;
        else this.width = (int) maxWidth;
        resetRects();
        this.height = height;
        webView.setSize(this.width, this.height);
        // Needs position set; a later applyStyle call replaces this half-height radius.
        applyCornerRadius(this.height/2, position);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) draggableLayout.getLayoutParams();
        // When the layout has no params yet, fresh FrameLayout params are made with the clamped
        // size.
        if (params == null) {
            params = new FrameLayout.LayoutParams(this.width, this.height);
        } else {
            params.width = this.width;
            params.height = this.height;
        }
        draggableLayout.setLayoutParams(params);
    }

    // public methods
    @Override
    public void showAnimated(AnimationEndListener listener) {
        animateEntrance(true, listener);
    }

    @Override
    public boolean isDraggable() {
        return true;
    }

    @Override
    public void applyStyle(ShapeStyle style) {
        // The superclass gets the style before the null check, so it sees null styles too.
        super.applyStyle(style);
        if (style == null) return;
        // Color.parseColor throws IllegalArgumentException when strokeColor is not a colour string
        // it recognises.
        int strokeColor = Color.parseColor(style.strokeColor);
        roundedView.setStroke(style.strokeWidth, strokeColor);
        // Whichever of this call and setSize runs last decides the corner radius; elevation comes
        // from resolveWidthPx.
        float radius = resolveHeightPx(style, 8);
        roundedView.setCornerRadius(radius);
        float elevation = resolveWidthPx(style, 0);
        roundedView.setElevation(elevation);
    }
}
