/*
 * Presents step content as a full-screen popup with no header, footer or container rounding, and
 * runs a staged entrance and an instant exit. showAnimated reveals the frame and content, then
 * fades and scales the container, the content view and the card on timings that all finish by
 * 200ms. The card is revealed only when the container fade ends and cards are enabled.
 * hideAnimated tells the host "FULLSCREEN" before forwarding the end callback.
 */
package is.leap.android.aui.core.assist.presenter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.FrameLayout;
import is.leap.android.aui.layer.view.listener.AnimationEndListener;
import is.leap.android.aui.util.AnimHelper;
import is.leap.android.aui.util.DisplayUtils;
import app.assist.config.ShapeStyle;

public class FullscreenPresenter extends BasePopup {

    public FullscreenPresenter(Activity activity, String viewMachineName, boolean invisible) {
        super(activity, viewMachineName, invisible);
        contentView.setHeaderEnabled(false);
        contentView.setFooterEnabled(false);
        container.setCornerRadius(0);
    }

    @Override
    public void hideAnimated(final AnimationEndListener listener) {
        // Zero-duration fade of the root to transparent, so the host message and the caller's
        // listener run right after the animation starts and ends.
        AnimHelper.createAlphaAnimator(root, 1, 0, 0, null, 0, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (host != null) {
                    host.onMessage("FULLSCREEN");
                }
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        }).start();
    }

    @Override
    protected void positionView(Rect adjustedRect) {
        // The adjusted rect is ignored: the card is always pinned 12dp from the top and from the
        // left or right edge, depending on isLeftAligned.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) card.getLayoutParams();
        int margin = DisplayUtils.dpToPxInt(getContext(), 12);
        params.topMargin = margin;
        if (isLeftAligned()) {
            params.leftMargin = margin;
            params.gravity = Gravity.TOP | Gravity.START;
        } else {
            params.rightMargin = margin;
            params.gravity = Gravity.TOP | Gravity.END;
        }
        card.setLayoutParams(params);
    }

    @Override
    void onViewSized(int width, int height) {
        // The view size itself is not used here; a size change only refreshes the anchor margins.
        updateAnchorMargins();
    }

    @Override
    public void showAnimated(final AnimationEndListener listener) {
        showFrame();
        showContent();

        int duration;
        ObjectAnimator processAnimator;
        container.setAlpha(0);
        // The container fade takes 150ms. When it ends, alpha is forced to 1 and the card is shown
        // only if cards are enabled.
        processAnimator = AnimHelper.createAlphaAnimator(container, 0, 1, 150, null, 0, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                container.setAlpha(1);
                if (isCardEnabled()) {
                    showCard();
                }
            }
        });

        container.setScaleX(.8f);
        container.setScaleY(.8f);
        // The container grows from 80% to full size over 100ms, and its end callback pins the
        // scale at exactly 1.
        ObjectAnimator containerScaleAnimator = AnimHelper.createScaleAnimator(container, .8f, 1, .8f, 1, 100, null, 0, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                container.setScaleX(1);
                container.setScaleY(1);
            }
        });

        contentView.setAlpha(0);
        // Content view fade: 100ms after a 100ms delay, ending at 200ms.
        final ObjectAnimator scaffoldAnimator = AnimHelper.createAlphaAnimator(contentView, 0, 1, 100, null, 100, null);

        card.setAlpha(0);
        // Card fade: 50ms after a 150ms delay, so it also ends at 200ms, matching the 200 passed
        // to playAnimators.
        final ObjectAnimator contentAnimator = AnimHelper.createAlphaAnimator(card, 0, 1, 50, null, 150, null);

        duration = 200;
        AnimHelper.playAnimators(duration, new Animator[]{processAnimator, containerScaleAnimator, scaffoldAnimator}, new Animator[]{processAnimator, contentAnimator}, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Final alpha values are forced on completion so the views end fully opaque
                // however the animators stopped.
                contentView.setAlpha(1);
                card.setAlpha(1);

                if (listener == null) {
                    return;
                }

                listener.onAnimationEnd(animation);
            }
        });
    }

    @Override
    public void applyAnchorStyle(ShapeStyle settings) {
    }

}
