/*
 * Turns Bluetooth broadcasts into calls on a BluetoothDeviceListener: a found device, a pairing
 * request, the end of discovery and a bond-state change each map to one listener method. An intent
 * that is null or has a null or empty action, or the text "null" in any case, is dropped, as is
 * any broadcast that arrives before setListener.
 */
package com.tortetor.rn.intellicar;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BluetoothEventReceiver extends BroadcastReceiver {

    private BluetoothDeviceListener listener;

    public void setListener(BluetoothDeviceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(HexUtils.isNotNull(intent)) {
            String action = intent.getAction();
            if (HexUtils.isNotEmpty(action)) {
                if(HexUtils.isNotNull(listener)) {
                    if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                        // Device broadcasts without EXTRA_DEVICE are skipped, so the listener
                        // never receives a null device.
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (HexUtils.isNotNull(device)) {
                            Log.d("BTConnectionManager", "Bt scan device: " + device.getName());
                            listener.onDeviceFound(device);
                        }
                    } else if (action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (HexUtils.isNotNull(device)) {
                            listener.onDeviceRespondingToPairingRequest(device);
                        }
                    } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                        listener.onDeviceDiscoveryEnd();
                    } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        // Both bond-state extras default to -1 when absent. The current state is
                        // read again for the listener, so a missing extra reaches it as -1.
                        Log.d("BTConnectionManager", "ACTION_BOND_STATE_CHANGED: " +
                                intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1) +
                                ", prev: " +
                                intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1)
                        );
                        if (HexUtils.isNotNull(device)) {
                            listener.onDevicePairingChanged(device, intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1));
                        }
                    }
                }
            }
        }
    }
}
