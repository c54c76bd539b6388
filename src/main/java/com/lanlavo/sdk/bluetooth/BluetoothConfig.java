/*
 * Keeps one Bluetooth printer link for the whole app, as a singleton that shares DeviceFinder's
 * list of accepted names. A search collects devices from the ACTION_FOUND broadcast, and
 * getDevices filters them by name. connect starts a connect thread on a new link handler; when the
 * connected thread reports that it runs, the CRC key frame goes out, and the printer's CRC_KEY
 * reply marks the link connected and sets its type. A print prepares the bitmap with a grey or
 * binary PrintTask, packs the result into a one-bit raster and writes it as frames through
 * DataSender. The connect timer, the adapter-off and ACL broadcasts, and auto-connect decide when
 * the link is dropped or made again.
 */
package com.lanlavo.sdk.bluetooth;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import NorneZo.utils.HprtUtil;
import app.print.task.BinarizeTask;
import app.print.task.GrayscaleTask;
import app.print.task.PrintTask;
import app.printdata.DataSender;
import app.printer.DeviceFinder;
import app.printer.bytes.ByteUtils;
import app.printer.constants.Protocol;
import app.printer.core.bytes.DeviceTypes;
import lib.app.printer.bytes.PacketUtils;

import com.lanlavo.sdk.bluetooth.transport.BluetoothConnectThread;
import com.lanlavo.sdk.bluetooth.transport.BluetoothConnectedThread;
import com.lanlavo.sdk.client.code.DevConnStatus;
import com.lanlavo.sdk.client.errcode.DevPrintStatus;
import com.lanlavo.sdk.device.LanlavoDevice;
import com.lanlavo.sdk.printer.callback.OnBtStatusChangeListener;
import com.lanlavo.sdk.printer.callback.OnDevConnStatusChangeListener;
import com.lanlavo.sdk.printer.callback.OnDevConnStatusListener;
import com.lanlavo.sdk.printer.callback.OnDevFoundListener;
import com.lanlavo.sdk.printer.callback.OnDevPrintStatusListener;
import com.lanlavo.sdk.util.BitmapScaler;
import com.lanlavo.sdk.util.Logger;
import com.lanlavo.sdk.util.SdkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Bluetooth transport for the printer: finds printers, connects over RFCOMM, does the CRC
 * handshake and sends frames as UsbPrinterManager does over USB. The connect thread reports the
 * socket (53) or its failure (55); the connected thread reports that it runs (54), frames (50) and
 * header packets (51).
 */
public class BluetoothConfig extends DeviceFinder {
    private static final String TAG = SdkUtil.getTag(BluetoothConfig.class);

    /**
     * The application context, set by init; register calls init when this is still null.
     */
    private Context context;
    /**
     * Taken at init, and taken again by startSearch and connect while it is null; print refuses
     * when it is null or disabled.
     */
    private BluetoothAdapter adapter;
    /**
     * Every device that discovery reported since the last startSearch, whatever its name, each
     * stored once; read and written under its own lock.
     */
    private final List<BluetoothDevice> foundDevices = new ArrayList<>();

    private OnDevFoundListener foundListener;
    private OnDevConnStatusListener connStatusListener;
    private OnDevConnStatusChangeListener connChangeListener;
    private OnBtStatusChangeListener btStatusListener;
    private OnDevPrintStatusListener printStatusListener;

    /**
     * Seconds; startSearch multiplies by 1000 for the delay, so 12 posts the timeout 12000 ms
     * later.
     */
    private int searchTimeout = 12;
    /**
     * Milliseconds from connect until connTimeoutRunnable drops a link whose CRC reply has not
     * come.
     */
    private long connTimeout = 10000;
    private boolean autoConnect = false;
    /**
     * True only from the printer's CRC_KEY reply until the next closeLink; an open socket alone
     * does not set it.
     */
    private boolean connected = false;
    /**
     * Keeps unregister from calling unregisterReceiver for a receiver that is not registered,
     * which Android rejects with an exception.
     */
    private boolean registered = false;

