/*
 * Fades a highlight view and a small arrow in and out within the host window. setRects lets the
 * parent store the bounds and, once web content has rendered, repositions the arrow from the
 * highlight bounds through onBoundsUpdated. showAnimated fades the web view in, along with the
 * arrow when bounds are queued. hide fades the highlight background out and then resets it.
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

import is.leap.android.aui.device.DeviceInfo;
import is.leap.android.aui.layer.view.listener.AnimationEndListener;
import is.leap.android.aui.widget.custom.ContentView;
import is.leap.android.aui.util.AnimHelper;
import is.leap.android.aui.util.DisplayUtils;
import is.leap.android.aui.ui.assist.view.AssistViews;

public class HighlightSameWindowAssist extends HighlightPresenter implements AssistViews.HighlightActionListener {

    public HighlightSameWindowAssist(Activity activity, View view, String position) {
        super(activity, view, position);
        initView(activity, position, false);
    }

    private void positionHighlight(Rect bounds) {
        // Sizes the arrow to 36 dp and aligns it with the bounds: at their left edge when
        // hasPendingFlag is true, otherwise so that its right side meets bounds.right. When
        // arrowSide is 4 it is placed by a bottom margin 12 dp above bounds.bottom; otherwise it
        // sits 3.5 times the 12 dp padding above bounds.top, so at density 2 a top of 500 px gives
        // a top margin of 416.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) arrowView.getLayoutParams();
        float edgePadding = DisplayUtils.dpToPxFloat(getContext(), 12);
        params.width = params.height = DisplayUtils.dpToPx(getContext(), 36);
        float arrowHeight = DisplayUtils.dpToPxFloat(getContext(), 36);
        if (hasPendingFlag()) {
            params.leftMargin = bounds.left;
        } else {
            params.leftMargin = (int) (bounds.right - arrowHeight);
        }
        if (4 == arrowSide) {
            params.bottomMargin = (int) (DeviceInfo.screenHeight - bounds.bottom - edgePadding);
            params.gravity = Gravity.START|Gravity.BOTTOM;
            arrowView.setLayoutParams(params);
        } else {
            params.topMargin = (int) (bounds.top - 3.5 * edgePadding);
            params.gravity = Gravity.START|Gravity.TOP;
            arrowView.setLayoutParams(params);
        }
    }


    @Override
    public void setRects(Rect anchorBounds, Rect boundsRect, String position) {
        super.setRects(anchorBounds, boundsRect, position);
        // Before the web content renders, only the rects are stored and positioning waits.
        if (!webRendered) return;
        onBoundsUpdated(highlightBounds);
    }

    @Override
    public void hide(AnimationEndListener listener) {
        // The message goes out only when a host exists and a description is present.
        if (host != null && hasDescription()) {
            host.onMessage("HIGHLIGHT_WITH_DESC");
        }
        // Fades from the current background alpha to 0 in 120 ms; reset runs before the caller's
        // listener, so the view is already cleared when the caller is told.
        ObjectAnimator animator = AnimHelper.animateAlpha(highlightView, highlightView.getBgAlpha(), 0,
                120, new LinearInterpolator(), 0, new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        highlightView.reset();
                        if (listener != null) {
                            listener.onAnimationEnd(animation);
                        }
                    }
                });
        animator.start();
    }

    @Override
    protected void onBoundsUpdated(Rect bounds) {
        if (bounds==null) return;
        // Without queued bounds there is no arrow to move, so the bounds are ignored.
        if (!hasQueuedBounds()) return;
        this.hideArrow();
        positionHighlight(bounds);
    }

    @Override
    public void showAnimated(AnimationEndListener listener) {
        if (hasQueuedBounds()) {
            hideArrow();
        }
        highlightView.prepare();
        ContentView webView = highlightView.getLeapWebView();
        // The web view starts transparent and the fade uses 80 and 200 as its timings; its end
        // callback pins alpha at 1.
        webView.setAlpha(0);
        ObjectAnimator spotlightAnimator = AnimHelper.animateAlpha(webView, 0,1, 80,
                new LinearInterpolator(), 200, new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        webView.setAlpha(1);
                    }
                });
        // Nothing is started when no animator is returned; the listener still hears the end.
        if (spotlightAnimator==null) {
            if (listener != null) listener.onAnimationEnd(null);
            return;
        }
        // With no queued bounds only the web view fades, with the caller's listener on it.
        // Otherwise the arrow fades with the same timings, and AnimHelper.playTogether plays both
        // with 280 and carries the listener.
        if (!hasQueuedBounds()) {
            if (listener != null) spotlightAnimator.addListener(listener);
            spotlightAnimator.start();
        } else {
            arrowView.setAlpha(0);
            ObjectAnimator arrowAnim = AnimHelper.animateAlpha(arrowView, 0, 1, 80, new LinearInterpolator(),
                    200, new AnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            arrowView.setAlpha(1);
                        }
                    });
            AnimHelper.playTogether(280,
                    new Animator[] {
                        spotlightAnimator,
                            arrowAnim,
                    }, null, listener);
        }
    }
}
