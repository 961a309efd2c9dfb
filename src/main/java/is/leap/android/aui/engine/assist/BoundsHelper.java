/*
 * Turns views and JSON bounds into Rects and decides where an anchor sits relative to the root
 * bounds, reporting that through AssistBoundsListener. applyPlacement is the entry point. On
 * tablets it may first swap in visible bounds when the screen is landscape, and it reports anchors
 * outside the upper half as side 3, status 1. Otherwise pickSide classifies the anchor: in-bounds
 * anchors go to onVisibleBoundsChanged and the others to onSizeChanged with status 2. The padded
 * helpers subtract a host view's left and top padding so the rects line up with that host's
 * content area.
 */
package is.leap.android.aui.engine.assist;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import sdk.base.common.core.config.CoreCache;

import is.leap.android.aui.state.DeviceInfo;
import is.leap.android.aui.layer.view.listener.AssistBoundsListener;
import is.leap.android.aui.util.DisplayUtils;

import org.json.JSONObject;

public class BoundsHelper {

    /**
     * Returns 3 when more than 40% of the anchor's height lies below the parent's bottom edge. For
     * an anchor with top 900 and height 200 against a parent bottom of 1000, 900 + 120 = 1020 >
     * 1000, so the result is 3. It returns 2 when more than 60% lies above the parent's top, and 1
     * otherwise. The "below" test is checked first.
     */
    private static int pickSide(Rect anchor, Rect parent) {
        // Anchored view should be above/below parent
        if (anchor.top + anchor.height() * 0.6 > parent.bottom) {
            return 3;
        } else if (anchor.bottom - anchor.height() * 0.4 < parent.top) {
            return 2;
        }

        return 1;
    }

    private static Rect getWindowRect(View v) {
        Rect res = new Rect();
        // A null view gives an empty rect at 0,0 instead of null.
        if (v == null) return res;

        int[] loc = new int[2];
        v.getLocationInWindow(loc);

        int left = loc[0];
        int top = loc[1];

        // The size is scaled by scaleX and scaleY and truncated to int, so the rect matches the
        // drawn size rather than the layout size.
        int right = left + (int) (v.getWidth() * v.getScaleX());
        int bottom = top + (int) (v.getHeight() * v.getScaleY());

        res.set(left, top, right, bottom);

        return res;
    }

    /**
     * Returns null if either view is null. The host's left padding shifts both left and right, and
     * its top padding shifts both top and bottom, so the size is kept. For example, a target at
     * (100,200,300,260) with padding 10 left and 24 top becomes (90,176,290,236).
     */
    public static Rect getPaddedRect(View occlusionHost, View occlusionTarget) {
        if (occlusionTarget == null || occlusionHost == null) return null;

        Rect rect = getWindowRect(occlusionTarget);

        Rect targetBounds = new Rect();
        int padding = occlusionHost.getPaddingLeft();

        int windowTopPadding = occlusionHost.getPaddingTop();

        targetBounds.left = rect.left - padding;
        targetBounds.top = rect.top - windowTopPadding;
        targetBounds.right = rect.right - padding;
        targetBounds.bottom = rect.bottom - windowTopPadding;

        return targetBounds;
    }

    public static Rect parseRect(JSONObject boundsJson, int [] decorViewLoc) {
        if (boundsJson == null) return null;

        Rect bounds = new Rect();
        float scaleFactor = CoreCache.scale;
        // Missing keys read as 0. Each value is truncated to int before scaling, so 10.7 at scale
        // 2.5 gives 25, not 26.
        int leftRaw = (int) boundsJson.optDouble("left", 0);
        int topRaw = (int) boundsJson.optDouble("top", 0);
        int rightRaw = (int) boundsJson.optDouble("right", 0);
        int bottomRaw = (int) boundsJson.optDouble("bottom", 0);
        // decorViewLoc must hold at least two entries, the x offset and then the y offset.
        bounds.left = (int) (leftRaw * scaleFactor) + decorViewLoc[0];
        bounds.top = (int) (topRaw * scaleFactor) + decorViewLoc[1];
        bounds.right = (int) (rightRaw * scaleFactor) + decorViewLoc[0];
        bounds.bottom = (int) (bottomRaw * scaleFactor) + decorViewLoc[1];

        return bounds;
    }

    static void applyPlacement(Activity activity,
                               View decorView,
                               View rootView,
                               Rect anchorRect,
                               AssistBoundsListener listener) {

        // Null input returns without calling the listener, so the caller gets no callback at all
        // in that case.
        if (activity == null || decorView == null) return;

        Rect rootRect = ViewBoundsHelper.computeBounds(activity, decorView);
        if (rootRect == null || anchorRect == null) return;

        if (DisplayUtils.isTablet(activity)) {
            boolean isLandscape = DisplayUtils.isLandscape(DisplayUtils.getOrientation(activity));
            if (isLandscape) {
                // In landscape on a tablet, the passed anchor rect is replaced by the root view's
                // visible rect, and the root bounds are replaced by the decor view's own bounds.
                anchorRect = getVisibleRect(decorView, rootView);
                rootRect = ViewBoundsHelper.getViewBounds(decorView);
            }

            int screenHeight = DeviceInfo.getScreenHeight(activity);
            boolean inUpperHalf = ViewBoundsHelper.isInUpperHalf(anchorRect, rootRect, screenHeight);
            if (!inUpperHalf) {
                // Anchors outside the upper half of the screen always report side 3 with status 1,
                // skipping pickSide.
                listener.onSizeChanged(3, 1, anchorRect);
                return;
            }
        }

        int side = pickSide(anchorRect, rootRect);

        // Side 1 means the anchor overlaps the parent, so no side is reported: the anchor is in
        // bounds.
        if (side == 1) {
            listener.onVisibleBoundsChanged(anchorRect);
            return;
        }

        // Out of bounds: the side and status go to onSizeChanged, as AssistController reads them.
        listener.onSizeChanged(side, 2, anchorRect);
    }

    public static Rect getVisibleRect(View decorView, View rootView) {
        if (rootView == null || decorView == null) return null;

        Rect res = new Rect();
        // Starts from the root view's global visible rect, then subtracts the decor view's left
        // and top padding the same way getPaddedRect does.
        rootView.getGlobalVisibleRect(res);

        int padding = decorView.getPaddingLeft();
        int windowTopPadding = decorView.getPaddingTop();

        res.left -= padding;
        res.top -= windowTopPadding;
        res.right -= padding;
        res.bottom -= windowTopPadding;

        return res;
    }
}
