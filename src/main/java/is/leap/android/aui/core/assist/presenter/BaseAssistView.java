/*
 * Abstract base for assist views tied to an activity: it holds the bound step, the listeners, the
 * session and the tooltip state, and leaves layout, visibility and styling to subclasses.
 * bindModel must run before styling or positioning, because the alignment, style and settings
 * lookups all read the step it stores. updatePosition and refresh send every reposition through
 * the subclass's layoutAnchor, and the zone checks tell callers whether a rectangle sits near the
 * top or bottom edge of the screen.
 */
package is.leap.android.aui.core.assist.presenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

import app.core.SdkContext;
import app.assist.config.DismissOptions;
import app.assist.config.ExtraProps;
import app.assist.config.ShapeStyle;
import app.assist.config.Step;
import app.assist.config.Tooltip;
import is.leap.android.aui.layer.view.listener.AnimationEndListener;
import is.leap.android.aui.layer.view.listener.AssistEventListener;
import is.leap.android.aui.components.web.ViewContainer;
import is.leap.android.aui.components.web.WebViewListener;
import is.leap.android.aui.util.DisplayUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class BaseAssistView {

    protected boolean enabled;

    protected ScrollListener scrollListener;

    WebViewListener host;

    ViewContainer helper;

    Tooltip boundsState;

    AssistEventListener eventListener;

    protected SdkContext session;

    private String label;
    protected Step step;

    Runnable pendingUpdate;

    /**
     * Held weakly so this view does not keep the activity alive; getContext and getActivity return
     * null once the activity has been collected.
     */
    WeakReference<Activity> activityRef;

    BaseAssistView(Activity activity){
        this.activityRef = new WeakReference<>(activity);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getLabel() {
        return label;
    }

    boolean hasHighlightAnchor() {
        return step != null && step.highlightAnchor;
    }

    boolean hasQueuedBounds() {
        return boundsState != null && boundsState.getCollapsed();
    }

    boolean hasPendingFlag() {
        return boundsState != null && boundsState.leftAlign;
    }

    public boolean isAccessibilityEnabled() {
        return DisplayUtils.isAccessibilityEnabled(getContext());
    }

    public ExtraProps getSettings() {
        return step == null ? null : step.extraProps;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Does nothing without a session, because the handler comes from it; in that case
     * pendingUpdate stays set.
     */
    public void cancelPendingUpdate() {
        if (pendingUpdate != null && this.session != null) {
            session.getHandler().removeCallbacks(pendingUpdate);
            pendingUpdate = null;
        }
    }

    /**
     * An explicit align wins, and only a null align falls back to the step's layout alignment, so
     * refresh always uses the step's value; the result, which may still be null, goes to
     * layoutAnchor.
     */
    public void updatePosition(final Rect targetRect, final Rect viewport, String align) {
        if(align == null && step != null && step.layoutInfo != null){
            align = step.layoutInfo.alignment;
        }
        layoutAnchor(targetRect, viewport, align);
    }

    void onSourceChanged(String position) { }

    private String getSourceId(){
        return step != null && step.layoutInfo != null ? step.layoutInfo.alignment : null;
    }

    // True when the bounds overlap a 70-unit band at the top of the screen
    protected boolean isInTopZone(Rect bounds){
        // The first test catches bounds that start above the screen edge but end within the band,
        // and the others catch a top inside it; with a 210 px band, top -50 bottom 100 and top 120
        // both qualify.
        int fLimit = DisplayUtils.toPx(getContext(), 70f);
        boolean cond2 = bounds.top < 0 && bounds.bottom <= fLimit;
        boolean cond3 = bounds.top > 0 && bounds.top < fLimit;
        boolean cond4 = bounds.top >= 0 && bounds.bottom <= fLimit;
        return cond2 || cond3 || cond4;
    }

    // True when the anchor overlaps a 70-unit band at the bottom of the screen
    protected boolean isInBottomZone(Rect anchor, Rect screen){
        int fLimit = DisplayUtils.toPx(getContext(), 70f);
        // Worked example: if 70 converts to 210 px and screen.bottom is 2000, threshold is 1790;
        // an anchor spanning 1700 to 1800 matches the first test, while one spanning 1600 to 1700
        // matches none.
        int threshold = screen.bottom - fLimit;
        boolean cond1 = anchor.top < threshold && anchor.bottom >= threshold;
        boolean cond2 = anchor.top > threshold && anchor.top < screen.bottom;
        boolean cond3 = anchor.top >= threshold && anchor.bottom <= screen.bottom;
        return cond1 || cond2 || cond3;
    }

    public void refresh(Rect targetRect, Rect viewportRect){
        updatePosition(targetRect, viewportRect, null);
    }

    public void setEventListener(AssistEventListener listener) {
        this.eventListener = listener;
    }

    public void setScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setHost(WebViewListener host) {
        this.host = host;
    }

    public void setHelper(ViewContainer helper) {
        this.helper = helper;
    }

    public void setSession(SdkContext session) {
        this.session = session;
    }

    /**
     * The step is stored first because applyAnchorStyle implementations read it back through
     * getSettings. Without layoutInfo the method stops after storing, so neither style hook runs;
     * onSourceChanged gets the step's alignment only when the subclass reports itself eligible.
     */
    public void bindModel(Step model) {
        this.step = model;
        if (step == null || step.layoutInfo == null) return;
        if (isEligible()) {
            this.onSourceChanged(getSourceId());
        }
        applyAnchorStyle(getStyle());
        applyStyle(step.layoutInfo.dismissAction);
    }

    public void setBoundsState(Tooltip boundsState) {
        this.boundsState = boundsState;
    }

    ShapeStyle getStyle(){
        return step == null || step.layoutInfo == null ? null : step.layoutInfo.style;
    }

    public abstract void trackEvent(String key, Map<String, String> properties);

    public abstract boolean isEligible();

    public abstract void onAttached();
    public abstract void setVisible(boolean visible);

    public abstract void show();

    public void hide(){ setVisible(true); }

    public abstract void layoutAnchor(Rect targetRect, Rect viewport, String align);

    protected abstract void onBoundsUpdated(Rect screenRect);
    public abstract void applyStyle(DismissOptions options);
    public abstract void applyAnchorStyle(ShapeStyle settings);

    /**
     * True only when the subclass is not eligible, a step is bound, and its type is neither BEACON
     * nor LABEL.
     */
    public boolean shouldShowLabel() {
        return !isEligible() && step != null && !"BEACON".equals(step.type) && !"LABEL".equals(step.type);
    }

    // -1 means unset, so the default is used instead
    public float resolveWidthPx(ShapeStyle style, int defaultPx) {
        // Reads the style's elevation field; a null style or a value of -1 falls back to
        // defaultPx, so a null style with defaultPx 12 yields toPxFloat of 12.
        float value = style == null ? -1f : style.elevation;
        if (value == -1f) value = defaultPx;
        return DisplayUtils.toPxFloat(getContext(), value);
    }

    // -1 means unset, so the default is used instead
    public float resolveHeightPx(ShapeStyle style, int defaultPx) {
        // Same fallback as resolveWidthPx, but reading cornerRadius.
        float value = style == null ? -1f : style.cornerRadius;
        if (value == -1f) value = defaultPx;
        return DisplayUtils.toPxFloat(getContext(), value);
    }

    public Context getContext(){
        return this.activityRef.get();
    }

    public Activity getActivity() { return this.activityRef.get(); }

    public void onResized(int visible) { }

    public void addAnimatorListener(AnimationEndListener listener) { }

    public void setAnimatorListener(AnimationEndListener listener) { }

    public interface ScrollListener {
        void onScroll(Rect rect, int i, boolean animated);
    }
}
