/*
 * Contract for connectivity monitors: callers register Listener objects to be told of connected
 * and disconnected changes, and can also poll isDisconnected.
 */
package leap.network.connectivity.status;

public interface NetworkStatus {

    public interface Listener {
        /**
         * True means connected, false means disconnected.
         */
        void onConnectivityChanged(boolean connectivityStatus);
    }

    boolean isDisconnected();

    void addListener(Listener listener);

    void removeListener(Listener listener);
}
