/*
 * Sends bytes to a USB device over one bulk endpoint; each write() holds this object's lock, waits
 * 60 ms, then makes one bulkTransfer with a 100 ms timeout, so writes are spaced and never
 * overlap.
 */
package com.lanlavo.sdk.usb.transport;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.os.Handler;

import com.lanlavo.sdk.util.Logger;

public class UsbConnectedThread extends Thread {
    private final UsbDeviceConnection connection;
    private final UsbEndpoint endpoint;

    public UsbConnectedThread(UsbDeviceConnection connection, UsbEndpoint endpoint, Handler handler) {
        this.connection = connection;
        this.endpoint = endpoint;
    }

    @Override
    public void run() {
        super.run();
    }

    public void write(byte[] packet) {
        synchronized (this) {
            try {
                Thread.sleep(60L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // A result of zero or below counts as failure and is only logged; nothing is retried
            // or thrown.
            if (this.connection.bulkTransfer(this.endpoint, packet, packet.length, 100) <= 0) {
                Logger.verbose("数据发送失败");
            }

        }
    }
}
