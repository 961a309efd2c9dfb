/*
 * Frame layout that reports touches landing inside a given screen rectangle to a ReadyListener,
 * while still passing every event to normal FrameLayout handling. Bounds and listener are set
 * separately, and a null in either turns detection off.
 */
package is.leap.android.aui.widget.custom;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import is.leap.android.aui.components.web.ReadyListener;

public class AnchorFrameLayout extends FrameLayout {

    private Rect anchorBounds;

    private ReadyListener anchorClickListener;

    public AnchorFrameLayout(@NonNull Context context) {
        super(context);
    }

    // Bounds are compared against raw screen coordinates.
    boolean isInsideAnchor(float x, float y) {

        if (anchorBounds == null) {
            return false;
        }

        // All four edges are inclusive: with bounds (10, 20, 110, 220), the point (110, 220)
        // counts as inside.
        return (x >= anchorBounds.left && x <= anchorBounds.right)
                && (y >= anchorBounds.top && y <= anchorBounds.bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getRawX();
        float y = event.getRawY();

        // onReady fires for each event delivered here whose raw point is inside, so one gesture
        // can fire it on down, move and up; super gets the event either way.
        if (anchorClickListener != null && isInsideAnchor(x, y)) {
            anchorClickListener.onReady();
        }

        return super.onTouchEvent(event);
    }

    public void setAnchorBounds(Rect anchorBounds) {
        this.anchorBounds = anchorBounds;
    }

    public void setOnAnchorClickListener(ReadyListener anchorClickListener) {
        this.anchorClickListener = anchorClickListener;
    }
}
