/*
 * Tracks one view through a weak reference, together with a name, an index, an id from
 * StringUtils.newId, state flags, tags and bounds. The weak reference lets the view be garbage
 * collected, after which getView returns null, so callers must check the result.
 */
package app.assist.config;

import android.graphics.Rect;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.List;

import app.ui.tracking.StringUtils;

public class ViewNode {
    private final WeakReference<View> viewRef;
    private final String name;
    public final int index;
    public final String id;
    private boolean active;
    private boolean attached;
    private boolean hidden;
    /**
     * Null until setTags is called; hasNoTags treats null and an empty list alike.
     */
    private List<String> tags;
    public Rect bounds;
    public Rect clipBounds;

    public ViewNode(View view, String name, int index) {
        this.viewRef = new WeakReference<>(view);
        this.name = name;
        this.index = index;
        this.tags = null;
        // The id is produced by StringUtils.newId when the node is constructed, not derived from
        // the view or its name.
        this.id = StringUtils.newId();
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setAttached(boolean attached) {
        this.attached = attached;
    }

    public String getName() {
        return name;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public View getView() {
        return viewRef.get();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isAttached() {
        return attached;
    }

    public boolean hasNoTags() {
        return tags == null || tags.isEmpty();
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isActive() {
        return active;
    }
}
