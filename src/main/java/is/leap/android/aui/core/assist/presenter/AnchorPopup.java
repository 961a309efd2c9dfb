/*
 * Hosts a content view inside an anchor view, which it holds by weak reference, and shows and
 * hides that view with animations and host callbacks. The content view is added only when the
 * anchor is itself a FrameLayout. attachView moves the content view into that layout and raises
 * its elevation, and onAttached takes it out again and clears the saved rects. show makes the view
 * visible, applying refresh first when a pending rect exists. setVisible acts only on a view that
 * is already visible, and adjustRect asks scrollListener to scroll when a rect lies in the top or
 * bottom zone.
 */
package is.leap.android.aui.core.assist.presenter;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import app.assist.config.ShapeStyle;
import is.leap.android.aui.util.DisplayUtils;
import is.leap.android.aui.engine.assist.ViewBoundsHelper;
import is.leap.android.aui.layer.view.listener.AnimationEndListener;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class AnchorPopup extends BaseAssistView {
    /**
     * The weak reference does not keep the anchor view reachable, so getAnchorView can lose it
     * once the anchor is gone.
     */
    private final WeakReference<View> anchorRef;
    /**
     * Captured once at construction and later used for the bottom-zone test in adjustRect, so
     * later layout changes of the anchor are not reflected here.
     */
    private final Rect anchorBounds;

    private Rect savedRect;
    private Rect pendingRect;

    private FrameLayout container;

    AnchorPopup(final Activity host, final View anchor) {
        super(host);
        this.anchorRef = new WeakReference<>(anchor);
        this.anchorBounds = ViewBoundsHelper.getViewBounds(anchor);
        this.resetRects();
    }

    /**
     * Returns the largest elevation among the container and its direct children, or 0 with no
     * container; e.g. container 2 with children at 4 and 1 gives 4.
     */
    private float getMaxChildElevation() {
        if (this.container == null) {
            return 0f;
        }

        float elevation = this.container.getElevation();
        final int count = this.container.getChildCount();

        for (int i = 0; i < count; i++) {
            elevation = Math.max(this.container.getChildAt(i).getElevation(), elevation);
        }

        return elevation;
    }

    /**
     * Yields the anchor only while the host activity is still reachable and the anchor is a
     * FrameLayout; a null result makes attachView skip adding the view.
     */
    private FrameLayout findParentLayout() {
        final Activity host = this.activityRef.get();
        if (host == null) {
            return null;
        }

        final View anchorView = this.getAnchorView();
        if (anchorView instanceof FrameLayout) {
            return (FrameLayout) anchorView;
        }
        return null;
    }

    private void updateContainer() {
        this.container = this.findParentLayout();
    }

    private void resetRects() {
        this.savedRect = null;
        this.pendingRect = null;
    }

    /**
     * The view becomes visible and onClose fires before the show animation starts, while onReady
     * waits for the animation to end.
     */
    private void showView(final View view) {
        view.setVisibility(View.VISIBLE);

        if (this.host != null) {
            this.host.onClose();
        }

        this.animateShow(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (host != null) {
                    host.onReady();
                }
            }
        });
    }

    /**
     * Removing the view from any current parent is required because ViewGroup.addView throws if
     * the child already has a parent.
     */
    private void detachView(final View view) {
        if (view == null || view.getParent() == null) {
            return;
        }

        final ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        // The content view is used here without a null check, so getContentView must return a
        // view; a view that is not VISIBLE returns at once with no callbacks.
        final View view = this.getContentView();
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }

        this.clearViewAnimation();

        // True fires onShow, fades the view out and then sets GONE and fires onLoad; false sets
        // GONE at once with no callbacks.
        if (visible) {
            if (this.host != null) {
                this.host.onShow();
            }

            this.animateHide(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                    if (host != null) {
                        host.onLoad();
                    }
                }
            });
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttached() {
        final View view = this.getContentView();
        // Taking the view out and dropping both rects means a later show will not refresh with
        // rects from before this attach.
        this.detachView(view);
        this.resetRects();
    }

    @Override
    public void show() {
        final View view = this.getContentView();

        // An already visible view returns early, so repeated calls neither replay the animation
        // nor repeat the callbacks.
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }

        this.clearViewAnimation();

        // Refresh runs only when a pending rect exists, and savedRect may still be null when it
        // does.
        if (this.pendingRect != null) {
            this.refresh(this.savedRect, this.pendingRect);
        }

        this.showView(view);
    }

    public abstract View getContentView();

    protected View getAnchorView() {
        return DisplayUtils.dereference(this.anchorRef);
    }

    /**
     * Offsets the rect by the anchor's on-screen location plus its left and top padding, keeping
     * the size. For example, location (100,200), rect (10,20,60,50) and padding 4/8 give
     * (114,228,164,258).
     */
    protected Rect computeChildRect(final Rect rect, final View anchor) {
        final Rect location = DisplayUtils.getViewLocation(anchor, this.getActivity());
        final int width = rect.width();
        final int height = rect.height();
        final int paddingLeft = anchor.getPaddingLeft();
        final int paddingTop = anchor.getPaddingTop();

        // offset the rect by the anchor's location and padding, keeping its size
        final Rect result = new Rect();
        result.left = location.left + rect.left + paddingLeft;
        result.top = location.top + rect.top + paddingTop;
        result.right = result.left + width;
        result.bottom = result.top + height;
        return result;
    }

    /**
     * Targets twice the 70dp offset for a top-zone rect, or the bounds' bottom minus that amount
     * for a bottom-zone rect; at density 2 with bounds.bottom 1800 these are 280 and 1520. Any
     * other rect gets -1 and no scroll.
     */
    protected void adjustRect(final Rect rect) {
        final Rect bounds = ViewBoundsHelper.computeBounds(this.getActivity(), this.getAnchorView());
        final int offset = DisplayUtils.dpToPx(this.getContext(), 70.0F);

        final int position;
        if (this.isInTopZone(rect)) {
            position = offset * 2;
        } else if (this.isInBottomZone(rect, this.anchorBounds)) {
            position = bounds.bottom - offset * 2;
        } else {
            position = -1;
        }

        if (position != -1) {
            scrollListener.scrollToPosition(rect, position, false);
        }
    }

    protected void attachView() {
        final View view = this.getContentView();

        // The container is looked up again on each call; if none is found, the view is left
        // detached.
        this.updateContainer();
        this.detachView(view);

        if (this.container != null) {
            this.container.addView(view);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // View.setElevation exists only from Lollipop. The maximum is taken after addView,
                // so the view's own current elevation is included.
                view.setElevation(this.getMaxChildElevation());
            }
        }
    }

    protected void clearViewAnimation() {
        final View view = this.getContentView();
        if (view == null) {
            return;
        }
        view.clearAnimation();
    }

    @Override
    public boolean isEligible() {
        // Always false in this class, and the three overrides below have empty bodies here.
        return false;
    }

    @Override
    public void trackEvent(String type, Map<String, String> options) {}

    @Override
    protected void layoutPosition(Rect rect) {}

    @Override
    public void applyStyle(ShapeStyle style) {}
}
