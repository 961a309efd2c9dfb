/*
 * Accepts a progress percentage and a view group to attach.
 */
package is.leap.android.aui.components.web;

import android.view.ViewGroup;

public interface ViewContainer {

    void setProgress(float percent);

    void attachContainer(ViewGroup view);
}
