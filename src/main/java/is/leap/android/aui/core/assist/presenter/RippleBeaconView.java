/*
 * Draws a two-ring ripple beacon at an alignment point on an anchor rectangle, inside a container
 * sized to cover both. The constructor's init builds the container and the ripple view, attaches
 * them hidden and sets defaults. The base class's bindModel then calls applyAnchorStyle to set
 * colour and size from the step, and layoutAnchor reads the resulting rippleSize. show and hide
 * toggle the container and start or stop the ripple, and onReady sends an anchorClick event while
 * enabled.
 */
package is.leap.android.aui.core.assist.presenter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import app.assist.config.DismissOptions;
import app.assist.config.ExtraProps;
import app.assist.config.ShapeStyle;
import is.leap.android.aui.widget.custom.AnchorFrameLayout;
import is.leap.android.aui.components.web.ReadyListener;
import is.leap.android.aui.util.DisplayUtils;
import is.leap.android.aui.ui.assist.view.RippleView;

import java.util.ArrayList;

public class RippleBeaconView extends AnchorPopup implements ReadyListener {

    /**
     * Ripple diameter in pixels; 18 converted by default, replaced by beaconRippleSize when the
     * step carries extra props.
     */
    private int rippleSize;

    private AnchorFrameLayout rippleContainer;
    private RippleView rippleView;

    public RippleBeaconView(Activity activity, View parentView, String label) {
        super(activity, parentView);
        init(activity, label, false);
    }

    /**
     * Needs rippleView to exist, so init calls it only after creating the views.
     */
    private void resetRippleDefaults(){
        setRippleColor("#FF0000");
        rippleView.setAlpha(1f);
        rippleSize = DisplayUtils.toPx(getContext(), 18f);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for strings it cannot parse; both ripples
     * get the same colour.
     */
    private void setRippleColor(String color) {
        ArrayList<Integer> rippleColors = new ArrayList<>();
        int colorValue = Color.parseColor(color);
        rippleColors.add(colorValue);
        rippleColors.add(colorValue);
        rippleView.setRippleCount(2);
        rippleView.setRippleColors(rippleColors);
    }

    @Override
    public void layoutAnchor(Rect targetBounds, Rect boundsRect, String align) {
        int x, y;
        // Integer division, so an odd size is truncated, e.g. 41 gives 20.
        int halfSize = rippleSize / 2;
        FrameLayout.LayoutParams rippleParams = (FrameLayout.LayoutParams) rippleView.getLayoutParams();
        if (rippleParams == null) {
            rippleParams = new FrameLayout.LayoutParams(rippleSize, rippleSize);
        } else {
            rippleParams.width = rippleSize;
            rippleParams.height = rippleSize;
        }
        // x and y only size the container below; gravity places the ripple inside it at the
        // matching edge. Example: rippleSize 40, boundsRect (100,200,300,260) and bottom give x
        // 180 and y 240, so the container spans (100,200) to (300,280) and bottom-centre gravity
        // puts the ripple at the midpoint of the bottom edge. Unknown alignments use 0,0 with
        // centre gravity.
        int gravity = Gravity.CENTER;
        switch (align) {
            case "bottom":
            case "bottom_center":
                y = boundsRect.bottom - halfSize;
                x = boundsRect.centerX() - halfSize;
                gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                break;
            case "bottom_left":
                y = boundsRect.top + boundsRect.height() - halfSize;
                x = boundsRect.left - halfSize;
                gravity = Gravity.START | Gravity.BOTTOM;
                break;
            case "top":
            case "top_center":
                y = boundsRect.top - halfSize;
                x = boundsRect.centerX() - halfSize;
                gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                break;
            case "top_left":
            case "left":
                y = boundsRect.top - halfSize;
                x = boundsRect.left - halfSize;
                gravity = Gravity.START | Gravity.TOP;
                break;
            case "right":
            case "top_right":
                y = boundsRect.top - halfSize;
                x = boundsRect.left + boundsRect.width() - halfSize;
                gravity = Gravity.END | Gravity.TOP;
                break;
            case "left_center":
                y = boundsRect.centerY() - halfSize;
                x = boundsRect.left - halfSize;
                gravity = Gravity.CENTER_VERTICAL | Gravity.START;
                break;
            case "right_center":
                y = boundsRect.centerY() - halfSize;
                x = boundsRect.left + boundsRect.width() - halfSize;
                gravity = Gravity.CENTER_VERTICAL | Gravity.END;
                break;
            case "bottom_right":
                y = boundsRect.bottom - halfSize;
                x = boundsRect.left + boundsRect.width() - halfSize;
                gravity = Gravity.END | Gravity.BOTTOM;
                break;
            case "center":
                y = boundsRect.centerY() - halfSize;
                x = boundsRect.centerX() - halfSize;
                break;
            default:
                y = 0;
                x = 0;
        }

        rippleParams.gravity = gravity;
        rippleView.setLayoutParams(rippleParams);

        // Container covers both the anchor bounds and the ripple
        Rect rect = new Rect();
        rect.left = Math.min(x, boundsRect.left);
        rect.top = Math.min(y, boundsRect.top);
        rect.right = Math.max(x + rippleSize, boundsRect.right);
        rect.bottom = Math.max(y + rippleSize, boundsRect.bottom);

        FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) rippleContainer.getLayoutParams();
        if (containerParams == null) {
            containerParams = new FrameLayout.LayoutParams(rect.width(), rect.height());
        } else {
            containerParams.width = rect.width();
            containerParams.height = rect.height();
        }

        // Top and left margins put the container at the union rectangle's origin; that rectangle,
        // converted by computeChildRect against the parent view, becomes the container's anchor
        // bounds.
        containerParams.topMargin = rect.top;
        containerParams.leftMargin = rect.left;
        rippleContainer.setLayoutParams(containerParams);
        Rect targetRect = computeChildRect(rect, getParentView());
        rippleContainer.setAnchorBounds(targetRect);
    }

