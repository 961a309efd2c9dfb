/*
 * Coordinates one assist step on screen. bindAssist builds the layer through ActionFactory,
 * together with an ArrowView. attachTargetView or attachView then hands the target to
 * ScrollWatcher, whose bounds callbacks decide between showing the layer in place, scrolling it
 * into view, or showing the arrow. onBoundsChanged, onSizeChanged and onVisibleBoundsChanged post
 * their work to the main handler. hasScrolled limits the scroll-into-view path to one run per
 * restart, except when onScroll passes disableScroll. Web steps skip ScrollWatcher and are driven
 * through ArrowController scripts. restart and cleanUp drop the arrow, layer, watchers and the
 * delayed re-measure.
 */
package is.leap.android.aui.engine.assist;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.ads.trigger.IdParser;
import app.assist.config.Step;
import app.assist.config.Tooltip;
import app.core.SdkContext;
import is.leap.android.aui.DebugLog;
import is.leap.android.aui.layer.view.listener.AssistBoundsListener;
import is.leap.android.aui.layer.view.listener.AssistEventListener;
import is.leap.android.aui.layer.view.listener.OnAnchorClickListener;
import is.leap.android.aui.core.assist.presenter.BaseAssistView;
import is.leap.android.aui.core.assist.presenter.BasePopup;
import is.leap.android.aui.components.web.HostView;
import is.leap.android.aui.components.web.ViewContainer;
import is.leap.android.aui.components.web.WebViewListener;
import is.leap.android.aui.util.DisplayUtils;
import is.leap.android.aui.ui.assist.view.ArrowView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;

public class AssistController implements AssistBoundsListener, BoundsHelper.Listener, ArrowView.Listener, BaseAssistView.ScrollListener {

    /**
     * Step being shown. It stays null until bindAssist, and methods that read it return early
     * while it is null.
     */
    private Step assistInfo;
    /**
     * Held weakly so the controller does not keep the host's view alive. It is set by
     * attachTargetView or attachView and read through DisplayUtils.unwrap, which may yield null
     * once the view is gone.
     */
    private WeakReference<View> targetRef;
    private final OnAnchorClickListener delegate;
    private final SdkContext handler;
    private final ScrollWatcher scrollWatcher;
    private final WebViewListener hostListener;
    private final AssistEventListener assistListener;
    private final ViewContainer scrollListener;
    private final HostView host;
    private BaseAssistView assistLayer;
    private ArrowView arrowView;
    /**
     * Rect last reported by onSizeChanged or onVisibleBoundsChanged. onVisibleBoundsChanged
     * compares against it to skip unchanged refreshes, and tryShowArrow receives it. cleanUp sets
     * it to null.
     */
    private Rect lastBounds;
    /**
     * Set by onPaused and onResumed and forwarded to ArrowView.update.
     */
    private boolean paused = false;
    /**
     * Delayed re-measure posted by onBoundsChanged. It holds only the latest one, which is what
     * cleanUp cancels.
     */
    private Runnable pendingRunnable;
    /**
     * Once true, the one-time scroll-into-view branches are skipped until restart sets it back to
     * false.
     */
    private boolean hasScrolled;
    private final ArrowController arrowController;
    private final ViewSource viewSource;
    private Tooltip assistConfig;

    /**
     * ScrollWatcher and ArrowController both receive this controller as their listener, so their
     * bounds and arrow callbacks come back into this class.
     */
    AssistController(SdkContext handler, OnAnchorClickListener delegate, WebViewListener host, AssistEventListener assistListener, ViewContainer scrollListener, HostView hostView, ViewSource source) {
        this.delegate = delegate;
        this.handler = handler;
        this.scrollWatcher = new ScrollWatcher(handler, this, hostView);
        this.hostListener = host;
        this.assistListener = assistListener;
        this.scrollListener = scrollListener;
        this.host = hostView;
        this.arrowController = new ArrowController(handler, delegate, this, hostView);
        this.viewSource = source;
    }

    /**
     * Does nothing unless the step's focus flag is set. Web steps focus through an injected
     * script; native steps focus the first EditText found under the view.
     */
    private void handleArrowFocus(View view) {
        if (assistInfo == null) return;
        if (assistInfo.isWeb) {
            if (assistInfo.focus) focusWebView();
        } else if (assistInfo.focus) {
            ViewBoundsHelper.focusEditText(view);
        }
    }

    private View findTargetView() {
        return DisplayUtils.unwrap(targetRef);
    }

    private void resetLayer() {
        if (assistLayer != null) assistLayer.hide();
    }

    private void hideArrow() {
        if (arrowView != null) arrowView.hide();
    }

