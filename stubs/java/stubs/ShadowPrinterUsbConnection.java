/*
 * Stand-in for the printer's end of a USB connection: a shadow of UsbDeviceConnection, registered
 * for every test in robolectric.properties, that hands what the SDK writes on a bulk OUT endpoint
 * to the plugged Printer and answers a bulk IN transfer with its next reply, a reply longer than
 * the transfer in as many transfers as it takes.
 */
package stubs;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

@Implements(UsbDeviceConnection.class)
public class ShadowPrinterUsbConnection {
    /** The printer plugged in last: the other end of each connection claimed from then on. */
    public static volatile Printer printer;

    /** The connection claimed last. */
    public static volatile ShadowPrinterUsbConnection current;

    private volatile boolean closed;
    private volatile Printer peer;
    private byte[] unread = new byte[0];

    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        current = this;
        if (peer == null) {
            peer = printer;
        }
        return !closed;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) throws InterruptedException {
        if (closed || peer == null) {
            return -1;
        }
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            peer.receive(Arrays.copyOf(buffer, length));
            return length;
        }
        byte[] reply = unread.length > 0 ? unread : peer.read(timeout);
        if (reply == null) {
            return -1;
        }
        int n = Math.min(length, reply.length);
        System.arraycopy(reply, 0, buffer, 0, n);
        unread = Arrays.copyOfRange(reply, n, reply.length);
        return n;
    }

    @Implementation
    protected void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}
