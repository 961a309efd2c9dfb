/*
 * Callbacks for Bluetooth discovery and pairing; onDevicePairingChanged carries the bond state as
 * an int, such as BluetoothDevice.BOND_BONDED or BOND_NONE.
 */
package com.tortetor.rn.intellicar;

import android.bluetooth.BluetoothDevice;

/**
 * What BluetoothEventReceiver reports from the Bluetooth broadcasts: a found device, the end of a
 * scan, a pairing request and a change of bond state.
 */
public interface BluetoothDeviceListener {
    void onDeviceFound(BluetoothDevice device);

    void onDeviceDiscoveryEnd();

    void onDeviceRespondingToPairingRequest(BluetoothDevice device);

    void onDevicePairingChanged(BluetoothDevice device, int currentState);
}
