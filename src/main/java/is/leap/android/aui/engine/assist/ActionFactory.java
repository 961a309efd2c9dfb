/*
 * Builds one assist presenter for a type string and returns it through the common BaseAssistView
 * base; each call makes a new view and nothing is cached. Anchored kinds receive the anchor view.
 * POPUP, BOTTOMUP and FULLSCREEN receive the isStandalone flag instead, and DRAWER and CAROUSEL
 * receive neither. NONE, CLICK and any unrecognised type give null, so callers must check the
 * result before using it.
 */
package is.leap.android.aui.engine.assist;

import android.app.Activity;
import android.view.View;

import is.leap.android.aui.core.assist.presenter.AnchorHintPresenter;
import is.leap.android.aui.core.assist.presenter.AnchoredTooltip;
import is.leap.android.aui.core.assist.presenter.BaseAssistView;
import is.leap.android.aui.core.assist.presenter.BottomUpPopup;
import is.leap.android.aui.core.assist.presenter.CarouselAction;
import is.leap.android.aui.core.assist.presenter.DraggableSameWindowAssist;
import is.leap.android.aui.core.assist.presenter.DrawerPopup;
import is.leap.android.aui.core.assist.presenter.FullscreenPresenter;
import is.leap.android.aui.core.assist.presenter.HighlightPresenter;
import is.leap.android.aui.core.assist.presenter.HighlightSameWindowAssist;
import is.leap.android.aui.core.assist.presenter.PingAction;
import is.leap.android.aui.core.assist.presenter.RippleBeaconView;
import is.leap.android.aui.core.assist.presenter.ScalePopupView;
import is.leap.android.aui.core.assist.presenter.SwipeHintPresenter;
import is.leap.android.aui.core.assist.presenter.SwipeNotificationView;
import is.leap.android.aui.core.assist.presenter.TooltipPopup;
import is.leap.android.aui.core.assist.presenter.TouchPassthroughPopup;

class ActionFactory {

    /**
     * The type must not be null, because a switch on a null String throws NullPointerException.
     * Which of anchorView and isStandalone is used depends on the branch, and each branch ignores
     * the other.
     */
    static BaseAssistView createAction(Activity activity,
                                       String type,
                                       String message,
                                       boolean isStandalone,
                                       View anchorView) {
        // Stays null only on paths that return early, so every branch that reaches the final
        // return has assigned a presenter.
        BaseAssistView view = null;
        switch (type) {
            case "BEACON":
                view = new RippleBeaconView(activity, anchorView, message);
            break;
            // The four swipe cases build the same presenter and differ only in the direction
            // string, which always equals the case label. For example, "SWIPE_UP" calls
            // setDirection("SWIPE_UP").
            case "SWIPE_LEFT": {
                SwipeHintPresenter swipeHint = new SwipeHintPresenter(activity, anchorView, message);
                swipeHint.setDirection("SWIPE_LEFT");
                view = swipeHint;
            } break;
            case "SWIPE_RIGHT": {
                SwipeHintPresenter swipeHint = new SwipeHintPresenter(activity, anchorView, message);
                swipeHint.setDirection("SWIPE_RIGHT");
                view = swipeHint;
            } break;
            case "SWIPE_UP": {
                SwipeHintPresenter swipeHint = new SwipeHintPresenter(activity, anchorView, message);
                swipeHint.setDirection("SWIPE_UP");
                view = swipeHint;
            } break;
            case "SWIPE_DOWN": {
                SwipeHintPresenter swipeHint = new SwipeHintPresenter(activity, anchorView, message);
                swipeHint.setDirection("SWIPE_DOWN");
                view = swipeHint;
            } break;
            case "FINGER_RIPPLE":
                view = new AnchorHintPresenter(activity, anchorView, message);
            break;
            case "HIGHLIGHT_WITH_DESC":
                view = new HighlightPresenter(activity, anchorView, message);
            break;
            case "SPOT":
                view = new HighlightSameWindowAssist(activity, anchorView, message);
            break;
            // TOOLTIP builds a tooltip pinned to the anchor view, while POPUP below builds a
            // different class that takes no anchor.
            case "TOOLTIP":
                view = new AnchoredTooltip(activity, anchorView, message);
            break;
            case "POPUP":
                // POPUP, BOTTOMUP and FULLSCREEN ignore anchorView and pass isStandalone in its
                // place.
                view = new TooltipPopup(activity, message, isStandalone);
            break;
            case "BOTTOMUP":
                view = new BottomUpPopup(activity, message, isStandalone);
            break;
            case "FULLSCREEN":
                view = new FullscreenPresenter(activity, message, isStandalone);
            break;
            case "DELIGHT":
                view = new TouchPassthroughPopup(activity, anchorView, message);
            break;
            case "DRAWER":
                // DRAWER and CAROUSEL use neither anchorView nor isStandalone.
                view = new DrawerPopup(activity, message);
            break;
            case "LABEL":
                view = new ScalePopupView(activity, anchorView, message);
            break;
            case "PING":
                view = new PingAction(activity, anchorView, message);
            break;
            case "NOTIFICATION":
                view = new SwipeNotificationView(activity, anchorView, message);
            break;
            case "SLIDE_IN":
                view = new DraggableSameWindowAssist(activity, anchorView, message);
            break;
            case "CAROUSEL":
                view = new CarouselAction(activity, message);
            break;
            // NONE and CLICK fall through into default and return null straight away, so no
            // presenter is built for them.
            case "NONE":
            case "CLICK":
            default:
            return null;
        }
        return view;
    }
}
