/*
 * Exposes lock and unlock commands to JavaScript and drives one Bluetooth round per call. A round
 * waits for an activity and makes sure the adapter is on. It then finds the target among bonded
 * devices or by discovery, bonds it if needed, connects through BluetoothConnectionManager and
 * writes an init string followed by the command. BluetoothEventReceiver reports broadcasts back
 * through the BluetoothDeviceListener methods, and ConnectionHandler turns the manager's messages
 * 1 and 2 into a command send or an error. Progress reaches JavaScript as "currentState" events
 * and failures as "error" events.
 */
package com.tortetor.rn.intellicar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class RNRnIntellicarModule extends ReactContextBaseJavaModule implements BluetoothDeviceListener {
    private static final String TAG = "RNRnIntellicarModule";

    private final ReactApplicationContext reactContext;
    private BluetoothConnectionManager mBluetoothConnectionManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothEventReceiver mBluetoothBroadcastReceiver;
    private Activity mCurrentActivity;

    private String mDevicePasskey;
    private String mDeviceName;
    private String mDeviceMacAddress;
    private int mCarCommand;
    private boolean mDeviceDiscovered;
    /**
     * Once true, later bond-state broadcasts of the round neither start a connection nor report a
     * pairing failure.
     */
    private boolean mCommandSent;

    public static final String BT_CMD_INIT = "SIMCOMSPPFORAPP";
    public static final String BT_CMD_LOCK = "!BTC: #OP02";
    public static final String BT_CMD_UNLOCK = "!BTC: #OP01";
    private static final int REQ_ENABLE_BLUETOOTH = 1002;
    private static final String EVENT_ERROR = "error";
    private static final String EVENT_STATE = "currentState";
    public static final int COMMAND_LOCK = 0;
    public static final int COMMAND_UNLOCK = 1;


    /**
     * Handles only request code 1002, the enable-Bluetooth dialog. Any result other than RESULT_OK
     * ends the round with BT_ENABLE_DENIED.
     */
    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            if (requestCode == REQ_ENABLE_BLUETOOTH) {
                if (resultCode == Activity.RESULT_OK) {
                    onBluetoothEnabled();
                } else {
                    sendErrorEvent(ErrorReason.BT_ENABLE_DENIED.message);
                }
            }
        }
    };

    private final LifecycleEventListener mLifecycleEventListener = new LifecycleEventListener() {
        @Override
        public void onHostResume() {
            Log.d("BTConnectionManager", "onHostResume: "+(getCurrentActivity() == null));
            // Cached because the dialog and the receiver registration both need an activity;
            // initiateLock and initiateUnlock keep retrying until this is non-null.
            mCurrentActivity = getCurrentActivity();
        }

        @Override
        public void onHostPause() {
            Log.d("BTConnectionManager", "onHostPause");
        }

        @Override
        public void onHostDestroy() {
            Log.d("BTConnectionManager", "onHostDestroy");
            // Closes any open connection and releases the scan receiver when the host is destroyed.
            disconnectConnection();
            unregisterBluetoothReceiver();
        }
    };


    /**
     * Registers both listeners on the application context so dialog results and host lifecycle
     * reach this module. The current activity may still be null at this point.
     */
    public RNRnIntellicarModule(ReactApplicationContext reactContext) {
        super(reactContext);
        Log.d("BTConnectionManager", "RNRnIntellicarModule constructor");
        this.reactContext = reactContext;
        this.reactContext.addActivityEventListener(mActivityEventListener);
        this.reactContext.addLifecycleEventListener(mLifecycleEventListener);
        this.mCurrentActivity = this.getCurrentActivity();
    }

    @Override
    public String getName() {
        return "RNRnIntellicar";
    }

    /**
     * Sets the target device and the unlock command for this round. With no activity yet it
     * reposts itself every 200 ms on the calling thread's looper until onHostResume has stored
     * one.
     */
    @ReactMethod
    public void initiateUnlock() {
        mCarCommand = COMMAND_UNLOCK;
        mDeviceName = "XX00XX0000";
        mDeviceMacAddress = "02:00:00:00:00:01";
        mDevicePasskey = "<DEVICE_PASSKEY>";
        if (mCurrentActivity == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initiateUnlock();
                }
            }, 200);
        } else {
            initiateBluetoothProcess();
        }
    }

    /**
     * Same as initiateUnlock but selects COMMAND_LOCK, so the command written later starts with
     * "!BTC: #OP02".
     */
    @ReactMethod
    public void initiateLock() {
        mCarCommand = COMMAND_LOCK;
        mDeviceName = "XX00XX0000";
        mDeviceMacAddress = "02:00:00:00:00:01";
        mDevicePasskey = "<DEVICE_PASSKEY>";
        if (mCurrentActivity == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initiateLock();
                }
            }, 200);
        } else {
            initiateBluetoothProcess();
        }
    }

    @ReactMethod
    public void disconnect() {
        disconnectConnection();
    }

    @SuppressLint("MissingPermission")
    private void initiateBluetoothProcess() {
        Log.d("BTConnectionManager", "initiateBluetoothProcess");
        if (mCurrentActivity ==  null) {
            Log.d("BTConnectionManager", "mCurrentActivity null");
            return;
        }
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (checkDeviceSupportBluetooth()) {
            if (!mBluetoothAdapter.isEnabled()) {
                showDialogForEnablingBluetooth();
            } else {
                onBluetoothEnabled();
            }
        } else {
            sendErrorEvent(ErrorReason.NO_BT_SUPPORT.message);
        }
    }

    private void showDialogForEnablingBluetooth() {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        mCurrentActivity.startActivityForResult(intent, REQ_ENABLE_BLUETOOTH);
    }

    private void onBluetoothEnabled() {
        Log.d("BTConnectionManager", "onBluetoothEnabled");
        initiateBluetoothDiscoveryForIntellicar();
    }

    private void initiateBluetoothDiscoveryForIntellicar() {
        Log.d("BTConnectionManager", "initiateBluetoothDiscoveryForIntellicar");
        // Each round starts with the target not yet seen and no command sent.
        mDeviceDiscovered = false;
        mCommandSent = false;
        sendStateEvent(ConnectionState.SCAN.message);
        // A target that is already bonded skips discovery. onDeviceFound runs 100 ms later on this
        // thread's looper, and the return means no new receiver is registered for this round.
        for(BluetoothDevice device : mBluetoothAdapter.getBondedDevices()) {
            if (checkIfFoundDeviceIsKleDevice(device)) {
                Log.d("BTConnectionManager", "already paired");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onDeviceFound(device);
                    }
                }, 100);
                return;
            }
        }

        // Stops a scan that is already running before the receiver is replaced and the new scan
        // starts.
        if(mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }

        // The receiver reports found devices, bond changes and the end of the scan back to this
        // module through BluetoothDeviceListener. It replaces the receiver of an earlier round.
        unregisterBluetoothReceiver();
        mBluetoothBroadcastReceiver = new BluetoothEventReceiver();
        mBluetoothBroadcastReceiver.setListener(this);
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mCurrentActivity.registerReceiver(mBluetoothBroadcastReceiver, filter);

        mBluetoothAdapter.startDiscovery();
    }

    /**
     * Uses mCurrentActivity to unregister. Clearing the field makes a second call do nothing.
     */
    private void unregisterBluetoothReceiver() {
        if (mBluetoothBroadcastReceiver != null) {
            mCurrentActivity.unregisterReceiver(mBluetoothBroadcastReceiver);
            mBluetoothBroadcastReceiver = null;
        }
    }

    @Override
    public void onDeviceFound(BluetoothDevice device) {
        if (checkIfFoundDeviceIsKleDevice(device)) {
            Log.d("BTConnectionManager", "onDeviceFound BT: " + device.getAddress());
            sendStateEvent(ConnectionState.PAIR.message);
            // Set before discovery finishes so that onDeviceDiscoveryEnd does not report
            // SCAN_FAILURE.
            mDeviceDiscovered = true;
            if(mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
            if (checkIfDeviceIsPaired(device)) {
                Log.d("BTConnectionManager", "Device already paired");
                establishBluetoothConnection(device);
            } else {
                Log.d("BTConnectionManager", "Not paired");
                try {
                    Method m = BluetoothDevice.class.getMethod("createBond");
                    Boolean returnValue = (Boolean) m.invoke(device);
                    if (!returnValue) sendErrorEvent(ErrorReason.PAIRING_FAILURE.message);
                } catch (Exception e) {
                    Log.e("BTConnectionManager", "createBond failed", e);
                    sendErrorEvent(ErrorReason.PAIRING_FAILURE.message);
                }
            }
        }
    }

    @Override
    public void onDeviceDiscoveryEnd() {
        Log.d("BTConnectionManager", "onDeviceDiscoveryEnd");
        if (!mDeviceDiscovered) {
            sendErrorEvent(ErrorReason.SCAN_FAILURE.message);
        }
    }

    @Override
    public void onDeviceRespondingToPairingRequest(BluetoothDevice device) {

    }

    @Override
    public void onDevicePairingChanged(final BluetoothDevice device, int currentState) {
        Log.d("BTConnectionManager", "onDevicePairingChanged");
        // Only the target device counts. A completed bond connects after 3000 ms. Pairing failure
        // is reported only on a change to BOND_NONE; other states such as BOND_BONDING are ignored.
        if (!checkIfFoundDeviceIsKleDevice(device)) {
            return;
        }
        // mCommandSent stays false until a write succeeds, so each bonded broadcast before that
        // schedules its own connect, and each connect closes the one before it.
        if (checkIfDeviceIsPaired(device) && mCommandSent == false) {
            Log.d("BTConnectionManager", "onDevicePairingChanged: device paired");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    establishBluetoothConnection(device);
                }
            }, 3000);
        } else if (mCommandSent == false) {
            if (currentState == BluetoothDevice.BOND_NONE) {
                Log.d("BTConnectionManager", "onDevicePairingChanged failure in pairing");
                sendErrorEvent(ErrorReason.PAIRING_FAILURE.message);
            }
        }
    }

    /**
     * Sends the CONNECT state before the attempt. Each call builds a new manager and handler, and
     * the outcome returns as message 1 or 2.
     */
    private void establishBluetoothConnection(BluetoothDevice device) {
        sendStateEvent(ConnectionState.CONNECT.message);
        Log.d("BTConnectionManager", "establishBluetoothConnection" +
                ", isDiscovering: " + mBluetoothAdapter.isDiscovering());
        // The handler holds this module weakly. Connection results arrive in handleMessage on the
        // looper thread that created the handler. A connection left open by an earlier round is
        // closed first.
        disconnectConnection();
        ConnectionHandler connectionHandler = new ConnectionHandler(RNRnIntellicarModule.this);
        mBluetoothConnectionManager = new BluetoothConnectionManager(connectionHandler);
        mBluetoothConnectionManager.connect(device);
    }

    /**
     * Does nothing before the first connection attempt has created a manager.
     */
    private void disconnectConnection() {
        if (mBluetoothConnectionManager != null) {
            mBluetoothConnectionManager.stop();
        }
    }

    /**
     * Runs on the handler's looper after message 1 and writes the init string, then the command
     * text. The init write's result is overwritten, so only the second write decides between
     * SUCCESS and COMMAND_SEND_FAILED. A manager that is missing or not connected reports
     * BT_CONNECTION_FAILURE.
     */
    private void sendCommandToTheDeviceForIntellicar() {
        Log.d("BTConnectionManager", "sendCommandToTheDeviceForIntellicar");
        ErrorReason errorReason = null;
        if(HexUtils.isNotNull(mBluetoothConnectionManager) && mBluetoothConnectionManager.isConnected()) {
            mCommandSent = mBluetoothConnectionManager.write(getInitCommand());
            if ((mCommandSent = mBluetoothConnectionManager.write(getCommandForCommandTypeIntellicar()))) {
                sendStateEvent(ConnectionState.SUCCESS.message);
            } else {
                errorReason = ErrorReason.COMMAND_SEND_FAILED;
            }
        } else {
            errorReason = ErrorReason.BT_CONNECTION_FAILURE;
        }
        if (errorReason != null) {
            sendErrorEvent(errorReason.message);
        }
    }

    private boolean checkDeviceSupportBluetooth() {
        return (mBluetoothAdapter != null);
    }

    /**
     * The target must match both the stored MAC address and the stored name, ignoring case; a
     * device whose name is null, empty or "null" never matches.
     */
    private Boolean checkIfFoundDeviceIsKleDevice(BluetoothDevice device) {
        return (HexUtils.isSameTextIgnoreCase(device.getAddress(), mDeviceMacAddress) &&
                HexUtils.isSameTextIgnoreCase(device.getName(), mDeviceName));
    }

    private Boolean checkIfDeviceIsPaired(BluetoothDevice device) {
        return (device.getBondState() == BluetoothDevice.BOND_BONDED);
    }

    /**
     * For lock the text is "!BTC: #OP02 " followed by the passkey. Any mCarCommand other than
     * COMMAND_LOCK gives the unlock prefix.
     */
    private byte[] getCommandForCommandTypeIntellicar() {
        String command;
        if(mCarCommand == COMMAND_LOCK) {
            command = BT_CMD_LOCK + " ";
        } else {
            command = BT_CMD_UNLOCK + " ";
        }
        command = command + mDevicePasskey;
        // The text always holds a prefix, so stringToBytes does not return null here.
        return HexUtils.stringToBytes(command);
    }

    private byte[] getInitCommand() {
        return HexUtils.stringToBytes(BT_CMD_INIT);
    }

    private void onFailureInAnyStep() {

    }

    /**
     * message is the text sent in the "message" field of "error" events.
     */
    private enum ErrorReason {
        NO_BT_SUPPORT("Device doesn't support Bluetooth"),
        BT_ENABLE_DENIED("User denied Bluetooth enable"),
        COMMAND_SEND_FAILED("Failed to send command to device"),
        PAIRING_FAILURE("Failure in Pairing"),
        BT_CONNECTION_FAILURE("Failure in establishing Bluetooth Connection"),
        SCAN_FAILURE("Scan failure");

        ErrorReason(String message) {
            this.message = message;
        }

        private String message;
    }

    /**
     * message is the value of the "state" field in "currentState" events.
     */
    private enum ConnectionState {
        SCAN("Scan"),
        PAIR("PAIR"),
        CONNECT("Connect"),
        SUCCESS("Success");
        ConnectionState(String message) {
            this.message = message;
        }

        private String message;
    }

    private void sendStateEvent(String state) {
        WritableMap map = Arguments.createMap();
        map.putString("state", state);
        sendEvent(this.reactContext, EVENT_STATE, map);
    }

    private void sendErrorEvent(String message) {
        WritableMap map = Arguments.createMap();
        map.putString("message", message);
        sendEvent(this.reactContext, EVENT_ERROR, map);
    }

    /**
     * Emits through RCTDeviceEventEmitter, so JavaScript subscribes by the event name, "error" or
     * "currentState".
     */
    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    // Receives connection results posted by BluetoothConnectionManager
    private static class ConnectionHandler extends Handler {
        private WeakReference<RNRnIntellicarModule> module;

        public ConnectionHandler(RNRnIntellicarModule reference) {
            module = new WeakReference<>(reference);
        }
        @Override
        public void handleMessage(Message msg) {
            Log.d("BTConnectionManager", "handleMessage");
            if(HexUtils.isNotNull(module) && HexUtils.isNotNull(module.get())) {
                switch (msg.what) {
                    case 1:
                        module.get().sendCommandToTheDeviceForIntellicar();
                        break;
                    case 2:
                        module.get().sendErrorEvent(ErrorReason.BT_CONNECTION_FAILURE.message);
                        break;
                }
            }
        }
    }
}
