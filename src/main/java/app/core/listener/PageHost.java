/*
 * Owner that says whether the flow is static and is told of state changes.
 */
package app.core.listener;

public interface PageHost {
    boolean isStaticFlow();
    void onStateChanged();
}
