/*
 * Presents the popup as a side drawer. The container is placed by gravity from the alignment,
 * drops its rounding on the screen-edge side, and slides in horizontally from that edge while the
 * root fades in. Left or right comes from model.layoutInfo.alignment, defaulting to right when
 * that is absent. The drawer's width is 80% of the screen width, or of screenHeight in landscape.
 * The audio card is pinned at the bottom just beyond the drawer's inner edge.
 */
package is.leap.android.aui.core.assist.presenter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import is.leap.android.aui.device.DeviceInfo;
import is.leap.android.aui.util.AnimHelper;
import is.leap.android.aui.util.DisplayUtils;
import is.leap.android.aui.layer.view.listener.AnimationEndListener;
import app.assist.config.ShapeStyle;
import app.assist.config.TooltipConfig;

public class DrawerPopup extends BasePopup {

    /**
     * A corner radius of 0 starts the drawer square; applyGravity also disables the corners on its
     * edge side.
     */
    public DrawerPopup(Activity activity, String text) {
        super(activity, text, false);

        contentView.setScrollEnabled(false);
        contentView.setOverScrollEnabled(false);
        container.setCornerRadius(0);
    }

    /**
     * With no model or layout info, the drawer is treated as right-anchored.
     */
    private boolean isAnchoredLeft() {
        if (model != null && model.layoutInfo != null) {
            return isLeftPosition(model.layoutInfo.alignment);
        }

        return false;
    }

    /**
     * Only these four alignments count as left; every other value anchors right.
     */
    private boolean isLeftPosition(String position) {
        switch (position) {
            case "left":
            case "top_left":
            case "bottom_left":
            case "left_center":
                return true;
            default:
                return false;
        }
    }

    private void applyCornerAnchor(String position) {
        if (isLeftPosition(position)) {
            container.setEnableTopLeftCorner(false);
            container.setEnableBottomLeftCorner(false);
        } else {
            container.setEnableTopRightCorner(false);
            container.setEnableBottomRightCorner(false);
        }
    }

    /**
     * The corners change before repositioning, and the card margins are recomputed afterwards
     * because the drawer may now sit on the other side.
     */
    @Override void applyGravity(String position) {
        applyCornerAnchor(position);

        int gravity = TooltipConfig.toGravity(position);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        params.gravity = gravity;

        container.setLayoutParams(params);
        updateAnchorMargins();
    }

    /**
     * The exit offset is the container's width, negative for a left drawer so it leaves past the
     * left edge, e.g. width 864 gives -864. host gets onMessage("DRAWER") when the card fade ends.
     */
    @Override public void hideAnimated(AnimationEndListener listener) {
        final int exitTranslationX = isAnchoredLeft() ? -container.getWidth() : container.getWidth();
        final ObjectAnimator rootAnim = AnimHelper.createAlphaAnimator(root, 1, 0, 80, null, 180, null);
        ObjectAnimator containerAnim = AnimHelper.createTranslationXAnimator(container, 180, null, 0, null, exitTranslationX);
        ObjectAnimator cardAnim = AnimHelper.createAlphaAnimator(card, 1, 0, 180, null, 0, new AnimationEndListener() {
            @Override public void onAnimationEnd(Animator animation) {
                if (host != null) host.onMessage("DRAWER");
            }
        });

        AnimHelper.playAnimators(260, new Animator[]{ rootAnim, containerAnim, cardAnim }, null, listener);
    }

    /**
     * A left drawer's right edge lies at bounds.right, so the card starts one margin past it. A
     * right drawer is measured from the right screen edge instead, e.g. width 864 and margin 36
     * give rightMargin 900.
     */
    @Override protected void updateMargins(Rect bounds) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) card.getLayoutParams();
        float margin = DisplayUtils.dpToPxFloat(getContext(), 12);

        params.bottomMargin = (int) margin;

        if (isAnchoredLeft()) {
            params.leftMargin = (int) (bounds.right + margin);
            params.gravity = Gravity.BOTTOM | Gravity.START;
        } else {
            params.rightMargin = (int) (bounds.width() + margin);
            params.gravity = Gravity.BOTTOM | Gravity.END;
        }

        card.setLayoutParams(params);
    }

    /**
     * Size changes leave the drawer as applyStyle sized it.
     */
    @Override void onSizeChanged(int wp, int hp) {
    }

    /**
     * Follows the same sequence as the bottom sheet, but horizontally: the container starts a full
     * width off its anchored side, and the card is made transparent before the animators start.
     */
    @Override public void showAnimated(final AnimationEndListener listener) {
        showFrame();
        root.setAlpha(0);

        ObjectAnimator rootAnim = AnimHelper.createAlphaAnimator(root, 0, 1, 180, null, 0, new AnimationEndListener() {
            @Override public void onAnimationEnd(Animator animation) {
                showContent();
                if (hasQueuedBounds()) showCard();
            }
        });

        int translationX = isAnchoredLeft() ? -container.getWidth() : container.getWidth();
        ObjectAnimator containerAnim = AnimHelper.createTranslationXAnimator(container, 180, new LinearInterpolator(), 0, null, translationX, 0);

        card.setAlpha(0);

        ObjectAnimator cardAnim = AnimHelper.createAlphaAnimator(card, 0, 1, 40, null, 180, null);
        Animator[] afterFx = new Animator[]{ rootAnim, containerAnim };

        AnimHelper.playAnimators(220, new Animator[]{ containerAnim, cardAnim }, afterFx, new AnimationEndListener() {
            @Override public void onAnimationEnd(Animator animation) {
                root.setAlpha(1);
                card.setAlpha(1);

                if (listener != null) listener.onAnimationEnd(animation);
            }
        });
    }

    /**
     * Runs even for a null style, since only the base part returns early. E.g. a portrait
     * screenWidth of 1080 gives width 864; a tablet uses 80% of 450dp, about 360dp.
     */
    @Override public void applyStyle(ShapeStyle style) {
        super.applyStyle(style);

        float ratio = 0.8F;
        int width = (int) ((isLandscape() ? DeviceInfo.screenHeight : DeviceInfo.screenWidth) * ratio);

        if (DisplayUtils.isTablet(getContext())) {
            width = (int) (DisplayUtils.dpToPx(getContext(), 450) * ratio);
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        params.width = width;

        container.setLayoutParams(params);
    }

}