    /**
     * Not cleared by closeLink, so disconnect can reconnect to it and getName can still read its
     * model.
     */
    private BluetoothDevice currentDevice;
    /**
     * The handler of the link being made or held; messages of earlier links are dropped.
     */
    private Handler link;
    private BluetoothConnectThread connectThread;
    private BluetoothConnectedThread connectedThread;

    private static class SingletonHolder {
        private static final BluetoothConfig INSTANCE = new BluetoothConfig();
    }

    public static BluetoothConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private final Handler.Callback linkCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A message whose handler is not the current link comes from a closed or replaced
            // link; returning true marks it handled and drops it. After closeLink the link is
            // null, so every message is dropped until the next connect.
            if (msg.getTarget() != link) {
                return true;
            }
            switch (msg.what) {
            case 50:
                byte[] reply = msg.getData().getByteArray("recv");
                // handleReply reads the opcode at index 1, so a reply shorter than two bytes is
                // ignored.
                if (reply != null && reply.length >= 2) {
                    handleReply(reply);
                }
                break;
            case 51:
                Logger.info("Header packet " + ByteUtils.toHexString(msg.getData().getByteArray("recv")));
                break;
            case 53:
                // The connected thread posts to the same link handler, so its messages pass the
                // check above until this link is replaced or closed.
                connectedThread = new BluetoothConnectedThread((BluetoothSocket) msg.obj, link);
                connectedThread.start();
                break;
            case 54:
                // The key goes out only once the connected thread runs, because write sends
                // nothing while connectedThread is null.
                registerCrcKey();
                break;
            case 55:
                onConnectFailed();
                break;
            default:
                break;
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // for a plain Handler.
            return false;
        }
    };

    /**
     * Main-thread handler for the search and connect timers; it is kept apart from link, so
     * resetting link does not drop the timers.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable searchTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // The listener hears the timeout even when there was no adapter to cancel.
            if (adapter != null) {
                adapter.cancelDiscovery();
            }
            if (foundListener != null) {
                foundListener.onDevFoundTimeout();
            }
        }
    };

    private final Runnable connTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Does nothing once the CRC reply has set connected; handleReply also removes this
            // runnable at that point.
            if (!connected) {
                closeLink();
                if (connStatusListener != null) {
                    connStatusListener.onDevConnTimeout();
                }
            }
        }
    };

    public void init(Context context) {
        // The application context is kept rather than the caller's, so an Activity passed in is
        // not held.
        this.context = context.getApplicationContext();
        adapter = getAdapter();
    }

    /**
     * The phone's Bluetooth adapter, or null when it has none.
     */
    public BluetoothAdapter getAdapter() {
        // Goes through BluetoothManager once a context is known; before init it falls back to the
        // default adapter.
        if (context != null) {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            return manager == null ? null : manager.getAdapter();
        }
        return BluetoothAdapter.getDefaultAdapter();
    }

    public void enableBluetooth() {
        BluetoothAdapter active = getAdapter();
        if (active != null && !active.isEnabled()) {
            active.enable();
        }
    }

    public void register(Context context) {
        if (this.context == null) {
            // Lets register be called without init: this context then becomes the stored
            // application context.
            init(context);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        context.registerReceiver(receiver, filter);
        registered = true;
    }

    public void unregister(Context context) {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    public void setFoundListener(OnDevFoundListener listener) {
        this.foundListener = listener;
    }

    /**
     * Starts discovery; onDevFoundTimeout comes after the search timeout.
     */
    public void startSearch() {
        if (adapter == null) {
            adapter = getAdapter();
        }
        synchronized (foundDevices) {
            // Emptied first, so each search reports only devices found during it.
            foundDevices.clear();
        }
        // A running timer is removed before the new one is posted, so a restarted search gets the
        // full timeout.
        handler.removeCallbacks(searchTimeoutRunnable);
        if (adapter != null) {
            adapter.startDiscovery();
        }
        // Posted even with no adapter, so the listener still hears onDevFoundTimeout.
        handler.postDelayed(searchTimeoutRunnable, searchTimeout * 1000L);
    }

    public void setSearchTimeout(int seconds) {
        this.searchTimeout = seconds;
    }

    /**
     * The found devices whose names are in searchNames.
     */
    public List<LanlavoDevice> getDevices() {
        List<LanlavoDevice> devices = new ArrayList<>();
        synchronized (foundDevices) {
            for (BluetoothDevice device : foundDevices) {
                // The name filter is applied on each call, so names added to searchNames later
                // also admit devices already found.
                if (searchNames.contains(device.getName())) {
                    devices.add(new LanlavoDevice(device));
                }
            }
        }
        return devices;
    }

    public void setConnStatusListener(OnDevConnStatusListener listener) {
        this.connStatusListener = listener;
    }

    public void setConnStatusChangeListener(OnDevConnStatusChangeListener listener) {
        this.connChangeListener = listener;
    }

    /**
     * Hears the phone's Bluetooth state with DevConnStatus codes.
     */
    public void setBtStatusListener(OnBtStatusChangeListener listener) {
        this.btStatusListener = listener;
    }

    public void setConnTimeout(long millis) {
        this.connTimeout = millis;
    }

    public void connect(BluetoothDevice device) {
        // A null device fails at once with Dev_BluetoothDevice_IsNull and leaves any existing link
        // as it is.
        if (device == null) {
            if (connStatusListener != null) {
                connStatusListener.onDevConnFailed(DevConnStatus.Dev_BluetoothDevice_IsNull, null);
            }
            return;
        }
        // Closing first also nulls link, so messages still queued from the earlier link are
        // dropped.
        closeLink();
        if (adapter == null) {
            adapter = getAdapter();
        }
        currentDevice = device;
        if (connChangeListener != null) {
            connChangeListener.onDevConnecting();
        }
        // Posted before the thread starts; closeLink and the printer's CRC_KEY reply both remove
        // it.
        handler.postDelayed(connTimeoutRunnable, connTimeout);
        // A new handler for each attempt is what lets linkCallback tell this link's messages from
        // those of older ones.
        link = new Handler(Looper.getMainLooper(), linkCallback);
        connectThread = new BluetoothConnectThread(device, adapter, link);
        connectThread.start();
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnectedTo(String address) {
        // TextUtils.equals treats two nulls as equal and one null as unequal, so a null address
        // only matches a device whose address is null.
        return connected && currentDevice != null && TextUtils.equals(address, currentDevice.getAddress());
    }

    public BluetoothDevice getCurrentDevice() {
        return currentDevice;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    /**
     * Drops the link. One that the user did not drop connects again when auto-connect is on.
     */
    public void disconnect(boolean byUser) {
        // Read before closeLink clears it, so onDevDisConnected fires only when a confirmed link
        // is dropped.
        boolean wasConnected = connected;
        closeLink();
        if (wasConnected && connChangeListener != null) {
            connChangeListener.onDevDisConnected();
        }
        // Reconnects through connect, which closes again and starts a new timeout; a drop by the
        // user never reconnects.
        if (!byUser && autoConnect && currentDevice != null) {
            connect(currentDevice);
        }
    }

    /**
     * Cancels the connect timer, clears connected and link, and cancels both threads; it tells no
     * listener and keeps currentDevice.
     */
    private void closeLink() {
        handler.removeCallbacks(connTimeoutRunnable);
        connected = false;
        link = null;
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
    }

    private void onConnectFailed() {
        // A failure on a confirmed link is treated as a drop not made by the user, so auto-connect
        // may retry; before confirmation it ends the attempt and reports onDevConnFailed with
        // Action_ACL_Disconnected and the device name.
        if (connected) {
            disconnect(false);
        } else if (connectThread != null) {
            closeLink();
            if (connStatusListener != null) {
                connStatusListener.onDevConnFailed(DevConnStatus.Action_ACL_Disconnected,
                        currentDevice == null ? null : currentDevice.getName());
            }
        }
    }

    /**
     * Prints the grey bitmap; bright is the print density.
     */
    public void printImage(Context context, Bitmap bitmap, Dialog dialog, OnDevPrintStatusListener listener, int bright) {
        // A null bitmap gives a null task, which print reports as No_Content, but only after the
        // Bluetooth and connection checks pass.
        print(bitmap == null ? null : new GrayscaleTask(context, bitmap), dialog, listener, bright);
    }

    /**
     * Prints the binary bitmap; bright is the print density.
     */
    public void printText(Context context, Bitmap bitmap, Dialog dialog, OnDevPrintStatusListener listener, int bright) {
        print(bitmap == null ? null : new BinarizeTask(context, bitmap), dialog, listener, bright);
    }

    private void print(PrintTask task, final Dialog dialog, final OnDevPrintStatusListener listener, int bright) {
        // Stored before the checks so sendFailed can report through it, and kept afterwards so the
        // printer's FEED_LINE reply can call onDevPrintFinish.
        printStatusListener = listener;
        // Checked in this order: adapter missing or off, then no confirmed link, then nothing to
        // print; only the first failing check is reported.
        if (adapter == null || !adapter.isEnabled()) {
            sendFailed(DevPrintStatus.Bluetooth_Not_Open, "Bluetooth is off");
            return;
        }
        if (!isConnected()) {
            sendFailed(DevPrintStatus.Device_Disconnect, "Device disconnected");
            return;
        }
        if (task == null) {
            sendFailed(DevPrintStatus.No_Content, "Nothing to print");
            return;
        }
        if (dialog != null) {
            dialog.show();
        }
        // The density frame is written before the task starts, so it goes out ahead of the raster.
        setDensity(bright);
        task.execute();
        // Setting the callback after execute still works: PrintTask posts the result to the main
        // looper and reads the callback only when that post runs.
        task.setResultCallback(new PrintTask.ResultCallback() {
            @Override
            public void onResult(Object result) {
                // The prepared bitmap is scaled by BitmapScaler, packed one bit a pixel by
                // HprtUtil, and written as frames; onDevDataSendFinish follows once the frames are
                // passed on, while the printed page is reported later through the FEED_LINE reply.
                sendPrintData(HprtUtil.createPrintBitmapData(BitmapScaler.scaleToTargetWidth((Bitmap) result)));
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onDevDataSendFinish();
                }
            }
        });
    }

    private void sendFailed(int code, String message) {
        if (printStatusListener != null) {
            printStatusListener.onDevDataSendFailed(code, message);
        }
    }

    /**
     * The raster in print-data frames, then print mode 0 and the page count as the job's end.
     */
    private void sendPrintData(byte[] data) {
        sendCommand(Protocol.Opcodes.PACKET_SEPARATOR, data);
        sendCommand(Protocol.Opcodes.PRINT_MODE, new byte[] {0});
        // The page count goes out as two little-endian bytes; 3 pages gives 03 00.
        sendCommand(Protocol.Opcodes.FEED_LINE, ByteUtils.shortToBytes(PacketUtils.getPageCount()));
    }

    public void selfTest() {
        sendCommand(Protocol.Opcodes.SELF_TEST, new byte[] {1});
    }

    public void setDensity(int density) {
        // The density is cut to its low byte, so 256 sends 0 and 300 sends 44.
        sendCommand(Protocol.Opcodes.DENSITY, new byte[] {(byte) density});
    }

    public void enterOta() {
        sendCommand(Protocol.Opcodes.OTA, new byte[] {1});
    }

    /**
     * The frame kind the received data is cut by; -1 reads it from each frame's first byte.
     */
    public int getFrameLimit() {
        return -1;
    }

    @Override
    public String getName() {
        // With device name "LanlavoP2" this gives "P2"; with no current device, or a name without
        // a model part, DeviceTypes gives "P1".
        return DeviceTypes.getTypeByName(currentDevice == null ? null : currentDevice.getName());
    }

    private void sendCommand(byte opcode, byte[] data) {
        // PacketUtils cuts the data into pieces for this opcode, and getPacket builds frame i from
        // them; the frames are written in order.
        List<byte[]> packets = PacketUtils.splitPackets(data, opcode);
        for (int i = 0; i < packets.size(); i++) {
            write(PacketUtils.getPacket(packets, opcode, i));
        }
    }

    private void write(byte[] frame) {
        // Frames written while there is no connected thread, before the socket or after closeLink,
        // are not sent.
        if (connectedThread != null) {
            DataSender.getInstance().send(connectedThread, frame);
        }
    }

    /**
     * The printer learns the key XOR a random CRC_TABLE entry; its reply carries its type.
     */
    private void registerCrcKey() {
        crcKey = PacketUtils.CRC_KEY;
        // Math.random is in [0, 1), so the index runs from 0 to length - 2; key and mask are kept
        // in the inherited DeviceFinder fields.
        crcMask = PacketUtils.CRC_TABLE[(int) ((PacketUtils.CRC_TABLE.length - 1) * Math.random())];
        // The printer receives key XOR mask as four little-endian bytes.
        sendCommand(Protocol.Opcodes.CRC_KEY, ByteUtils.intToBytes((int) crcKey ^ (int) crcMask));
    }

    private void handleReply(byte[] reply) {
        // Byte 1 holds the opcode, as in every frame.
        byte opcode = reply[1];
        if (opcode == Protocol.Opcodes.CRC_KEY) {
            // The reply confirms the link: the timer stops and connected is set before the
            // listeners run, so isConnected is already true inside them.
            handler.removeCallbacks(connTimeoutRunnable);
            connected = true;
            // Bytes 3 and 4 hold the payload length, little-endian, and the payload starts at byte
            // 5; four or more bytes read the type as an int, one to three read only byte 5, and
            // none gives 0. Example: length 1 with byte 5 equal to 2 gives type 2.
            int length = ByteUtils.readUnsignedShort(reply, 3);
            setType(length >= 4 ? ByteUtils.readInt(reply, 5) : length > 0 ? ByteUtils.toUnsigned(reply[5]) : 0);
            if (connStatusListener != null) {
                connStatusListener.onDevConnSuccess(currentDevice, getType());
            }
            if (connChangeListener != null) {
                connChangeListener.onDevConnected();
            }
        } else if (opcode == Protocol.Opcodes.FEED_LINE) {
            if (printStatusListener != null) {
                printStatusListener.onDevPrintFinish();
            }
        } else if (opcode == Protocol.Opcodes.DISCONNECT) {
            // Reported only on a confirmed link; the link itself is not closed here.
            if (connected && btStatusListener != null) {
                btStatusListener.onMobileBtStatusChanged(DevConnStatus.Dev_Print_Conn_QRcode, "Disconnect by printer");
            }
        }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothDevice.ACTION_FOUND.equals(action) && device != null) {
                synchronized (foundDevices) {
                    // Discovery can report a device more than once; only its first report is
                    // stored and passed on.
                    if (foundDevices.contains(device)) {
                        return;
                    }
                    foundDevices.add(device);
                }
                // The listener gets the whole filtered list each time, not only the new device,
                // and hears nothing for devices whose names are not accepted.
                if (foundListener != null && searchNames.contains(device.getName())) {
                    foundListener.onDevFound(getDevices());
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // Turning the adapter off closes the link without onDevDisConnected; any other
                // state is passed on as its number.
                if (state == BluetoothAdapter.STATE_OFF) {
                    closeLink();
                    notifyBtStatus(DevConnStatus.Mobile_Bluetooth_Off, "Bluetooth off");
                } else {
                    notifyBtStatus(DevConnStatus.Action_State_Changed, String.valueOf(state));
                }
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                notifyBtStatus(DevConnStatus.Action_ACL_Connected, "ACL connected");
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                notifyBtStatus(DevConnStatus.Action_ACL_Disconnected, "ACL disconnected");
                // Only the loss of the current device of a confirmed link counts; it goes through
                // disconnect(false), so auto-connect may reconnect.
                if (connected && device != null && device.equals(currentDevice)) {
                    disconnect(false);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Log.i(TAG, "Discovery finished");
            }
        }
    };

    private void notifyBtStatus(int code, String state) {
        if (btStatusListener != null) {
            btStatusListener.onMobileBtStatusChanged(code, state);
        }
    }
}
