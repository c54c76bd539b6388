/*
 * Hands print bytes to a Bluetooth or USB connection thread from one background HandlerThread, so
 * callers return once the bytes are queued. Each send packs the target into obj and the bytes into
 * a bundle, and the looper then runs the writes one at a time in order of due time.
 */
package app.printdata;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.lanlavo.sdk.bluetooth.transport.BluetoothConnectedThread;
import com.lanlavo.sdk.usb.transport.UsbConnectedThread;

public class DataSender {

    /**
     * volatile lets the double-checked lock publish a fully built instance to other threads.
     */
    private static volatile DataSender instance = null;

    private Handler handler = null;

    public static DataSender getInstance() {

        // The second check inside the lock stops two racing first callers from each building a
        // sender and its thread.
        if (instance == null) {
            synchronized (DataSender.class) {
                if (instance == null) {
                    instance = new DataSender();
                }
            }
        }
        return instance;
    }


    private DataSender() {
        HandlerThread sendPrintDataThread = new HandlerThread("send_print_data");
        sendPrintDataThread.start();
        handler = new Handler(sendPrintDataThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Only what == 2 is acted on; other messages are dropped.
                switch (msg.what) {
                    case 2:
                        Bundle bundle = msg.getData();
                        byte[] b = bundle.getByteArray("byte");
                        // Each message goes to the target it was queued for, and to no other.
                        if (msg.obj instanceof BluetoothConnectedThread)
                        {
                                ((BluetoothConnectedThread) msg.obj).write(b);
                        }

                        if(msg.obj instanceof UsbConnectedThread)
                        {
                            ((UsbConnectedThread) msg.obj).write(b);
                        }
                        break;
                }
            }
        };
    }

    /**
     * Queues b for target alone. The delay is in milliseconds.
     */
    public void sendDelayed(UsbConnectedThread target, byte[] b,long delay) {
        Message msg = Message.obtain();
        msg.obj = target;
        Bundle bundle = new Bundle();
        bundle.putByteArray("byte", b);
        msg.setData(bundle);
        msg.what = 2;
        // Messages due at the same time run in queue order, so sends with equal delay keep their
        // order.
        handler.sendMessageDelayed(msg, delay);
    }

    public void send(BluetoothConnectedThread target, byte[] b) {
        // Picks the int overload, since target is a Bluetooth thread.
        sendDelayed(target, b, 0);
    }

    public void sendDelayed(BluetoothConnectedThread target, byte[] b, int time) {
        Message msg = Message.obtain();
        msg.obj = target;
        Bundle bundle = new Bundle();
        bundle.putByteArray("byte", b);
        msg.setData(bundle);
        msg.what = 2;
        handler.sendMessageDelayed(msg, time);
    }

}
