/*
 * Shows an assist as a dialog window. buildLayout makes a full-screen root frame holding a centred
 * rounded container around a ContentView, with a small audio icon card layered above it.
 * initWindow puts that tree into an AssistDialog, shows the dialog at once and then hides the
 * views, so the window exists while nothing is visible. onShow later tints the window and runs the
 * subclass's showAnimated; when that ends, it attaches viewContainer to the dialog's decor view.
 * dismiss either runs hideAnimated before closing the dialog or closes it at once, and subclasses
 * supply the animations and card margins.
 */
package is.leap.android.aui.core.assist.presenter;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import is.leap.android.aui.AuiColor;
import is.leap.android.aui.AuiId;
import is.leap.android.aui.ViewFactory;
import is.leap.android.aui.ui.assist.view.AssistDialog;
import is.leap.android.aui.util.DisplayUtils;
import is.leap.android.aui.ui.AudioIconView;
import is.leap.android.aui.layer.view.listener.AnimationEndListener;
import is.leap.android.aui.widget.custom.ContentView;
import is.leap.android.aui.view.content.shape.RoundedContainer;
import app.assist.config.DismissOptions;
import app.assist.config.ShapeStyle;
import app.assist.config.Tooltip;
import app.assist.config.TooltipConfig;

public abstract class BasePopup extends AssistBase implements View.OnClickListener {
    FrameLayout root;
    protected ContentView contentView;
    AssistDialog dialog;
    RoundedContainer container;
    AudioIconView card;

    /**
     * initWindow runs inside this super call, so when a subclass constructor body adjusts
     * container or contentView, the dialog is already showing with hidden views.
     */
    BasePopup(Activity activity, String contentDescription, boolean isCancelable) {
        super(activity);

        initWindow(activity, contentDescription, isCancelable);
    }

    /**
     * Any exception while parsing style.bgColor, such as a malformed or missing string, falls back
     * to the AuiColor.defaultOverlay resource; the result is used both for the root background and
     * for the dialog window background.
     */
    private int parseBackgroundColor(ShapeStyle style) {
        int backgroundColor;

        try {
            backgroundColor = Color.parseColor(style.bgColor);
        } catch (Exception e) {
            backgroundColor = ViewFactory.getInstance().getResources().getColor(AuiColor.defaultOverlay);
        }

        return backgroundColor;
    }

    private void hideViews() {
        root.setVisibility(View.INVISIBLE);
        container.setVisibility(View.INVISIBLE);
        contentView.setVisibility(View.INVISIBLE);
    }

    private void resetCard() {
        card.hide();
    }

    private void clearCardClickListener() {
        card.setOnClickListener(null);
    }

    /**
     * The host gets onClose before the animation starts and onReady after it ends; viewContainer
     * is attached only then, and only if both it and the dialog's decor view exist.
     */
    private void onShownAnimated() {
        if (host != null) host.onClose();

        showAnimated(new AnimationEndListener() {
            @Override public void onAnimationEnd(Animator animation) {
                if (host != null) host.onReady();

                ViewGroup decorView = BasePopup.this.getDecorViewGroup();

                if (decorView != null && viewContainer != null) {
                    viewContainer.attachContainer(decorView);
                }
            }
        });
    }

    @Override void applyGravity(String position) {
        int gravity = TooltipConfig.toGravity(position);
        Window window = dialog.getWindow();

        if (window != null) {
            window.setGravity(gravity);
        }
    }

    /**
     * Using half the width as the corner radius turns a square card into a circle, e.g. 96x96
     * gives radius 48.
     */
    protected void setCardSize(int sw, int sh) {
        ViewGroup.LayoutParams params = card.getLayoutParams();

        params.width = sw;
        params.height = sh;

        card.setLayoutParams(params);
        card.setCornerRadius(sw / 2);
    }

    /**
     * Nothing happens when there is no dialog or it is not showing, so a call after the dialog has
     * closed does nothing. The animated path sends host onShow, waits for hideAnimated to finish,
     * then dismisses and sends onLoad; the plain path makes neither host call.
     */
    @Override public void dismiss(boolean animated) {
        if (dialog != null && dialog.isShowing()) {
            if (animated) {
                if (host != null) host.onShow();

                BasePopup.this.hideAnimated(new AnimationEndListener() {
                    @Override public void onAnimationEnd(Animator animation) {
                        dialog.dismiss();
                        if (host != null) host.onLoad();
                    }
                });
            } else {
                dialog.dismiss();
            }
        }
    }