    /**
     * The script is the step identifier joined with the focus action by IdParser.append. The same
     * action string is passed to runScript alongside the script.
     */
    private void focusWebView() {
        final WebView webView = host.getWebView();
        if (assistInfo == null || webView == null) return;
        final String resourceId = assistInfo.identifier;
        final String action = "javascript:focus";
        final String script = IdParser.append(resourceId, action);
        arrowController.runScript(webView, script, action);
    }

    interface ViewSource {
        View getAnchorView();
        View getTargetView();
    }

    void resetAndHide() {
        resetLayer();
        hideArrow();
    }

    /**
     * True only for BasePopup layers, which is what getAssistGroup and setClickableIds cast to.
     */
    public boolean hasAssistLayerView() {
        return assistLayer != null && assistLayer instanceof BasePopup;
    }

    boolean isAssistLayerVisible() {
        return assistLayer != null && assistLayer.isEligible();
    }

    private boolean shouldShowArrow() {
        return assistConfig != null && assistConfig.leftAlign;
    }

    public void hideLayer() {
        if (assistLayer == null) return;
        assistLayer.cancelPendingUpdate();
        assistLayer.setVisible(false);
    }

    /**
     * Hides the layer, calls onAttached, then drops the reference so the next bindAssist builds a
     * new layer.
     */
    private void detachAssistLayer() {
        if (assistLayer != null) {
            assistLayer.setVisible(false);
            assistLayer.onAttached();
            assistLayer = null;
        }
    }

    /**
     * Releases the arrow and nulls it, so onSizeChanged creates a fresh ArrowView the next time it
     * needs one.
     */
    void removeArrow() {
        if (arrowView != null) {
            DebugLog.log(" Arrow removed ");
            arrowView.hide();
            arrowView.release();
            arrowView = null;
        }
    }

    public void restart() {
        hasScrolled = false;
        cleanUp();
    }

    /**
     * The order runs as follows: forget the bounds, stop the watchers so no new callbacks arrive,
     * remove the arrow and layer, then cancel the pending re-measure.
     */
    void cleanUp() {
        lastBounds = null;
        releaseWatchers();
        clearAssist();
        handler.cancelTask(pendingRunnable);
    }

    /**
     * A script is loaded only when buildScript returns a non-empty string for the step's
     * identifier and type. typeSuffix supplies the action label.
     */
    private void injectScript(WebView webView) {
        if (assistInfo == null || webView == null) return;
        String type = assistInfo.type;
        String script = ArrowController.buildScript(assistInfo.identifier, type);
        if (script != null && !script.isEmpty()) {
            String action = ArrowController.typeSuffix(assistInfo.type);
            arrowController.loadScript(webView, script, action);
        }
    }

    private void clearAssist() {
        removeArrow();
        detachAssistLayer();
    }

    /**
     * Calls show on the current layer and does nothing without one. showAssist uses it when a
     * layer is already eligible.
     */
    public void suspendLayer() {
        if (assistLayer == null) return;
        assistLayer.show();
    }

    private void markScrolled() {
        hasScrolled = true;
    }

    /**
     * With no activity the raw value 40 is returned unconverted. Otherwise the configured
     * iconBottomMargin, or 40 when no config is bound, goes through DisplayUtils.dpToPx.
     */
    private int getArrowOffset(Activity activity) {
        if (null == activity) return 40;
        return DisplayUtils.dpToPx(activity, assistConfig == null ? 40.0F : assistConfig.iconBottomMargin);
    }

    /**
     * For a "CLICK" step the target itself is clicked and the delegate is told of an anchor click.
     * attachTargetView then skips bounds watching because this returns true.
     */
    private boolean performClickAction(View targetView) {
        if (assistInfo == null) return false;
        if ("CLICK".equals(assistInfo.type)) {
            targetView.performClick();
            delegate.onAnchorClick();
            return true;
        }
        return false;
    }

    /**
     * Only layers that report shouldShowLabel get the scroll listener and take the
     * scroll-into-view branches.
     */
    private boolean hasAssistLayer() {
        return assistLayer != null && assistLayer.shouldShowLabel();
    }

    /**
     * True if the session supplies either a target view or an anchor view through ViewSource.
     */
    public boolean hasViewSource() {
        return viewSource.getTargetView() != null || viewSource.getAnchorView() != null;
    }

    void releaseWatchers() {
        arrowController.clear();
        scrollWatcher.reset();
    }

    @Override
    public void onPaused() {
        paused = true;
    }

    @Override
    public void onResumed() {
        paused = false;
    }