    @Override
    public void hide() {
        // The ripple is stopped along with hiding the container, so no animation keeps running
        // while it is gone.
        super.hide();
        rippleContainer.setVisibility(View.GONE);
        rippleView.stopRipple();
    }

    @Override
    public void show() {
        super.show();
        rippleContainer.setVisibility(View.VISIBLE);
        // startRipple is posted, so it runs from the view's message queue after the visibility
        // change rather than inside show.
        rippleView.post(new Runnable() {
            @Override
            public void run() {
                rippleView.startRipple();
            }
        });
    }

    @Override
    public View getContentView() {
        return this.rippleContainer;
    }

    @Override
    public void onReady() {
        // Ignored while disabled; otherwise anchorClick is reported only if an event listener has
        // been set.
        if (!enabled) return;
        if (eventListener != null) {
            eventListener.sendEvent("anchorClick");
        }
    }
    /**
     * The settings argument carries the constructor's label text and is applied to the ripple view
     * last; the views are created and attached hidden before resetRippleDefaults, which needs
     * rippleView.
     */
    public void init(Activity context, String settings, boolean isRTL) {
        rippleContainer = new AnchorFrameLayout(getContext());
        rippleView = new RippleView(getContext());
        rippleContainer.addView(rippleView);
        rippleContainer.setOnAnchorClickListener(this);
        setVisible(false);
        attachView();
        resetRippleDefaults();
        DisplayUtils.applyLabel(rippleView, settings);
    }
    @Override
    public void applyStyle(DismissOptions options) {}
    @Override
    public void applyAnchorStyle(ShapeStyle settings) {
        // A null style leaves colour and size unchanged. A non-positive beaconRippleSize falls
        // back to 18 before conversion, and with no extra props the earlier rippleSize is kept;
        // the width and fixed timing values then go to the ripple view.
        if(settings == null) return;
        setRippleColor(settings.bgColor);
        ExtraProps viewSettings = getSettings();
        if(viewSettings != null){
            int size = viewSettings.getInt("beaconRippleSize");
            if(size <= 0) size = 18;
            rippleSize = DisplayUtils.toPx(getContext(), size);
        }
        rippleView.setWidth(rippleSize);
        rippleView.setAnimationTime(2500);
        rippleView.setDelayTime(350);
    }
}
