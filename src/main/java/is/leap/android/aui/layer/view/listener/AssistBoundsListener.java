/*
 * Callback contract for changes to an assist view's bounds, visible bounds and size.
 */
package is.leap.android.aui.layer.view.listener;

import android.graphics.Rect;

public interface AssistBoundsListener {
    void onBoundsChanged(Rect bounds);
    void onVisibleBoundsChanged(Rect bounds);
    void onSizeChanged(int w, int h, Rect old);
}