    /**
     * The rect is computed on the calling thread, and only setBounds is posted to the main
     * handler. An arrow removed before the post runs is not set.
     */
    private void updateArrowPosition() {
        // With no arrow there is nothing to reposition. A null rect from computeRect also leaves
        // the arrow as it is.
        if (arrowView == null) return;
        final Rect bounds = arrowView.computeRect(host.getActivity(), host.getContentView(), getArrowOffset(host.getActivity()));
        if (bounds == null) return;
        handler.getMainHandler().post(new Runnable() {
            public void run() {
                if (arrowView != null) arrowView.setBounds(bounds);
            }
        });
    }

    @Override
    public void onBoundsChanged(final Rect visibleBounds) {
        // Posted to the main handler because it touches views and starts ViewTreeObserver
        // listeners.
        Runnable boundsAdjustRunnable = new Runnable() {
            public void run() {
                View target = findTargetView();
                View contentView = host.getContentView();
                // Web targets are positioned through the script controller
                if (assistInfo == null || !assistInfo.isWeb) {
                    scrollWatcher.startWatching(contentView, target, visibleBounds);
                    // Measure the target again after a delay and restart watching with the new bounds
                    pendingRunnable = new Runnable() {
                        public void run() {
                            View targetView = findTargetView();
                            View contentView = host.getContentView();
                            if (contentView == null) return;
                            Rect bounds = BoundsCalculator.getPaddedRect(contentView, targetView);
                            scrollWatcher.startWatching(contentView, targetView, bounds);
                        }
                    };
                    // The re-measure runs 1200 ms later. It reads the target and content view
                    // again at that time, so a target replaced in the meantime is the one
                    // measured.
                    handler.getMainHandler().postDelayed(pendingRunnable, 1200L);
                    return;
                }
                // Web steps are positioned by ArrowController with the bounds exactly as reported.
                arrowController.positionAt(contentView, target, visibleBounds);
            }
        };
        handler.getMainHandler().post(boundsAdjustRunnable);
    }

    @Override
    public void onSizeChanged(final int visibility, final int visibilityStatus, Rect completeBounds) {
        handler.getMainHandler().post(new Runnable() {
            public void run() {
                DebugLog.log("Bound :: onOutBound");
                boolean scrolled = false;
                Activity activity = host.getActivity();
                if (hasAssistLayer() && !hasScrolled) {
                    // For example, visibilityStatus 1 gives scroll mode -2, and any other status
                    // gives -1.
                    int scrollMode = 1 == visibilityStatus ? -2 : -1;
                    scrolled = showAssistInRect(activity, completeBounds, scrollMode);
                    // hasScrolled is set even when showAssistInRect returned false, so this
                    // attempt is not repeated on later size changes.
                    markScrolled();
                    View target = findTargetView();
                    handleArrowFocus(target);
                }
                if (scrolled) return;
                resetLayer();
                lastBounds = completeBounds;
                View contentView = host.getContentView();
                // The arrow may have been removed by onVisibleBoundsChanged, so it is rebuilt here
                // on demand.
                if (null == arrowView) {
                    arrowView = new ArrowView(contentView, shouldShowArrow(), AssistController.this);
                }
                // The arrow rect is computed and applied only while the session supplies a target
                // or an anchor view.
                if (hasViewSource()) {
                    Rect bounds = arrowView.computeRect(activity, contentView, getArrowOffset(activity));
                    arrowView.update(bounds, visibility, visibilityStatus, paused);
                }
            }
        });
    }

    @Override
    public void onArrowPosition(final int visibility) {
        tryShowArrow(visibility, lastBounds);
    }

    /**
     * Called when the target is back in view. The arrow is always removed first, even when the
     * bounds are unchanged.
     */
    @Override
    public void onVisibleBoundsChanged(final Rect scrollBounds) {
        handler.getMainHandler().post(new Runnable() {
            public void run() {
                DebugLog.log("Bound :: onInBound");
                removeArrow();
                // After cleanUp lastBounds is null, and equals(null) is false, so the first
                // in-bound call after a reset always proceeds.
                if (scrollBounds.equals(lastBounds)) return;
                if (assistLayer == null) return;
                // refresh receives the previous and the new rect before lastBounds is overwritten.
                assistLayer.refresh(lastBounds, scrollBounds);
                assistLayer.show();
                lastBounds = scrollBounds;
                Activity activity = host.getActivity();
                // In landscape the one-time scroll-into-view uses mode -2.
                if (DisplayUtils.isLandscape(activity) && hasAssistLayer() && !hasScrolled) {
                    int scrollMode = -2;
                    showAssistInRect(activity, scrollBounds, scrollMode);
                    markScrolled();
                }
            }
        });
    }

