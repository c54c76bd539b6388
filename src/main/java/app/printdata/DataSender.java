package app.printdata;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.lanlavo.sdk.bluetooth.transport.BluetoothConnectedThread;
import com.lanlavo.sdk.usb.transport.UsbConnectedThread;
import com.lanlavo.sdk.util.SdkUtil;

/**
 * Process-wide sender. All writes run one at a time, in queue order, on a single background looper
 * thread.
 */
public class DataSender {

    static {
        SdkUtil.getTag(DataSender.class);
    }

    private static volatile DataSender instance = null;

    private Handler handler = null;

    /**
     * Double-checked locking. Volatile on instance keeps other threads from seeing a half-built
     * sender.
     */
    public static DataSender getInstance() {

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
        // The thread is started here and never quit, so it lasts as long as the process.
        sendPrintDataThread.start();
        handler = new Handler(sendPrintDataThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 2:
                        Bundle bundle = msg.getData();
                        byte[] b = bundle.getByteArray("byte");
                        // Targets are read when the message runs, not when it was queued. Each
                        // message goes to whichever callback and listener were set last, and both
                        // get it once both have been set.
                        if (callback != null )
                        {
                                callback.write(b);
                        }

                        if(listener != null )
                        {
                            listener.write(b);
                        }
                        break;
                }
            }
        };
    }

    private BluetoothConnectedThread callback = null;
    private UsbConnectedThread listener=null;
    /**
     * Replaces the listener for this and any still-queued messages. The delay is in milliseconds.
     */
    public void sendToListener(UsbConnectedThread callback, byte[] b,long delay) {
        this.listener = callback;
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putByteArray("byte", b);
        msg.setData(bundle);
        msg.what = 2;
        handler.sendMessageDelayed(msg, delay);
    }

    public void send(BluetoothConnectedThread callback, byte[] b) {
        // A zero delay still queues behind messages that are already due.
        sendDelayed(callback, b, 0);
    }

    public void sendDelayed(BluetoothConnectedThread callback, byte[] b, int time) {
        this.callback = callback;
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putByteArray("byte", b);
        msg.setData(bundle);
        msg.what = 2;
        handler.sendMessageDelayed(msg, time);
    }

}