    /**
     * Returns null while the dialog has no window.
     */
    public ViewGroup getDecorViewGroup() {
        Window window = dialog.getWindow();

        if (window == null) return null;

        return (ViewGroup) window.getDecorView().getRootView();
    }

    @Override public void onBackPressed() {
        this.dismiss(false);
    }

    /**
     * Skips when shouldShow is false or root is already visible, so a second onShow does not
     * replay the entrance animation.
     */
    @Override public void onShow() {
        super.onShow();

        if (!shouldShow) return;
        if (dialog == null || root.getVisibility() == View.VISIBLE) return;

        dialog.setWindowBackgroundColor(parseBackgroundColor(getStyle()));
        onShownAnimated();
    }

    /**
     * The id check ignores every view but the root frame, which only gets this listener when
     * applyClickable saw dismissOnOutsideClick; the event is tagged as an outside click after
     * hiding.
     */
    @Override public void onClick(View root) {
        if (root.getId() != AuiId.popupRoot) return;

        super.hide();
        if (eventListener != null) eventListener.setEventProperty("optOutClick", "outsideClick");
    }

    void showContent() {
        container.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);
    }

    void showFrame() {
        root.setVisibility(View.VISIBLE);
    }

    void showCard() {
        card.show();
        card.bringToFront();
    }

    /**
     * Posting delays the measurement until the container has been laid out, so getBoundsInActivity
     * sees its current size and position; nothing happens when no bounds are queued.
     */
    void updateAnchorMargins() {
        if (!hasQueuedBounds()) return;

        container.post(new Runnable() {
            @Override public void run() {
                Rect containerBounds = DisplayUtils.getBoundsInActivity(container, getActivity());

                BasePopup.this.updateMargins(containerBounds);
            }
        });
    }

    @Override public void applyClickable(DismissOptions dismiss) {
        if (dismiss == null) return;

        if (dismiss.dismissOnOutsideClick) {
            root.setOnClickListener(this);
        }
    }

    @Override public void applyCardStyle(Tooltip tooltip) {
        super.applyCardStyle(tooltip);

        if (tooltip == null) return;

        card.setColors(tooltip.iconColor, tooltip.backgroundColor, tooltip.borderColor);
    }

    /**
     * Order matters: the view tree must exist before setContentView, and the dialog is shown
     * before hideViews, so the window is created with every view invisible until onShow animates
     * it in. The card's click listener is cleared last.
     */
    public void initWindow(Activity activity, String contentDescription, boolean isModal) {
        buildLayout(getContext(), isModal);

        DisplayUtils.setContentDescription(container, contentDescription);
        resetCard();

        dialog = new AssistDialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);

        bindContentView(contentView);

        dialog.show();

        // Hide all views after initialized the dialog
        hideViews();
        clearCardClickListener();
    }

    /**
     * -1 is MATCH_PARENT, so the root fills the dialog. The container's params are read back after
     * addView because FrameLayout assigns its own LayoutParams type, which the cast relies on; the
     * card is added after the container, so it draws above it.
     */
    public void buildLayout(Context context, boolean isModal) {
        root = new FrameLayout(context);
        root.setId(AuiId.popupRoot);
        root.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        container = new RoundedContainer(context);
        contentView = new ContentView(context, isModal);
        container.addView(contentView);
        root.addView(container);

        FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) container.getLayoutParams();
        containerParams.gravity = Gravity.CENTER;
        container.setLayoutParams(containerParams);

        card = AudioIconView.createSmall(context);

        root.addView(card);
    }

    /**
     * A null style leaves everything unchanged. The 0..1 opacity is scaled to 0..255 and
     * truncated, e.g. alpha 0.5 gives 127.
     */
    @Override public void applyStyle(ShapeStyle style) {
        if (style == null) return;

        super.applyStyle(style);

        float elevation = resolveElevation(style, 8);
        container.setElevation(elevation);

        float cornerRadius = resolveCornerRadius(style, 14);
        container.setCornerRadius(cornerRadius);

        root.setBackgroundColor(parseBackgroundColor(style));

        Drawable bg = root.getBackground();
        int alpha = (int) (style.alpha * 255);
        bg.setAlpha(alpha);
    }

    @Override public void onPositionChanged(Rect av, Rect view, String gravity) {
    }

    @Override public boolean isDraggable() {
        return true;
    }

}
