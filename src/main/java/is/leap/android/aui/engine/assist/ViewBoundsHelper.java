/*
 * Static geometry helpers for assist placement. They choose a view's bounds or the whole screen
 * for full-screen views, test a rect's centre against a height, and search a view subtree for an
 * EditText to focus.
 */
package is.leap.android.aui.engine.assist;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import is.leap.android.aui.util.DisplayUtils;

public class ViewBoundsHelper {

    public static Rect computeBounds(Activity activity, View view) {
        return DisplayUtils.isFullScreen(activity, view)
                ? DisplayUtils.getScreenRect(activity)
                : getViewBounds(view);
    }

    /**
     * For example, a step with top 100 and height 200 has its centre at 200. With an offset of 50
     * the value is 150, so the result is true when bounds.height() is at least 150.
     */
    public static boolean isInUpperHalf(Rect step, Rect bounds, int verticalOffset) {
        return step.top + step.height() / 2 - verticalOffset <= bounds.height();
    }

    /**
     * Depth-first search in child order. The first EditText found is focused and the search stops
     * there.
     */
    static boolean focusEditText(View view) {
        if (view == null) return false;
        if (view instanceof EditText) {
            focusView(view);
            return true;
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = group.getChildAt(i);
                if (focusEditText(child)) return true;
            }
        }
        return false;
    }

    private static void focusView(View view) {
        // Already-focused views are left alone. Otherwise touch-mode focusability is enabled so
        // requestFocus can take effect in touch mode.
        if (view.isFocused()) return;
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    /**
     * Left and top are positions in the parent, and right and bottom are reduced by both paddings.
     * For example, left 10, right 110 and 8 px padding on each side give a right edge of 94.
     */
    public static Rect getViewBounds(View view) {
        int left = view.getLeft();
        int top = view.getTop();
        int right = view.getRight() - view.getPaddingRight() - view.getPaddingLeft();
        int bottom = view.getBottom() - view.getPaddingTop() - view.getPaddingBottom();
        return new Rect(left, top, right, bottom);
    }
}