    @Override
    public void onScroll(Rect bounds, int direction, boolean disableScroll) {
        DebugLog.log("scrollTo: " + direction);
        if (hasAssistLayer() && (!hasScrolled || disableScroll)) {
            Activity activity = host.getActivity();
            // Landscape always uses -2; in portrait the caller's direction is used unchanged.
            int scrollMode = DisplayUtils.isLandscape(activity) ? -2 : direction;
            showAssistInRect(activity, bounds, scrollMode);
            markScrolled();
        }
        handleArrowFocus(findTargetView());
    }

    private boolean showAssistInRect(Activity activity, Rect bounds, int scrollHint) {
        return BoundsHelper.showArrow(activity, bounds, viewSource.getAnchorView(), viewSource.getTargetView(), this, scrollHint);
    }

    /**
     * Scroll mode is -1 in portrait and -2 in landscape. If BoundsHelper does not show the arrow,
     * the layout is reset only for direction 1 or in landscape.
     */
    private void tryShowArrow(int scrollDirection, Rect bounds) {
        Activity activity = host.getActivity();
        int scrollMode = DisplayUtils.isLandscape(activity) ? -2 : -1;
        boolean shown = BoundsHelper.showArrow(activity, bounds, viewSource.getAnchorView(), viewSource.getTargetView(), this, scrollMode);
        if (shown) {
            View target = findTargetView();
            handleArrowFocus(target);
        } else if (scrollDirection == 1 || DisplayUtils.isLandscape(activity)) {
            DisplayUtils.resetLayout(activity);
        }
    }

    /**
     * targetRef is set before the click check so that findTargetView works for the click path and
     * for later callbacks. CLICK steps return before any watching starts.
     */
    void attachTargetView(View argView) {
        targetRef = new WeakReference<>(argView);
        if (performClickAction(argView)) return;
        View contentView = host.getContentView();
        scrollWatcher.notifyBounds(contentView, argView);
    }

    void injectIntoWebView() {
        injectScript(host.getWebView());
    }

    /**
     * assistConfig and assistInfo are stored before the layer is created. If ActionFactory returns
     * null, the method returns without an ArrowView or any listeners.
     */
    void bindAssist(Step info, Map<String, String> eventProperties, Tooltip displayConfiguration, String screenName, Set<String> gestureIds, boolean canDismiss) {
        assistConfig = displayConfiguration;
        View contentView = host.getContentView();
        assistInfo = info;
        // The layer kind is chosen by ActionFactory from the step's type, accessibility text and
        // iframe flag.
        assistLayer = ActionFactory.createAction(host.getActivity(), info.type, info.accessibilityText, info.isIFramePresent, contentView);
        if (null == assistLayer) return;
        arrowView = new ArrowView(contentView, shouldShowArrow(), this);
        if (displayConfiguration != null) {
            assistLayer.setBoundsState(displayConfiguration);
        }
        assistLayer.setSession(handler);
        assistLayer.setEnabled(canDismiss);
        assistLayer.bindModel(info);
        assistLayer.setLabel(screenName);
        String htmlUrl = info.htmlUrl;
        // The event identifier is derived from the step's htmlUrl by Step.resolveUrl and sent with
        // the caller's event properties.
        String identifier = Step.resolveUrl(htmlUrl);
        assistLayer.trackEvent(identifier, eventProperties);
        assistLayer.setHost(hostListener);
        assistLayer.setEventListener(assistListener);
        assistLayer.setHelper(scrollListener);
        // Only label layers report scrolls back to onScroll.
        if (hasAssistLayer()) assistLayer.setScrollListener(this);
        // Clickable ids are applied only to popup layers and only when a set was given.
        if (hasAssistLayerView() && gestureIds != null) {
            ((BasePopup) assistLayer).setClickableIds(gestureIds);
        }
    }

    /**
     * The layer is told of the new layout first, then the arrow rect is recomputed and posted.
     */
    public void updateArrowOffset(final int newLayout) {
        if (assistLayer != null) {
            assistLayer.onResized(newLayout);
        }
        updateArrowPosition();
    }

    /**
     * Same as attachTargetView but without the CLICK shortcut, so watching always starts.
     */
    public void attachView(View anchorView) {
        targetRef = new WeakReference<>(anchorView);
        View contentView = host.getContentView();
        scrollWatcher.notifyBounds(contentView, anchorView);
    }

    public ViewGroup getAssistGroup() {
        if (hasAssistLayerView()) {
            return ((BasePopup) assistLayer).getDecorViewGroup();
        }
        return null;
    }
}
