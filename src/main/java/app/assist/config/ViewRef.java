/*
 * Pairs a visibility flag with an optional weak reference to a view. getView returns null when no
 * reference was given or when the view has been collected.
 */
package app.assist.config;

import android.view.View;

import java.lang.ref.WeakReference;

public class ViewRef {
    private final boolean visible;
    private WeakReference<View> viewRef;

    public ViewRef(boolean visible) {
        this.visible = visible;
    }

    public ViewRef(boolean isVisible, WeakReference<View> viewRef) {
        this.visible = isVisible;
        this.viewRef = viewRef;
    }

    public View getView() {
        if (viewRef == null) return null;
        return viewRef.get();
    }

    public boolean isVisible() {
        return visible;
    }
}
