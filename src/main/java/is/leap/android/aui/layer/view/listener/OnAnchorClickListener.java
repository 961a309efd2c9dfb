/*
 * Single-callback contract invoked when an anchor is clicked.
 */
package is.leap.android.aui.layer.view.listener;

public interface OnAnchorClickListener {
    void onAnchorClick();
}
