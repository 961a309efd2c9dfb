/*
 * Shows a tappable, animated anchor centred on a target rectangle and reports taps as an
 * "anchorClick" event. The AnchorView is built in initView, registered with this presenter as its
 * click listener, and attached through the inherited popup plumbing. setRects lays the anchor out,
 * show starts its animation, and hide or setVisible stop it.
 */
package is.leap.android.aui.core.assist.presenter;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import is.leap.android.aui.ViewFactory;
import is.leap.android.aui.components.web.ReadyListener;
import is.leap.android.aui.ui.assist.view.AnchorView;
import is.leap.android.aui.util.DisplayUtils;
import app.assist.config.DismissOptions;

public class AnchorHintPresenter extends AnchorPopup implements ReadyListener {

    private AnchorView anchorView;

    public AnchorHintPresenter(Activity activity, View hostView, String viewMachineName) {
        super(activity, hostView);
        initView(activity, viewMachineName, false);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        int visibility = anchorView.getVisibility();
        if (visibility != View.VISIBLE) {
            return;
        }

        anchorView.stopAnchorAnimation();
    }

    @Override
    public void setRects(Rect viewRect, Rect keyRect, String hyphenImgUrl) {
        // The anchor box is at least 100dp on each side, and larger when the key rect is larger.
        int height = Math.max(keyRect.height(), DisplayUtils.dpToPxInt(getContext(), 100f));
        int width = Math.max(keyRect.width(), DisplayUtils.dpToPxInt(getContext(), 100f));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        // The box is centred on the key rect. For example, a key rect centred at (300, 400) with a
        // 280px box gives a top margin of 260 and a left margin of 160.
        params.topMargin = keyRect.centerY() - height / 2;
        params.leftMargin = keyRect.centerX() - width / 2;
        params.gravity = Gravity.START | Gravity.TOP;
        anchorView.setLayoutParams(params);

        // Computed after the layout params are set, so the bounds use the same key rect the anchor
        // view was sized from.
        Rect anchorBounds = computeChildRect(keyRect, getAnchorView());
        anchorView.setAnchorBounds(anchorBounds);
        adjustRect(keyRect);
    }

    @Override
    public void hide() {
        super.hide();
        int visibility = anchorView.getVisibility();
        if (visibility != View.VISIBLE) {
            return;
        }
        anchorView.stopAnchorAnimation();
    }

    @Override
    public void show() {
        super.show();
        anchorView.startAnchorAnimation();
    }

    @Override
    public View getContentView() {
        return anchorView;
    }

    public void initView(Activity activity, String viewMachineName, boolean invisible) {
        anchorView = new AnchorView(ViewFactory.getInstance().getContext());
        anchorView.setOnAnchorClickListener(this);
        // Called after anchorView is assigned, because the setVisible override reads anchorView's
        // visibility.
        setVisible(false);
        attachView();
        DisplayUtils.tagView(anchorView, viewMachineName);
    }

    @Override
    public void applyStyle(DismissOptions settings) {
    }

    @Override
    public void onReady() {
        // Taps are ignored while the presenter is disabled or has no event listener.
        if (!enabled) {
            return;
        }

        if (eventListener == null) {
            return;
        }

        eventListener.sendEvent("anchorClick");
    }
}
