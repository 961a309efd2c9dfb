/*
 * Abstract adapter over Animator.AnimatorListener, so callers override a single method.
 * Animator.cancel also ends the animation through onAnimationEnd, so a cancelled animation reaches
 * subclasses too.
 */
package is.leap.android.aui.layer.view.listener;

import android.animation.Animator;

/**
 * Only the end callback must be implemented; start, cancel and repeat are no-ops.
 */
public abstract class AnimationEndListener implements Animator.AnimatorListener {
    public void onAnimationStart(Animator animation) { }
    public abstract void onAnimationEnd(Animator animation);
    public void onAnimationCancel(Animator animation) {}
    public void onAnimationRepeat(Animator animation) { }
}
