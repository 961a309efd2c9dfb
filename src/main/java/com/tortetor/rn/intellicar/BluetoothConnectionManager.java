/*
 * Runs one Bluetooth RFCOMM client connection at a time on background threads. connect() starts a
 * ConnectThread that blocks in socket.connect(). On failure it posts message 2 to the handler. On
 * success it hands the socket, under the manager's lock, to manageConnectedSocket, which starts a
 * ConnectedThread. That thread's constructor sets connected and posts message 1, then its run loop
 * reads incoming bytes into receivedData while write() sends through its output stream. connect(),
 * stop() and the hand-over all synchronize on the manager and close any earlier attempt or
 * connection.
 */
package com.tortetor.rn.intellicar;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothConnectionManager {
    private UUID uuid;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;
    /**
     * Filled by the ConnectedThread reader with one char per received byte; nothing in this class
     * clears it.
     */
    private StringBuilder receivedData;
    /**
     * Receives message 1 when a connection is ready and message 2 when an attempt fails. It may be
     * null, in which case nothing is posted.
     */
    private Handler handler;
    /**
     * True from the ConnectedThread constructor until stop(), ConnectedThread.cancel() or a read
     * error. It is written by the worker threads and read by callers of isConnected().
     */
    private boolean connected;

    public BluetoothConnectionManager(Handler handler) {
        this.handler = handler;
        // The well-known Serial Port Profile service UUID, used for every socket this manager
        // creates; the remote device must offer that service for the connect to succeed.
        uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        receivedData = new StringBuilder();
    }

    public synchronized void connect(BluetoothDevice device) {
        Log.d("BTConnectionManager", "Manager.connect");
        // Any earlier connect attempt or connection is closed before a new connect attempt starts.
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        connectThread = new ConnectThread(device);
        connectThread.start();
    }

    /**
     * Closes the pending attempt and the live connection and clears connected, so a later
     * connect() starts from nothing.
     */
    public synchronized void stop() {
        Log.d("BTConnectionManager", "stop");
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Returns false before a connection has been handed over and after stop(); otherwise it
     * returns the result of ConnectedThread.write.
     */
    public boolean write(byte[] data) {
        if (connectedThread != null) {
            return connectedThread.write(data);
        }
        return false;
    }

    /**
     * Called only from ConnectThread.run while the manager's lock is held, after connectThread was
     * set to null, so only an earlier ConnectedThread can be found and cancelled here.
     */
    private void manageConnectedSocket(BluetoothSocket socket, BluetoothDevice device) {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        connectedThread = new ConnectedThread(socket);
        connectedThread.start();
    }

    private class ConnectThread extends Thread {
        private BluetoothSocket socket;
        private final BluetoothDevice device;

        /**
         * Only creates the socket; no connection is attempted until run(). If creation throws,
         * socket stays null and run() reports the failure.
         */
        public ConnectThread(BluetoothDevice device) {
            this.device = device;
            try {
                socket = device.createRfcommSocketToServiceRecord(uuid);
            } catch (IOException e) {
                Log.e("BTConnectionManager", "Socket's create() method failed", e);
            }
            Log.d("BTConnectionManager", "ConnectThread ready");
        }

        @Override
        public void run() {
            try {
                Log.d("BTConnectionManager", "mmSocket.connect()");
                // Blocks until the connection is made or fails. A socket that could not be created
                // fails the same way.
                if (socket == null) {
                    throw new IOException("No socket to connect");
                }
                socket.connect();
            } catch (IOException connectException) {
                Log.e("BTConnectionManager", "Could not connect the client socket", connectException);
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException closeException) {
                    Log.e("BTConnectionManager", "Could not close the client socket", closeException);
                }
                // The failure is posted as what 2 and handled later on the handler's looper
                // thread.
                if(HexUtils.isNotNull(handler)) {
                    Log.d("BTConnectionManager", "ConnectThread notify main thread failure");
                    handler.obtainMessage(2).sendToTarget();
                }
                return;
            }
            Log.d("BTConnectionManager", "mmSocket.connect() done");
            // Clearing connectThread first keeps manageConnectedSocket from cancelling this thread
            // and closing the socket it is about to hand over. An attempt that stop() or a later
            // connect() has cancelled meanwhile hands nothing over; cancel() closed its socket.
            synchronized(BluetoothConnectionManager.this) {
                Log.d("BTConnectionManager", "ConnectThread done");
                if (connectThread != this) {
                    return;
                }
                connectThread = null;
                manageConnectedSocket(socket, device);
            }
        }

        // Closes the client socket and causes the thread to finish.
        public void cancel() {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                Log.e("BTConnectionManager", "Could not close the client socket", e);
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;
        private final InputStream inputStream;
        private final OutputStream outputStream;

        /**
         * Runs on the ConnectThread's thread inside the manager's lock. A stream whose getter
         * throws is left null. Message 1 is posted from here, before run() starts reading.
         */
        public ConnectedThread(BluetoothSocket socket) {
            this.socket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            try {
                tmpIn = socket.getInputStream();
            } catch (IOException e) {
                Log.e("BTConnectionManager", "Error occurred when creating input stream", e);
            }
            try {
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                Log.e("BTConnectionManager", "Error occurred when creating output stream", e);
            }

            inputStream = tmpIn;
            outputStream = tmpOut;
            connected = true;
            Log.d("BTConnectionManager", "ConnectedThread ready");
            if(HexUtils.isNotNull(handler)) {
                Log.d("BTConnectionManager", "ConnectedThread notify main thread");
                handler.obtainMessage(1).sendToTarget();
            }
        }

        @Override
        public void run() {
            // Reads until the stream throws, appending each byte (0 to 255) to receivedData as a
            // char. An exception clears connected and ends the outer loop.
            while(isConnected()) {
                try {
                    int nextByte = 0;
                    // read() blocks until a byte arrives and returns -1 at end of stream; closing
                    // the streams in cancel() makes it throw, which ends the loop.
                    while((nextByte = inputStream.read()) > -1){
                        receivedData.append((char) nextByte);
                    }
                } catch (Exception e) {
                    connected = false;
                }
            }
        }

        /**
         * Closes input, output and socket in that order, each in its own try, so a failure on one
         * still lets the others close.
         */
        public void cancel() {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.e("BTConnectionManager", "Could not close the mmInStream", e);
            }

            try {
                outputStream.close();
            } catch (IOException e) {
                Log.e("BTConnectionManager", "Could not close mmOutStream", e);
            }

            try {
                socket.close();
            } catch (IOException e) {
                Log.e("BTConnectionManager", "Could not close the connect socket", e);
            }
            connected = false;
        }

        /**
         * Runs on the caller's thread; flush pushes the bytes out before true is returned. An
         * IOException, for example after cancel() closed the stream, returns false.
         */
        public boolean write(byte[] data) {
            boolean writeSuccess = true;
            try {
                Log.d("BTConnectionManager", "connectedthread.write");
                outputStream.write(data);
                outputStream.flush();
            } catch (IOException e) {
                Log.e("BTConnectionManager", "Error occurred when sending data", e);
                Log.d("BTConnectionManager", "connectedthread.write failed");
                writeSuccess = false;
            }
            return writeSuccess;
        }
    }
}
