/*
 * Opens an RFCOMM connection to one Bluetooth device on a background thread and reports the result
 * to a Handler: what 53 carrying the connected socket in obj, or what 55 on failure. A failed
 * connect closes the socket and, unless cancel() has run, starts a fresh thread of the same kind.
 * Retries therefore go on until one attempt connects, socket creation fails, or cancel() runs,
 * which walks the chain through the next field.
 */
package com.lanlavo.sdk.bluetooth.transport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanlavo.sdk.util.Logger;
import com.lanlavo.sdk.util.SdkUtil;

import java.io.IOException;
import java.util.UUID;

public class BluetoothConnectThread extends Thread {
    private static final String TAG = SdkUtil.getTag(BluetoothConnectThread.class);

    private BluetoothAdapter adapter;
    private BluetoothSocket socket = null;
    private BluetoothDevice device;
    /**
     * Cleared only by cancel(); run() checks it once at the start and restart() checks it too, so
     * a cancelled thread neither connects nor starts a successor.
     */
    private boolean running = true;
    private Handler handler;
    /**
     * Successor started by restart(), kept so cancel() can reach every later attempt.
     */
    private BluetoothConnectThread next;

    public BluetoothConnectThread(BluetoothDevice device, BluetoothAdapter adapter, Handler handler) {
        this.device = device;
        this.handler = handler;
        this.adapter = adapter;
    }

    private void disconnect() {
        handler.sendEmptyMessage(55);
        Logger.verbose("BT_DISCONNECT");
        try {
            socket.close();
            socket = null;
        } catch (IOException e) {
            Log.e(TAG, "Exception2 = " + e.toString());
            e.printStackTrace();
        }
    }

    private void createSocket(BluetoothDevice device) {
        Log.i(TAG, "Lanlavo initSOCKET");
        try {
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
            socket = device.createRfcommSocketToServiceRecord(uuid);
        } catch (IOException e) {
            Log.e(TAG, "Exception1: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        adapter.cancelDiscovery();
        if (running) {
            try {
                createSocket(device);
                // createSocket() leaves the socket null when creation fails; the thread then ends
                // with no message and no retry.
                if (socket == null) {
                    return;
                }
                socket.connect();

                Message msg = new Message();
                msg.what = 53;
                Log.w(TAG, "Lanlavo CONNECTING");
                msg.obj = socket;
                handler.sendMessage(msg);
                Log.w(TAG, "Lanlavo CONNECTING -- socket: " + socket);
            } catch (Exception e) {
                Log.e(TAG, "Exception1 = " + e.toString());
                // The failure is reported and this socket closed before a successor opens its own
                // socket to the same device.
                disconnect();
                restart();
            } finally {
                Log.w(TAG, "finally");
            }
        }
    }

    /**
     * Tries again on a new thread, which cancel() stops too.
     */
    public synchronized void restart() {
        if (!running || device == null || adapter == null || handler == null)
            return;
        running = true;
        next = new BluetoothConnectThread(device, adapter, handler);
        next.start();
    }

    public synchronized void cancel() {
        running = false;
        this.interrupt();
        if (next != null) {
            next.cancel();
        }
    }
}
