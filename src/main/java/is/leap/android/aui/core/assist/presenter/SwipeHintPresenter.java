/*
 * Animates a hint that travels across a target in a configured swipe direction, looping until
 * reset. setDirection must be set first: without a direction, startAnimation does nothing and
 * setRects only places the hint around the target's centre. show starts a looping AnimatorSet, and
 * setVisible, hide and onAttached all stop it. Nulling animatorSet before cancelling ends the
 * loop, because the end callback restarts the set only while the field is non-null.
 */
package is.leap.android.aui.core.assist.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import d.q.a.a.b_2;
import is.leap.android.aui.layer.view.listener.AnimationEndListener;
import is.leap.android.aui.device.DeviceInfo;
import is.leap.android.aui.ui.assist.view.SwipeHintView;
import is.leap.android.aui.util.AnimHelper;
import is.leap.android.aui.util.DisplayUtils;
import app.assist.config.DismissOptions;
import app.ui.tracking.StringUtils;

public class SwipeHintPresenter extends AnchorPopup {

    private SwipeHintView hintView;
    private String direction;
    private AnimatorSet animatorSet;


    public SwipeHintPresenter(Activity activity, View hostView, String viewMachineName) {
        super(activity, hostView);
        initView(activity, viewMachineName, false);
    }

    private void resetRects() {
        hintView.hideHint();
        if (animatorSet != null) {
            // Cleared before cancel, whose end callback would otherwise start the set again.
            AnimatorSet running = animatorSet;
            animatorSet = null;
            running.cancel();
        }
    }

    private void startAnimation() {
        // Also protects createSwipeAnimator, whose switch on a null direction would throw.
        if (direction == null || direction.isEmpty()) {
            return;
        }

        // Stops show from stacking a second loop on one that is still running.
        if (animatorSet != null && animatorSet.isRunning()) {
            return;
        }

        hintView.hideHint();
        ObjectAnimator mainAnimator = createSwipeAnimator();
        if (mainAnimator == null) {
            return;
        }
        mainAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                hintView.showHint();  // if animation start, visible
            }
        });

        ObjectAnimator showAnimator = ObjectAnimator.ofFloat(hintView, "alpha", 0f, 1f);
        showAnimator.setDuration(300L);
        // Fade-in of 300ms runs alongside the 1000ms swipe; the fade-out starts 850ms in and lasts
        // 150ms, ending at the 1000ms mark.
        showAnimator.setInterpolator(new b_2());

        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(hintView, "alpha", 1f, 0f);
        hideAnimator.setDuration(150L);
        hideAnimator.setInterpolator(new b_2());
        hideAnimator.setStartDelay(850L);

        // restarts itself at the end until it is cancelled
        animatorSet = AnimHelper.buildAnimatorSet(-1, null, new Animator[]{mainAnimator, hideAnimator}, new Animator[]{showAnimator, mainAnimator}, 300L, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hintView.hideHint();
                if (animatorSet == null) {
                    return;
                }

                animatorSet.start();
            }
        });
    }

    private ObjectAnimator createSwipeAnimator() {
        ObjectAnimator animator;
        int swipeDistance = getSwipeDistance();

        // Up and left use a negative distance because screen y grows downward and x rightward;
        // unknown directions return null.
        switch (direction) {
            case "SWIPE_RIGHT":
                animator = ObjectAnimator.ofPropertyValuesHolder(hintView, PropertyValuesHolder.ofFloat("translationX", 0, swipeDistance));
                break;

            case "SWIPE_UP":
                animator = ObjectAnimator.ofPropertyValuesHolder(hintView, PropertyValuesHolder.ofFloat("translationY", 0, -swipeDistance));
                break;

            case "SWIPE_DOWN":
                animator = ObjectAnimator.ofPropertyValuesHolder(hintView, PropertyValuesHolder.ofFloat("translationY", 0, swipeDistance));
                break;

            case "SWIPE_LEFT":
                animator = ObjectAnimator.ofPropertyValuesHolder(hintView, PropertyValuesHolder.ofFloat("translationX", 0, -swipeDistance));
                break;

            default:
                return null;
        }

        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(1000L);
        return animator;
    }

    /**
     * Half the screen width (or height in landscape) on phones, for example 540px on a 1080px-wide
     * screen, or a fixed 175dp on tablets.
     */
    private int getSwipeDistance() {
        if (DisplayUtils.isTablet(getContext())) {
            float tabletWidth = DisplayUtils.dpToPx(getContext(), 350);
            return (int) (tabletWidth / 2f);
        }
        return (isLandscape() ? DeviceInfo.screenHeight : DeviceInfo.screenWidth) / 2;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        resetRects();
    }

    @Override
    public void setRects(Rect viewRect, Rect keyRect, String hyphenImgUrl) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) hintView.getLayoutParams();
        // The hint is a 100dp square whose top-left corner starts centred on the key rect.
        int size = DisplayUtils.dpToPxInt(getContext(), 100);
        int halfSize = size / 2;
        params.topMargin = keyRect.centerY() - halfSize;
        params.leftMargin = keyRect.centerX() - halfSize;

        // With no direction the method returns before the size, gravity, setLayoutParams and
        // adjustRect steps.
        if (StringUtils.isEmpty(direction)) {
            return;
        }

        // start half the swipe distance before the center so the swipe ends past it
        int swipeDistance = getSwipeDistance();
        switch (direction) {
            case "SWIPE_RIGHT":
                // For example, a 1080px phone swiping right starts 270px left of centre and
                // travels 540px, ending 270px right of it.
                params.leftMargin -= swipeDistance / 2;
                break;

            case "SWIPE_UP":
                params.topMargin += swipeDistance / 2;
                break;

            case "SWIPE_DOWN":
                params.topMargin -= swipeDistance / 2;
                break;

            case "SWIPE_LEFT":
                params.leftMargin += swipeDistance / 2;
                break;
        }

        params.width = size;
        params.height = size;
        params.gravity = Gravity.START | Gravity.TOP;
        hintView.setLayoutParams(params);

        adjustRect(keyRect);
    }

    @Override
    public void hide() {
        super.hide();
        resetRects();
    }

    @Override
    public void onAttached() {
        super.onAttached();
        resetRects();
    }

    @Override
    public void show() {
        super.show();
        // The hint is made visible before the animation begins; startAnimation hides it again and
        // re-shows it when the swipe starts.
        hintView.showHint();
        startAnimation();
    }

    @Override
    public View getContentView() {
        return hintView;
    }

    public void initView(Activity activity, String viewMachineName, boolean invisible) {
        hintView = new SwipeHintView(activity);
        // resetRects, reached through setVisible, needs hintView, so the view is created first.
        setVisible(false);
        attachView();
        DisplayUtils.tagView(hintView, viewMachineName);
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    @Override
    public void applyStyle(DismissOptions settings) {
    }

}
