/*
 * Stand-in for the printer's end of a Bluetooth link: a shadow of BluetoothSocket, registered for
 * every test in robolectric.properties, that plays the Printer plugged in at the socket's address
 * on the socket's streams once it connects. Without a printer there, connect fails after a while.
 */
package stubs;

import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;

@Implements(BluetoothSocket.class)
public class ShadowPrinterBluetoothSocket extends ShadowBluetoothSocket {
    @RealObject
    private BluetoothSocket socket;
    private Thread[] link = new Thread[0];

    @Implementation
    @Override
    protected void connect() throws IOException {
        Printer printer = Printer.BLUETOOTH.get(socket.getRemoteDevice().getAddress());
        if (printer == null) {
            // A radio takes its time to give up on a device that does not answer.
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            throw new IOException("No printer answers at " + socket.getRemoteDevice().getAddress());
        }
        super.connect();
        link = printer.serve(getOutputStreamSink(), getInputStreamFeeder());
    }

    @Implementation
    @Override
    protected void close() throws IOException {
        for (Thread thread : link) {
            thread.interrupt();
        }
        super.close();
    }
}
