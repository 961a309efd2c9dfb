/*
 * Presents the popup as a bottom sheet. The container is pinned to the bottom with square lower
 * corners and its height limited to a fraction of DeviceInfo.screenHeight. It slides up from
 * off-screen while the root fades in, and slides back down on hide. applyStyle sets the height
 * that showAnimated later uses as the starting offset. The audio card is placed just above one
 * upper corner of the sheet once onSizeChanged triggers updateAnchorMargins.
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
import is.leap.android.aui.util.AnimHelper;
import is.leap.android.aui.util.DisplayUtils;
import is.leap.android.aui.layer.view.listener.AnimationEndListener;
import app.assist.config.ShapeStyle;

public class BottomUpPopup extends BasePopup {

    /**
     * Scrolling is turned off in portrait; the tablet check follows and re-enables it, so tablets
     * always scroll, while a non-tablet in landscape keeps ContentView's own setting.
     */
    public BottomUpPopup(Activity activity, String text , boolean aBoolean) {
        super(activity, text, aBoolean);

        container.setEnableBottomLeftCorner(false);
        container.setEnableBottomRightCorner(false);

        FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) container.getLayoutParams();
        containerParams.gravity = Gravity.BOTTOM;
        container.setLayoutParams(containerParams);

        if (!isLandscape()) {
            contentView.setScrollEnabled(false);
        }

        if (DisplayUtils.isTablet(getContext())) {
            contentView.setScrollEnabled(true);
        }
    }

    /**
     * The tablet width of 450dp is set last, so it replaces the landscape width.
     */
    private void setSheetHeight(FrameLayout.LayoutParams params, int targetHeight) {
        params.height = targetHeight;

        if (isLandscape()) {
            params.width = DeviceInfo.screenHeight;
        }

        if (DisplayUtils.isTablet(getContext())) {
            params.width = DisplayUtils.dpToPx(getContext(), 450);
        }
    }

    // Height ratio of the sheet, falling back to 0.8 when outside (0, 0.8]
    private float getHeightRatio(ShapeStyle style) {
        float maxHeight = style.maxHeight;
        return maxHeight > 0 && maxHeight <= 0.8F ? maxHeight : 0.8F;
    }

    /**
     * Sliding by the container's full height moves it just past the bottom edge; the card is
     * hidden at once instead of fading, and host gets onMessage("BOTTOMUP") when the slide ends.
     */
    @Override public void hideAnimated(final AnimationEndListener listener) {
        final int translationY = container.getHeight();

        ObjectAnimator rootAnim = AnimHelper.createAlphaAnimator(root, 1, 0, 80, null, 180, null);
        ObjectAnimator containerAnim = AnimHelper.createTranslationYAnimator(container, 180, null, 0, new AnimationEndListener() {
            @Override public void onAnimationEnd(Animator animation) {
                if (host != null) host.onMessage("BOTTOMUP");
            }
        }, translationY);

        card.setVisibility(View.GONE);

        AnimHelper.playAnimators(260, new Animator[] { rootAnim, containerAnim }, null, listener);
    }

    /**
     * In portrait the card sits 12dp above the sheet's top, e.g. a bounds height of 1000px and a
     * 36px margin give bottomMargin 1036. hasPendingFlag picks the left edge, otherwise the right:
     * in portrait, right 1080, margin 36 and card width 120 give leftMargin 924. In landscape the
     * card goes outside the sheet's sides instead.
     */
    @Override protected void updateMargins(Rect activityBounds) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) card.getLayoutParams();
        float margin = DisplayUtils.dpToPxFloat(getContext(), 12);

        if (isLandscape()) {
            params.bottomMargin = DisplayUtils.dpToPx(getContext(), 12);
        } else {
            params.bottomMargin = (int) (activityBounds.height() + margin);
        }

        if (hasPendingFlag()) {
            params.leftMargin = (int) (isLandscape() ? activityBounds.left - margin - params.width : activityBounds.left + margin);
        } else {
            params.leftMargin = (int) (isLandscape() ? activityBounds.right + margin : activityBounds.right - margin - params.width);
        }

        params.gravity = Gravity.BOTTOM | Gravity.START;
        card.setLayoutParams(params);
    }

    @Override public void onSizeChanged(int widthPixel, int heightPixel) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        float ratio = getHeightRatio(getStyle());
        int maxHeight = (int) (DeviceInfo.screenHeight * ratio);

        // A height at or above the cap is replaced by the cap. With screenHeight 2000 and ratio
        // 0.8, the cap is 1600.
        params.height = heightPixel >= maxHeight ? maxHeight : heightPixel;
        container.setLayoutParams(params);

        // The container height just changed, so the card is re-anchored to the sheet's new top
        // edge.
        updateAnchorMargins();
    }

    /**
     * root is made transparent before it becomes visible, so it does not flash at full opacity.
     * The container starts shifted down by its layout-param height, the value applyStyle set, and
     * slides to 0. The final listener sets both alphas to 1, undoing the card alpha 0 set when the
     * root fade ends.
     */
    @Override public void showAnimated(final AnimationEndListener listener) {
        showFrame();
        root.setAlpha(0);

        ObjectAnimator rootAnim = AnimHelper.createAlphaAnimator(root, 0, 1, 180, null, 0, new AnimationEndListener() {
            @Override public void onAnimationEnd(Animator animation) {
                showContent();

                if (hasQueuedBounds()) {
                    showCard();
                }

                card.setAlpha(0);
            }
        });

        int heightPixel = container.getLayoutParams().height;
        ObjectAnimator containerAnim = AnimHelper.createTranslationYAnimator(container, 180, new LinearInterpolator(), 0, null, heightPixel, 0);
        ObjectAnimator cardAnim = AnimHelper.createAlphaAnimator(card, 0, 1, 40, null, 180, null);
        Animator[] afterFx = new Animator[]{ rootAnim, containerAnim };

        AnimHelper.playAnimators(220, new Animator[]{ containerAnim, cardAnim }, afterFx, new AnimationEndListener() {
            @Override public void onAnimationEnd(Animator animator) {
                root.setAlpha(1);
                card.setAlpha(1);

                if (listener != null) listener.onAnimationEnd(animator);
            }
        });
    }

    /**
     * super runs first and ignores a null style itself. The sheet height is screenHeight times the
     * ratio, e.g. 2000 x 0.5 = 1000, or 1600 when maxHeight is out of range.
     */
    @Override public void applyStyle(ShapeStyle style) {
        super.applyStyle(style);

        if (style == null) return;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        float ratio = getHeightRatio(style);
        int heightPixel = (int) (DeviceInfo.screenHeight * ratio);
        setSheetHeight(params, heightPixel);
    }

}
