/*
 * Gives access to the WebView, content view and Activity hosting the UI.
 */
package is.leap.android.aui.components.web;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

public interface HostView {

    WebView getWebView();

    View getContentView();

    Activity getActivity();
}
