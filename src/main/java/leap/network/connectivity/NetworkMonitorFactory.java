/*
 * Chooses the connectivity monitor by platform level: the network-callback monitor from API 24 (N)
 * upward, otherwise the broadcast-receiver monitor, which also keeps the context so it can
 * register its receiver.
 */
package leap.network.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import leap.network.connectivity.status.NetworkStatus;

public class NetworkMonitorFactory {

    public static NetworkStatus createMonitor(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return new NetworkCallbackMonitor(connectivityManager);
        } else {
            return new ReceiverNetworkMonitor(context, connectivityManager);
        }
    }
}
