/*
 * Shows assist content inside the host window rather than a dialog: a full-size frame holding a
 * ContentView, with the frame returned by getContentView. Touches on the frame or on the content's
 * overlay are re-dispatched to every sibling of the touched view other than frame, so the UI
 * underneath keeps reacting while the popup is shown. initViews builds the views and installs this
 * forwarding last.
 */
package is.leap.android.aui.core.assist.presenter;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import is.leap.android.aui.util.DisplayUtils;
import is.leap.android.aui.layer.view.listener.AnimationEndListener;
import is.leap.android.aui.widget.custom.ContentView;
import app.assist.config.DismissOptions;

public class TouchPassthroughPopup extends SameWindowBaseAssist {
    FrameLayout frame;
    ContentView content;

    public TouchPassthroughPopup(Activity activity, View view, String contentDescription) {
        super(activity, view);

        initViews(activity, contentDescription, false);

        content.setScrollEnabled(false);
        content.setOverScrollEnabled(false);
    }

    /**
     * The listener returns true, consuming the event after forwarding; with no parent it returns
     * false. The same MotionEvent is passed to each sibling in child order.
     */
    public void setupTouchPassthrough() {
        View.OnTouchListener listener = new View.OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent event) {
                View parent = (View) view.getParent();

                if (parent == null) return false;

                ViewGroup parentView = (ViewGroup) parent;

                for (int i = 0; i < parentView.getChildCount(); i++) {
                    View childAt = parentView.getChildAt(i);

                    if (childAt != frame) {
                        childAt.dispatchTouchEvent(event);
                    }
                }

                return true;
            }
        };

        frame.setOnTouchListener(listener);
        content.setOverlayTouchListener(listener);
    }

    /**
     * Both views share one MATCH_PARENT params object. The passthrough listener is installed only
     * after the views are bound, attached and styled with a null style.
     */
    public void initViews(Activity activity, String contentDescription, boolean isCancelable) {
        frame = new FrameLayout(activity);
        content = new ContentView(activity, false);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        frame.setLayoutParams(params);
        content.setLayoutParams(params);

        frame.addView(content);
        DisplayUtils.setContentDescription(frame, contentDescription);

        bindContentView(content);
        updateContainer();
        dismiss(false);
        attachView();
        applyStyle(null);
        setupTouchPassthrough();
    }

    /**
     * The hardware layer is applied only when the model enables it, before content is resized to
     * the new size.
     */
    @Override void onSizeChanged(int w, int h) {
        if (model != null && model.enableHardwareAcceleration) {
            content.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        content.resize(w, h);
    }

    /**
     * Returns the outer frame rather than content, so the frame is the view the base class
     * attaches and sizes.
     */
    @Override public View getContentView() {
        return frame;
    }

    /**
     * Dismiss options are ignored here; taps pass through rather than closing the popup.
     */
    @Override public void applyClickable(DismissOptions dismiss) {
        // no-op
    }

    @Override public boolean isDraggable() {
        return true;
    }

    @Override public void showAnimated(AnimationEndListener listener) {
    }

}
