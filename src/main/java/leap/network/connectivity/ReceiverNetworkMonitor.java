/*
 * Reports connectivity below API 24 by registering a receiver for the CONNECTIVITY_ACTION
 * broadcast while listeners exist. Each broadcast re-reads the active network info and reports
 * whether a network is connected or connecting. The base class filters out states that have not
 * changed.
 */
package leap.network.connectivity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import leap.network.connectivity.status.AbstractNetworkStatus;

public class ReceiverNetworkMonitor extends AbstractNetworkStatus {

    private final ConnectivityReceiver receiver;
    private final Context context;

    @SuppressWarnings("deprecation")
    @SuppressLint("MissingPermission")
    private boolean isConnected(NetworkInfo networkInfo) {

        if (networkInfo == null) {
            return false;
        }
        return networkInfo.isConnectedOrConnecting();
    }

    public ReceiverNetworkMonitor(Context context, ConnectivityManager connectivityManager) {
        this.context = context;
        this.receiver = new ConnectivityReceiver(connectivityManager);
    }

    @Override
    protected void startListening() {
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void stopListening() {
        // unregisterReceiver throws if the receiver is not registered, so this must only follow
        // startListening; the base class's listening flag keeps that order.
        context.unregisterReceiver(receiver);
    }

    /**
     * An inner class so it can call the outer isConnected and notifyConnected; the intent's
     * contents are ignored.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {

        private final ConnectivityManager connectivityManager;

        public ConnectivityReceiver(ConnectivityManager connectivityManager) {
            this.connectivityManager = connectivityManager;
        }

        @SuppressWarnings("deprecation")
        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            notifyConnected(isConnected(networkInfo));
        }
    }
}
