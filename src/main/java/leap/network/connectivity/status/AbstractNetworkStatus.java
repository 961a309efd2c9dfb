/*
 * Base class for connectivity monitors. It keeps the listener set, starts platform listening when
 * the first listener is added and stops it once the last listener is removed, and caches the last
 * reported state. Subclasses call notifyConnected, which posts changes to the main looper.
 */
package leap.network.connectivity.status;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public abstract class AbstractNetworkStatus implements NetworkStatus {

    /**
     * Bound to the main looper, so listeners run on the main thread whatever thread the platform
     * callback arrives on.
     */
    private final Handler handler;

    /**
     * A plain, unsynchronized HashSet, so adding the same listener twice has no effect; it is
     * iterated on the main thread when a change is delivered.
     */
    private final Set<Listener> listeners = new HashSet<>();

    private boolean listening = false;
    /**
     * Null until the first report, and null is read as disconnected. It is not cleared when
     * listening stops, so after a restart only a state that differs from the last one is
     * delivered.
     */
    private Boolean connected;

    public AbstractNetworkStatus() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    protected abstract void startListening();

    protected abstract void stopListening();

    /**
     * Starts listening for connectivity changes once a listener is registered
     * and stops when no listeners remain.
     */
    private void updateListening() {

        if (!listening && !listeners.isEmpty()) {
            startListening();
            listening = true;
        } else if (listening && listeners.isEmpty()) {
            stopListening();
            listening = false;
        }
    }

    @Override
    public boolean isDisconnected() {
        //Unknown state is treated as disconnected
        return connected == null || !connected;
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
        updateListening();
    }

    /**
     * Removing the last listener unregisters the platform listener.
     */
    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
        updateListening();
    }

    /**
     * Example: reporting true, true, false posts two deliveries. The field is updated immediately
     * while listeners hear later, so isDisconnected can change before any listener is told.
     */
    protected void notifyConnected(boolean connected) {

        //only if different
        if (this.connected == null || this.connected != connected) {
            this.connected = connected;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Listeners added after the post but before it runs also receive this change.
                    for (Listener listener : listeners) {
                        listener.onConnectivityChanged(connected);
                    }
                }
            });
        }
    }
}
