/*
 * Animation listener base whose repeat callback does nothing, so subclasses only implement start
 * and end.
 */
package is.leap.android.aui.layer.view.listener;

import android.view.animation.Animation;

public abstract class AnimationListenerAdapter implements Animation.AnimationListener {

    public abstract void onAnimationStart(Animation animation);
    public abstract void onAnimationEnd(Animation animation);
    public void onAnimationRepeat(Animation animation) {
    }
}
