/*
 * Shows a tooltip-style popup whose card is placed relative to a target rect, and whose container
 * is capped in height and sized from a ShapeStyle. Placement and sizing both change when
 * accessibility is enabled. In that mode the card sits beside the rect and the container spans the
 * screen width. Otherwise the card goes below the rect and the container keeps side margins.
 * Showing fades the root in, then fades the card in and fades and scales the container up, and
 * hiding fades all three out together.
 */
package is.leap.android.aui.core.assist.presenter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.FrameLayout;

import app.assist.config.ShapeStyle;
import is.leap.android.aui.device.DeviceInfo;
import is.leap.android.aui.util.AnimHelper;
import is.leap.android.aui.util.DisplayUtils;
import is.leap.android.aui.layer.view.listener.AnimationEndListener;

public class TooltipPopup extends BasePopup {

    public final int maxHeight;

    public TooltipPopup(Activity host, String json, boolean embedded) {
        super(host, json, embedded);
        this.contentView.setExpanded(false);
        // Screen height less 96dp; e.g. 2000px at density 2 gives 1808.
        this.maxHeight = DeviceInfo.screenHeight - DisplayUtils.dpToPx(host, 96.0F);
    }

    @Override
    public void animateHide(AnimationEndListener listener) {
        AnimHelper.playTogether(80, new Animator[] {
                AnimHelper.fade(this.root, 1f, 0f, 80, null, 0, null),
                AnimHelper.fade(this.container, 1f, 0f, 80, null, 0, null),
                AnimHelper.fade(this.card, 1f, 0f, 80, null, 0, null)
        }, null, listener);

        if (this.host != null) {
            // This fires as soon as the hide animation starts, not when it ends.
            this.host.onMessage("POPUP");
        }
    }

    @Override
    protected void layoutPosition(final Rect rect) {
        final FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) this.card.getLayoutParams();

        // Accessibility mode puts the card level with the rect's bottom and 12dp beside it, on its
        // left with the pending flag and on its right without. Otherwise the card sits 12dp below
        // the rect, with its left edge or right edge aligned to the rect's. Both modes shift up by
        // the status bar height; e.g. rect.bottom 600, status bar 50 and a 24px margin give
        // topMargin 574 in the non-accessibility branch.
        final float margin = DisplayUtils.dpToPxFloat(this.getContext(), 12.0F);
        final int safe = DeviceInfo.getStatusBarHeight(this.getContext());

        if (this.isAccessibilityEnabled()) {
            param.topMargin = (int) (rect.bottom - param.height - safe);

            if (this.hasPendingFlag()) {
                param.leftMargin = (int) (rect.left - param.width - margin);
            } else {
                param.leftMargin = (int) (rect.right + margin);
            }
        } else {
            param.topMargin = (int) (rect.bottom - safe + margin);

            if (this.hasPendingFlag()) {
                param.leftMargin = rect.left;
            } else {
                param.leftMargin = rect.right - param.width;
            }
        }

        // START|TOP makes the margins measure from the top-left corner.
        param.gravity = Gravity.START | Gravity.TOP;
        this.card.setLayoutParams(param);
    }

    @Override
    public void resizeContent(final int width, final int height) {
        final FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) this.container.getLayoutParams();

        // Only the height is applied, and a height of zero or less leaves it unchanged; e.g. with
        // maxHeight 1808 a request for 2500 becomes 1808.
        if (height > 0) {
            param.height = height > this.maxHeight ? this.maxHeight : height;
        }

        this.container.setLayoutParams(param);
        this.updateAnchorMargins();
    }

    @Override
    public void animateShow(AnimationEndListener listener) {
        showFrame();

        // Alphas start at 0 so the container and card stay hidden while the root fades in. Their
        // animators take 80 where the root takes 0, and the set's 120 equals 80 plus 40.
        this.root.setAlpha(0f);
        final ObjectAnimator anim0 = AnimHelper.fade(this.root, 0f, 1f, 80, null, 0, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showContent();
                // The card is shown only when bounds are queued, and the scale is set back to 0.8
                // so the container scale-up starts from there.
                if (hasQueuedBounds()) showCard();
                container.setScaleX(0.8f);
                container.setScaleY(0.8f);
            }
        });

        this.container.setAlpha(0f);
        final ObjectAnimator anim1 = AnimHelper.fade(this.container, 0f, 1f, 40, null, 80, null);
        final ObjectAnimator anim2 = AnimHelper.scale(this.container, 0.8f, 1f, 0.8f, 1f, 40, null, 80, null);

        this.card.setAlpha(0f);
        final ObjectAnimator anim3 = AnimHelper.fade(this.card, 0f, 1f, 40, null, 80, null);

        AnimHelper.playTogether(120, new Animator[] {
                anim0, anim1, anim2, anim3
        }, null, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Forcing the final alpha and scale leaves the popup fully opaque at scale 1
                // before the caller's listener, which may be null, runs.
                root.setAlpha(1f);
                container.setAlpha(1f);
                container.setScaleX(1f);
                container.setScaleY(1f);
                card.setAlpha(1f);

                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        });
    }

    @Override
    public void applyStyle(ShapeStyle style) {
        // The superclass style is applied first, and a null style stops after it.
        super.applyStyle(style);

        if (style == null) {
            return;
        }

        final Context context = this.getContext();
        // -1 means no margin was configured; fall back to 24dp
        final int defMargin = style.contentMargin == -1 ? 24 : style.contentMargin;
        // For example, a contentMargin of 16 at density 2 gives 32px, and -1 gives 48px.
        final int margin = DisplayUtils.dpToPx(context, defMargin);
        final FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) this.container.getLayoutParams();

        if (this.isAccessibilityEnabled()) {
            // Full screen width: DeviceInfo holds portrait sizes, so landscape takes the height.
            param.width = isLandscape() ? DeviceInfo.screenHeight : DeviceInfo.screenWidth;
        } else {
            param.rightMargin = margin;
            param.leftMargin = margin;
            param.height = this.maxHeight;
        }

        // On tablets the width is fixed at 450dp in either mode, replacing the full-screen width
        // set for accessibility.
        if (DisplayUtils.isTablet(context)) {
            param.width = DisplayUtils.dpToPx(getContext(), 450.0F);
        }

        this.container.setLayoutParams(param);
    }
}
