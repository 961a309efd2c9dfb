/*
 * Base for assists drawn inside the host's own window. It holds the host view weakly and, when
 * that view is a FrameLayout, adds the subclass's content view to it on top of its siblings.
 * setRects stores target and bounds rects that show uses to reposition the content before the
 * entrance animation, and detachView removes the content and clears them. Visibility changes are
 * reported to the host and animated through the subclass's showAnimated and hide.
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

import java.lang.ref.WeakReference;

import is.leap.android.aui.DebugLog;
import is.leap.android.aui.layer.view.listener.AnimationEndListener;
import is.leap.android.aui.util.DisplayUtils;

public abstract class SameWindowBaseAssist extends AssistBase {
    private Rect targetRect;
    private FrameLayout frameLayout;
    private String position;
    /**
     * Weak so the assist does not keep the host view alive; getReferencedView resolves it.
     */
    private final WeakReference<View> viewRef;
    protected int offset;
    /**
     * Null until setRects runs and again after detachView; show repositions only when it is set.
     */
    protected Rect boundsRect;

    SameWindowBaseAssist(Activity activity, View view) {
        super(activity);
        viewRef = new WeakReference<>(view);
        resetRects();
    }

    private void removeFromParent(View v) {
        // Does nothing for a null view, a view with no parent, or a parent that is not a
        // ViewGroup. Removal has to come first because ViewGroup.addView throws
        // IllegalStateException for a child that already has a parent.
        if (v == null || v.getParent() == null) return;
        ViewParent parent = v.getParent();
        if (!(parent instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) parent;
        group.removeView(v);
    }

    private FrameLayout getFrameLayout() {
        // Returns null when the activity is gone or the referenced view is not a FrameLayout, and
        // attachView then adds nothing.
        Activity activity = activityRef.get();
        if (activity == null) return null;
        View view;
        view = getReferencedView();
        if (view instanceof FrameLayout) {
            return (FrameLayout) view;
        }
        return null;
    }

    private void resetRects() {
        targetRect = null;
        boundsRect = null;
    }

    void placeView(View view) {
        Activity activity = getActivity();
        View decor = DisplayUtils.getDecorView(activity);
        FrameLayout container = getFrameLayout();
        View content = getContentView();
        DisplayUtils.placeView(activity, decor, container, content, view);
    }

    protected void attachView() {
        View content = getContentView();
        updateContainer();
        // Detaching first lets attachView run again on the same content.
        removeFromParent(content);
        if (frameLayout != null) {
            frameLayout.addView(content);
            if (Build.VERSION.SDK_INT >= 21) {
                // raise the content view to the highest elevation among the container's children
                float parentElevation = getMaxElevation();
                content.setElevation(parentElevation);
            }
        }
    }

    @Override
    protected void onBoundsUpdated(Rect bounds) {
        // empty
    }

    // abstract methods implemented by it's sub classes
    public abstract View getContentView();

    // true when the required bounds fit neither above nor below the reference rect
    protected boolean isOverlapping(Rect refRect, Rect boundsRect, Rect requiredBounds, int arrowOffset) {
        int padding = DisplayUtils.dpToPx(getContext(), 10);
        // At density 2 the padding is 20 px. With required height 300, arrowOffset 30, refRect top
        // 200 and bottom 1500, and boundsRect bottom 1800, the 350 px needed exceeds the 200
        // above, and 1500 plus 350 passes 1800 below, so it returns true.
        return requiredBounds.height() + padding + arrowOffset > refRect.top &&
                refRect.bottom + requiredBounds.height() + padding + arrowOffset > boundsRect.bottom;
    }

    @Override
    public void setVisibleAnimated(boolean visible) {
        super.setVisibleAnimated(visible);
        final View content = getContentView();
        // Content that is not visible is left alone and the host is not told.
        if (content.getVisibility() != View.VISIBLE) {
            return;
        }
        cancelAnimation();
        // When visible is true, the host gets onShow and hide plays; its end hides the content and
        // calls onLoad. When visible is false, the content hides at once with no animation and no
        // host call.
        if (visible) {
            if (host != null) {
                host.onShow();
            }
            hide(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    content.setVisibility(View.INVISIBLE);
                    if (host != null) {
                        host.onLoad();
                    }
                }
            });
        } else {
            content.setVisibility(View.INVISIBLE);
        }
    }

    protected void cancelAnimation() {
        View content = getContentView();
        if (content == null) return;
        content.clearAnimation();
    }

    protected float getMaxElevation() {
        if (frameLayout == null) {
            return 0;
        }
        // Starts from the container's elevation and takes the maximum over its children.
        // attachView calls this after adding the content, so the content's own elevation is
        // counted; with the container at 2 and children at 4 and 6 the result is 6.
        float parentElevation = frameLayout.getElevation();
        int size = frameLayout.getChildCount();
        for (int i = 0; i < size; i++) {
            parentElevation = Math.max(frameLayout.getChildAt(i).getElevation(), parentElevation);
        }
        return parentElevation;
    }

    View getReferencedView() {
        return DisplayUtils.resolveView(viewRef);
    }

    void updateContainer() {
        frameLayout = getFrameLayout();
    }

    @Override
    public boolean isDraggable() {
        return false;
    }

    @Override
    public void detachView() {
        View content = getContentView();
        removeFromParent(content);
        // Clearing the rects keeps a later show from reusing old bounds.
        resetRects();
    }

    @Override
    public void setRects(Rect targetRect, Rect boundsRect, String position) {
        this.targetRect = targetRect;
        this.boundsRect = boundsRect;
        this.position = position;
    }

    @Override
    public void show() {
        super.show();
        DebugLog.log("same window web assist: show called");
        // Before web content renders, show only runs the superclass part; it also returns early
        // when the content is already visible.
        if (!webRendered) return;
        DebugLog.log("same window web assist: web rendered");
        final View content = getContentView();
        if (content.getVisibility() == View.VISIBLE) return;
        cancelAnimation();
        // Without bounds, the content is shown where it already is.
        if (boundsRect != null) {
            updatePosition(targetRect, boundsRect, position);
        }
        showWithAnimation(content);
    }

    private void showWithAnimation(View content) {
        // Visibility is set before the animation starts, so it plays on a shown view; the host
        // hears onClose now and onReady when the animation ends.
        content.setVisibility(View.VISIBLE);
        if (host != null) {
            host.onClose();
        }
        showAnimated(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (host != null) {
                    host.onReady();
                }
            }
        });
    }
}
