/*
 * Reports connectivity on API 24 and later by registering a default-network callback with
 * ConnectivityManager while the base class has listeners. onAvailable reports connected and onLost
 * reports disconnected; the base class drops repeated states and delivers changes on the main
 * thread.
 */
package leap.network.connectivity;

import android.annotation.TargetApi;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.Network;

import androidx.annotation.NonNull;

import leap.network.connectivity.status.AbstractNetworkStatus;

@TargetApi(24)
public class NetworkCallbackMonitor extends AbstractNetworkStatus {

    /**
     * The same callback instance must be passed to both register and unregister, which is why it
     * is kept in a final field.
     */
    private final NetworkCallback networkCallback = new NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            notifyConnected(true);
        }

        @Override
        public void onLost(Network network) {
            notifyConnected(false);
        }
    };

    @NonNull
    ConnectivityManager connectivityManager;

    public NetworkCallbackMonitor(@NonNull ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
    }

    @Override
    protected void startListening() {
        // Registering a callback that is already registered throws, so start and stop are kept
        // paired by the base class's listening flag.
        connectivityManager.registerDefaultNetworkCallback(networkCallback);
    }

    @Override
    protected void stopListening() {
        connectivityManager.unregisterNetworkCallback(networkCallback);
    }
}
