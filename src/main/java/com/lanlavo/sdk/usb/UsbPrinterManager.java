/*
 * Drives a USB printer: it finds a matching attached device, claims an interface, starts a read
 * thread and a write thread, and then runs a key handshake whose reply triggers a sequence of
 * one-byte query commands. Bytes read on the read thread are rebuilt into frames and posted to a
 * Handler, which routes each reply by its opcode byte to a handler that updates DeviceInfo, the
 * connected and idle flags, or the app's listeners. Outgoing commands pass through sendCommand and
 * the shared pendingPackets queue, and page acknowledgements advance that queue. Print jobs pass
 * through sendData: while the idle flag is false they wait in pendingJobs, and each feed-line
 * reply releases the next one. Broadcast receivers tie this to attach, detach and permission
 * events, so scanUsbDevices and the register calls must run before any printing.
 */
package com.lanlavo.sdk.usb;

import NorneZo.utils.HprtUtil;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.print.task.BinarizeTask;
import app.print.task.GrayscaleTask;
import app.print.task.PrintTask;
import app.printer.DeviceFinder;
import app.printer.bytes.ByteUtils;
import lib.app.printer.bytes.PacketUtils;
import app.printdata.DataSender;
import app.printer.constants.Protocol;
import app.printer.core.bytes.DeviceTypes;

import com.lanlavo.sdk.api.entity.BaseRespEntity;
import com.lanlavo.sdk.api.entity.model.m.DeviceRequest;
import com.lanlavo.sdk.bluetooth.BluetoothConfig;
import com.lanlavo.sdk.client.code.DevConditionStatus;
import com.lanlavo.sdk.client.code.DevConnStatus;
import com.lanlavo.sdk.usb.transport.UsbConnectedThread;
import com.lanlavo.sdk.device.DeviceInfo;
import com.lanlavo.sdk.network.callback.OnServerDataListener;
import com.lanlavo.sdk.printer.callback.OnBtStatusChangeListener;
import com.lanlavo.sdk.printer.callback.OnDevConnStatusChangeListener;
import com.lanlavo.sdk.printer.callback.OnDevConnStatusListener;
import com.lanlavo.sdk.printer.callback.OnDevPrintStatusListener;
import com.lanlavo.sdk.printer.callback.OnDevStatusListener;
import com.lanlavo.sdk.server.api.ApiManager;
import com.lanlavo.sdk.util.BitmapScaler;
import com.lanlavo.sdk.util.Logger;
import com.lanlavo.sdk.util.SdkUtil;
import com.lanlavo.sdk.util.TimeFormat;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UsbPrinterManager extends DeviceFinder {
    private static final String TAG = SdkUtil.getTag(UsbPrinterManager.class);

    /**
     * Assigned in scanUsbDevices. openUsbConnection uses it without a null check, so a scan must
     * come before any initDevice, including the one the permission receiver starts.
     */
    private UsbManager usbManager = null;
    private UsbDeviceConnection usbConnection;
    /**
     * usbInterface, inEndpoint and outEndpoint are filled by initDevice and keep their last values
     * until the next initDevice overwrites them.
     */
    private UsbInterface usbInterface;
    private UsbEndpoint inEndpoint;
    private UsbEndpoint outEndpoint;
    /**
     * Built in startWriteThread from the connection, the OUT endpoint and the handler. writeToUsb
     * passes it, together with each frame, to DataSender.
     */
    private UsbConnectedThread writeThread;
    private Thread readThread = null;

    private String deviceName;

    /**
     * Loop flag of the read thread. resetReading clears it on detach, and the loop then exits
     * within about one 1000 ms bulk timeout and closes the connection.
     */
    private boolean reading = false;
    /**
     * Set true by initDevice as soon as the interface is claimed, and again by markConnected.
     * checkConnection gates sendData on it, and RetryRunnable only re-sends the key while it is
     * false.
     */
    private boolean connected = false;
    /**
     * Read by RetryRunnable through isWaitingReply to decide whether to restart the handshake.
     */
    private boolean waitingReply = false;
    /**
     * Gates sendData: true sends a job at once, false parks it in pendingJobs. It is cleared after
     * each job is written and by status bit 4. It is set again by a feed-line reply or by a status
     * of 0.
     */
    private boolean idle = true;

    /**
     * Bytes of an unfinished frame, carried from one bulk read to the next. Only processReadData,
     * running on the read thread, touches it.
     */
    private byte[] readBuffer;

    /**
     * Frames and jobs are queued from the print executor and the handler's thread alike, so both
     * queues are used only in synchronized methods.
     */
    private List<byte[]> pendingPackets = new ArrayList<>();

    /**
     * Print jobs that wait for the printer to finish the one it prints. Page acks of that job
     * advance pendingPackets, so the jobs are kept apart from it.
     */
    private List<byte[]> pendingJobs = new ArrayList<>();

    /**
     * Created in initDevice, and only when an OUT endpoint exists. The version, serial, type,
     * battery, power-down and country handlers write into it, so those replies assume it is
     * already set.
     */
    private DeviceInfo deviceInfo;

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this nested class, and class
     * initialisation runs once.
     */
    private static class SingletonHolder {
        private static final UsbPrinterManager INSTANCE = new UsbPrinterManager();
    }

    public static synchronized UsbPrinterManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public UsbPrinterManager() {
    }

    /**
     * Created lazily by getExecutor as a cached pool. sendRepeated runs its loop over copies
     * there, so print writes leave the caller's thread.
     */
    private ExecutorService executor;

    /**
     * The Handler binds to the Looper of the thread that constructs this object, so that thread
     * needs one. Received frames (what 50) and the connect event (what 54) are handled on it.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 50:
                // Set by sendToHandler, which the read thread calls once per rebuilt frame.
                byte[] reply = msg.getData().getByteArray("recv");
                if (reply == null) {
                    return false;
                }
                // handleReply reads the opcode at index 1, so a reply needs at least two bytes.
                // Shorter frames are dropped here.
                if (reply.length < 2) {
                    return false;
                }
                Logger.info("Lanlavo --> (From USB) " + ByteUtils.toHexString(reply));
                handleReply(reply);
                break;
            // Lanlavo devices go through the CRC handshake. The other brand is marked connected
            // at once, with a 576-pixel target width. A brand of -1 does nothing.
            case 54:
                int deviceBrand = getDeviceBrand();
                if (deviceBrand == UsbPrinterManager.DEVICE_BRAND_LANLAVO) {
                    Log.i(TAG, "BT_CONNECTED --> DEVICE_BRAND_LANLAVO");
                    startCrcHandshake();
                } else if (deviceBrand == UsbPrinterManager.DEVICE_BRAND_IBANG) {
                    Log.i(TAG, "BT_CONNECTED --> DEVICE_BRAND_IBANG");
                    markConnected();
                    BitmapScaler.setTargetWidth(576);
                    notifyConnected(1);
                }
                break;
            default:
                break;
            }
            // Returning false lets Handler.handleMessage run as well. This plain Handler does
            // nothing there, so the return value has no effect.
            return false;
        }

        // Compares the byte at index 1 against each Protocol opcode in turn. A reply whose opcode
        // matches none of them is dropped without any notice.
        private void handleReply(byte[] reply) {
            final byte packetType = reply[1];
            if (packetType == Protocol.Opcodes.CRC_KEY) {
                onCrcKeyReply(reply);
            }
            if (packetType == Protocol.Opcodes.PAGE_ACK) {
                onPageAck(reply);
            }
            if (packetType == Protocol.Opcodes.VERSION) {
                onVersionCmd(reply);
            }
            if (packetType == Protocol.Opcodes.STATUS) {
                onStatusCmd(reply);
            }
            if (packetType == Protocol.Opcodes.SERIAL_NUMBER) {
                onSnCmd(reply);
            }
            if (packetType == Protocol.Opcodes.FEED_LINE) {
                onFeedLine();
            }
            if (packetType == Protocol.Opcodes.POWER_DOWN) {
                onPowerDownCmd(reply);
            }
            if (packetType == Protocol.Opcodes.BATTERY) {
                onBatteryCmd(reply);
            }
            if (packetType == Protocol.Opcodes.DEVICE_TYPE) {
                onDevTypeCmd(reply);
            }
            if (packetType == Protocol.Opcodes.COUNTRY) {
                onCountryCmd(reply);
            }
            if (packetType == Protocol.Opcodes.DISCONNECT) {
                onUserDisconnect();
            }
            if (packetType == Protocol.Opcodes.IDLE) {
                onIdleCmd(reply);
            }
        }
    });

    /**
     * Only a payload value of exactly 1 counts as busy. Any other value is not busy, including 0
     * from an empty payload, which bytesToInt decodes as 0.
     */
    private void onIdleCmd(byte[] reply) {
        byte[] payload = new byte[getPayloadLength(reply)];
        copyPayload(reply, payload);
        boolean busy = bytesToInt(payload) == 1;

        if (sendListener != null) {
            sendListener.onIdleState(busy);
        }
        if (statusListener != null) {
            statusListener.onDevIdle();
        }

        checkIdleAndRetry(busy);
    }

    /**
     * Used only on the handler's thread, by checkIdleAndRetry and by the heartbeat runnable that
     * it posts.
     */
    private int retryCount = 0;

    /**
     * Each reply that is not busy schedules one heartbeat 1000 ms later, and that heartbeat raises
     * retryCount when it fires. A busy reply, or a count that has reached 10, sends stop and then
     * flush and resets the count. Example: if every heartbeat fires before the next reply, the
     * eleventh non-busy reply finds the count at 10 and stops.
     */
    private void checkIdleAndRetry(boolean busy) {
        if (busy || retryCount >= 10) {
            sendStopCmd();
            sendFlushCmd();
            retryCount = 0;
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendHeartbeat();
                    retryCount++;
                }
            }, 1000);
        }
    }

    /**
     * Decodes payloads of 1, 2 or 4 bytes; any other length, including 0, gives 0. A single byte
     * is returned signed, so 0xFF gives -1, while two bytes go through readUnsignedShort and are
     * never negative.
     */
    private int bytesToInt(byte[] payload) {
        int result = 0;
        switch (payload.length) {
        case 1:
            return payload[0];
        case 2:
            result = ByteUtils.readUnsignedShort(payload, 0);
            break;
        case 4:
            result = ByteUtils.readInt(payload, 0);
            break;
        default:
            break;
        }
        return result;
    }

    /**
     * Records deviceName and the current time as yyyy-MM-dd HH:mm:ss text. Later replies fill in
     * version, serial, type and the other fields.
     */
    private DeviceInfo buildDeviceInfo() {
        String connTime = TimeFormat.formatNow("yyyy-MM-dd HH:mm:ss");
        return new DeviceInfo(deviceName, "00:00:00:00:00:00", connTime);
    }

    /**
     * Runs the key step 100 ms later on the handler's thread. With CrcKeyRunnable's 2000 ms check,
     * the key is sent again about every 2.1 s for as long as the manager reports neither connected
     * nor waiting.
     */
    final void startCrcHandshake() {
        handler.postDelayed(new CrcKeyRunnable(this), 100);
    }

    /**
     * onProgress receives the acknowledged page number plus one while frames remain queued.
     * onFinish fires when a page ack finds pendingPackets empty after removing its head.
     */
    public interface ProgressListener {
        void onProgress(int progress);

        void onFinish();
    }

    /**
     * sendData calls onFirstPacket and onLastPacket on its own thread. writeToUsb posts
     * onSendStart to the handler for every frame, onFeedLine calls onPrintFinish, and onIdleCmd
     * calls onIdleState.
     */
    private abstract static class SendListener {
        public abstract void onSendStart();

        public abstract void onFirstPacket();

        public abstract void onLastPacket();

        public abstract void onPrintFinish();

        public abstract void onIdleState(boolean busy);
    }

    /**
     * The end of a print reaches the app's print listener on the handler's thread, as the end of
     * sending does. The other steps are told to the app beside it already.
     */
    private SendListener sendListener = new SendListener() {
        @Override
        public void onSendStart() {
        }

        @Override
        public void onFirstPacket() {
        }

        @Override
        public void onLastPacket() {
        }

        @Override
        public void onPrintFinish() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (printStatusListener != null) {
                        printStatusListener.onDevPrintFinish();
                    }
                }
            });
        }

        @Override
        public void onIdleState(boolean busy) {
        }
    };

    private ProgressListener progressListener;

    /**
     * Set by the public setters, except printStatusListener, which sendRepeated replaces with any
     * non-null listener given to a print call. Any of them may be null, and every call site checks
     * for that.
     */
    private OnDevStatusListener statusListener;
    private OnDevConnStatusChangeListener connChangeListener;
    private OnBtStatusChangeListener btStatusListener;
    private OnDevPrintStatusListener printStatusListener;
    private OnDevConnStatusListener connStatusListener;

    private String getDeviceName() {
        return deviceName;
    }

    /**
     * Return values of getDeviceBrand; any name that matches neither brand gives -1.
     */
    private static final int DEVICE_BRAND_LANLAVO = 0;
    private static final int DEVICE_BRAND_IBANG = 1;

    /**
     * Matching is by case-sensitive substring. Lanlavo names are checked first, so a name
     * containing both markers counts as Lanlavo. A null or empty name gives -1.
     */
    private int getDeviceBrand() {
        String name = getDeviceName();
        if (TextUtils.isEmpty(name)) {
            return -1;
        }
        if (name.contains("MiaoMiaoJi") || name.contains("Lanlavo")) {
            return DEVICE_BRAND_LANLAVO;
        }
        if (name.contains("bang")) {
            return DEVICE_BRAND_IBANG;
        }
        return -1;
    }

    /**
     * Type 0 prints the bitmap as given. Types 2 and 3 first run a grayscale or a binarize task
     * and print its result from the callback. Any other type does nothing. The public entry points
     * pass only 2 or 3, and dlg is not passed on.
     */
    private void dispatchPrint(final Context context, final Bitmap bitmap, int type, Dialog dlg, final OnDevPrintStatusListener listener, final int copies) {
        switch (type) {
        case 0:
            printBitmap(bitmap, listener, copies);
            break;
        case 2:
            GrayscaleTask task = new GrayscaleTask(context, bitmap);
            task.execute();
            task.setResultCallback(new PrintTask.ResultCallback() {
                @Override
                public void onResult(Object result) {
                    printBitmap((Bitmap) result, listener, copies);
                }
            });
            break;
        case 3:
            BinarizeTask binarized = new BinarizeTask(context, bitmap);
            binarized.execute();
            binarized.setResultCallback(new PrintTask.ResultCallback() {
                @Override
                public void onResult(Object result) {
                    printBitmap((Bitmap) result, listener, copies);
                }
            });
            break;
        default:
            break;
        }
    }

    /**
     * All copies go out from one executor task, each through sendData, followed by a single
     * heartbeat. With copies of 0 or less, only the heartbeat is sent. A null listener keeps the
     * previous print listener, and null data returns before any task is submitted.
     */
    private void sendRepeated(final byte[] data, final OnDevPrintStatusListener listener, final int copies) {
        if (listener != null) {
            printStatusListener = listener;
        }
        if (data == null) {
            return;
        }
        getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < copies; i++) {
                    sendData(data);
                }
                sendHeartbeat();
            }
        });
    }

    /**
     * The bitmap is scaled to the BitmapScaler target width, then turned into printer bytes. Only
     * the Lanlavo brand is sent anything.
     */
    private void printBitmap(Bitmap bitmap, OnDevPrintStatusListener listener, int copies) {
        if (bitmap != null) {
            byte[] printData = HprtUtil.createPrintBitmapData(BitmapScaler.scaleToTargetWidth(bitmap));
            Logger.verbose("deviceBrand = " + getDeviceBrand());
            if (getDeviceBrand() == DEVICE_BRAND_LANLAVO) {
                sendRepeated(printData, listener, copies);
            }
        }
    }

    /**
     * Sends CRC_KEY xor a randomly chosen CRC_TABLE entry, split into frames and written at once.
     * crcKey and crcMask keep the key and the chosen entry.
     */
    final synchronized void registerCrcKey() {
        Logger.error("RegisterCrcKey");
        crcKey = PacketUtils.CRC_KEY;
        // Math.random is below 1, so after truncation index runs from 0 to length - 2. Example:
        // for a table of 4 entries, 3 * 0.99 truncates to 2.
        int index = (int) ((PacketUtils.CRC_TABLE.length - 1) * Math.random());
        crcMask = PacketUtils.CRC_TABLE[index];
        List<byte[]> packets = PacketUtils.splitPackets(ByteUtils.intToBytes((int) crcKey ^ (int) PacketUtils.CRC_TABLE[index]),
                Protocol.Opcodes.CRC_KEY);
        for (int i = 0; i < packets.size(); i++) {
            // Frame layout: start byte 2, opcode, frame index, two length bytes, payload, four
            // checksum bytes, end byte 3. This puts the payload after the five header bytes that
            // getHeaderLength expects for replies that start with 2.
            List<Byte> cmd = new ArrayList<Byte>();
            cmd.add((byte) 2);
            cmd.add(Protocol.Opcodes.CRC_KEY);
            cmd.add((byte) i);
            byte[] payLen = ByteUtils.shortToBytes(packets.get(i).length);
            for (int j = 0; j < payLen.length; j++) {
                cmd.add(payLen[j]);
            }
            byte[] payload = packets.get(i);
            for (int j = 0; j < payload.length; j++) {
                cmd.add(payload[j]);
            }
            // The checksum covers only this frame's payload and is keyed with crcKey.
            byte[] crcArr = ByteUtils.intToBytes((int) PacketUtils.computeCrc(crcKey, packets.get(i), packets.get(i).length));
            for (int j = 0; j < crcArr.length; j++) {
                cmd.add(crcArr[j]);
            }
            cmd.add((byte) 3);
            // These frames go straight to writeBytes and never enter pendingPackets, so no page
            // ack is needed to release them.
            writeBytes(ByteUtils.toByteArray(cmd));
        }
        // The key frames are written as they are built. Frames still queued from before the
        // handshake are dropped.
        pendingPackets.clear();
    }

    /**
     * Print mode 0 is followed by the page count from PacketUtils, sent with the FEED_LINE opcode.
     * onFeedLine handles replies that carry that same opcode.
     */
    private void sendPrintEnd() {
        Logger.error("sendPrintEndCommand");
        sendPrintMode(0);
        sendPageCount(PacketUtils.getPageCount());
    }

    private void sendPageCount(int pageCount) {
        byte[] data = ByteUtils.shortToBytes(pageCount);
        sendCommand(Protocol.Opcodes.FEED_LINE, data);
    }

    private void sendPrintMode(int mode) {
        byte[] data = new byte[1];
        data[0] = (byte) mode;
        sendCommand(Protocol.Opcodes.PRINT_MODE, data);
    }

    private void sendCrcQuery() {
        byte[] data = new byte[1];
        data[0] = 1;
        sendCommand(Protocol.Opcodes.CRC_QUERY, data);
    }

    private void sendVersionQuery() {
        byte[] data = new byte[1];
        data[0] = 1;
        sendCommand(Protocol.Opcodes.VERSION_QUERY, data);
    }

    private void sendInitCmd() {
        byte[] data = new byte[1];
        data[0] = 1;
        sendCommand(Protocol.Opcodes.INIT, data);
    }

    private void sendDeviceQuery() {
        byte[] data = new byte[1];
        data[0] = 1;
        sendCommand(Protocol.Opcodes.DEVICE_QUERY, data);
    }

    /**
     * Called on an executor thread from sendRepeated and on the handler's thread from onFeedLine.
     * The lock serialises it with sendCommand, advanceQueue and onFeedLine, which all share the
     * two queues.
     */
    private synchronized void sendData(byte[] data) {
        if (!checkReady(data)) {
            return;
        }

        // While a job is in progress the whole data array is parked, and onFeedLine sends it once
        // the printer reports the end of the current job.
        if (!isIdle()) {
            Logger.verbose("Device busy");
            pendingJobs.add(data);
        } else {
            Logger.verbose("Device idle");
            // The job's frames, typed PACKET_SEPARATOR, are written back to back without waiting
            // for any page ack.
            List<byte[]> packets = PacketUtils.splitPackets(data, Protocol.Opcodes.PACKET_SEPARATOR);

            for (int i = 0; i < packets.size(); i++) {
                if (i == 0 && sendListener != null) {
                    sendListener.onFirstPacket();
                }

                writeBytes(PacketUtils.getPacket(packets, Protocol.Opcodes.PACKET_SEPARATOR, i));

                if (i == packets.size() - 1) {
                    if (sendListener != null) {
                        sendListener.onLastPacket();
                    }
                    // Data-sent is reported on the handler's thread once the last frame is handed
                    // to the writer, which is before printing ends.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (printStatusListener != null) {
                                printStatusListener.onDevDataSendFinish();
                            }
                        }
                    });
                }
            }

            // After the job come a heartbeat, then idle is cleared so that further jobs queue,
            // then print end and feed. Each of these goes through sendCommand, which writes only
            // the head of pendingPackets.
            sendHeartbeat();
            setIdle(false);
            sendPrintEnd();
            sendFeed();

            // The frame queue is emptied after a job, so any frame queued before or during it is
            // discarded.
            if (pendingPackets != null) {
                pendingPackets.clear();
            }
        }
    }

    /**
     * If not connected, it fails without notice. Null data on a connected link posts empty message
     * 49, which the handler's default branch ignores.
     */
    private boolean checkReady(byte[] data) {
        if (!checkConnection()) {
            return false;
        }
        if (data == null) {
            handler.sendEmptyMessage(49);
            return false;
        }
        return true;
    }

    private boolean checkConnection() {
        return isConnected();
    }

    /**
     * Null is skipped, which also covers firstPacket returning null for an empty queue.
     */
    private void writeBytes(byte[] data) {
        if (data == null) {
            return;
        }

        writeToUsb(data);
    }

    /**
     * Logs the frame as hex, posts onSendStart to the handler, and hands the frame to DataSender
     * with zero delay on writeThread. The USB write happens there, not on this thread.
     */
    private void writeToUsb(byte[] data) {
        Logger.info("Lanlavo --> (Send USB) " + ByteUtils.toHexString(data));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (sendListener != null) {
                    sendListener.onSendStart();
                }
            }
        });
        DataSender.getInstance().sendDelayed(writeThread, data, 0L);
    }

    private void onPrintIdle(boolean connected) {
    }

    private void setConnected(boolean connected) {
        this.connected = connected;
    }

    final boolean isWaitingReply() {
        return waitingReply;
    }

    private void setIdle(boolean idle) {
        this.idle = idle;
    }

    private boolean isIdle() {
        return idle;
    }

    /**
     * Frames that start with 2 carry the length in bytes 3 and 4, and frames that start with 7
     * carry it in bytes 4 and 5, so replies need at least 5 or 6 bytes. Any other start byte gives
     * 0, and callers then allocate an empty payload.
     */
    private int getPayloadLength(byte[] reply) {
        switch (reply[0]) {
        case 2:
            byte[] marker2Length = new byte[] {
                    reply[3], reply[4]
            };
            return ByteUtils.readUnsignedShort(marker2Length, 0);
        case 7:
            byte[] marker7Length = new byte[] {
                    reply[4], reply[5]
            };
            return ByteUtils.readUnsignedShort(marker7Length, 0);
        default:
            return 0;
        }
    }

    /**
     * pendingPackets holds the command frames.
     */
    private void addPendingPacket(byte[] packet) {
        if (pendingPackets != null) {
            pendingPackets.add(packet);
        }
    }

    /**
     * firstPacket and removePacket treat an empty list as nothing to do: firstPacket returns null
     * and removePacket removes nothing.
     */
    private byte[] firstPacket(List<byte[]> packets) {
        if (packets.size() > 0) {
            return packets.get(0);
        }
        return null;
    }

    private void removePacket(List<byte[]> packets) {
        if (packets.size() > 0) {
            packets.remove(0);
        }
    }

    /**
     * Six one-byte commands go through sendCommand. With an empty queue and single-frame commands,
     * each one is written in this order as it is called.
     */
    private void sendInitSequence() {
        sendInitQuery();
        sendInitCmd();
        sendVersionQuery();
        sendFeed();
        sendDeviceQuery();
        sendCrcQuery();
    }

    /**
     * Any key reply marks the link connected. Its payload integer goes to setType before the init
     * commands follow.
     */
    private void onCrcKeyReply(byte[] reply) {
        Logger.warn("onCrcKeyCmd");
        markConnected();
        byte[] payload = new byte[getPayloadLength(reply)];
        copyPayload(reply, payload);
        setType(bytesToInt(payload));
        sendInitSequence();
    }

    /**
     * The page number is the unsigned byte at index 2, in the range 0 to 255.
     */
    private void onPageAck(byte[] reply) {
        int page = ByteUtils.toUnsigned(reply[2]);
        advanceQueue(reply, page);
    }

    /**
     * Removes the head of pendingPackets, then writes the new head and reports pageNumber + 1, or
     * reports onFinish if the queue is empty. Example: queue [X, Y] and an ack for page 0 removes
     * X, writes Y and reports onProgress(1). A later ack removes Y and reports onFinish.
     */
    private synchronized void advanceQueue(byte[] reply, int pageNumber) {
        removePacket(pendingPackets);
        if (pendingPackets.size() > 0) {
            if (progressListener != null) {
                progressListener.onProgress(pageNumber + 1);
            }
            writeBytes(pendingPackets.get(0));
        } else {
            if (progressListener != null) {
                progressListener.onFinish();
            }
        }
    }

    /**
     * Copies payload.length bytes starting just after the header, so the reply must hold header
     * plus payload length bytes.
     */
    private void copyPayload(byte[] reply, byte[] payload) {
        int offset = getHeaderLength(reply);
        try {
            System.arraycopy(reply, offset, payload, 0, payload.length);
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * Five header bytes for start byte 2 and eleven for start byte 7. Any other start byte gives
     * 0, so the payload would be copied from the frame's first byte.
     */
    private int getHeaderLength(byte[] reply) {
        switch (reply[0]) {
        case 2:
            return 5;
        case 7:
            return 11;
        default:
            return 0;
        }
    }

    /**
     * Called for a key reply and for the second brand. After it runs, RetryRunnable's condition is
     * false and the key is not sent again.
     */
    private void markConnected() {
        setConnected(true);
        onPrintIdle(!isConnected());
        Logger.verbose("is_connect: " + isConnected());
    }

    /**
     * The three bytes after the header are stored in reverse, so 01 02 03 becomes 03 02 01.
     * Replies of five bytes or fewer are ignored. Each accepted version reply triggers a login.
     */
    private void onVersionCmd(byte[] reply) {
        byte[] payload = new byte[getPayloadLength(reply)];
        if (reply.length <= 5) {
            return;
        }
        copyPayload(reply, payload);
        int offset = getHeaderLength(reply);
        byte[] version = new byte[3];
        version[0] = reply[offset + 2];
        version[1] = reply[offset + 1];
        version[2] = reply[offset];
        Logger.verbose("Version: " + ByteUtils.toVersionString(version));
        setVersion(version);
        // The login sends whatever DeviceInfo holds at this moment, so serial and type are
        // included only if their replies arrived first.
        loginToServer();
    }

    private void setVersion(byte[] version) {
        deviceInfo.setDevVersion(version);
    }

    /**
     * Success reports connected, passing the response code; failure passes the server's error code
     * and message to connStatusListener.
     */
    private void loginToServer() {
        DeviceRequest request = new DeviceRequest();
        request.setDevice_name(deviceInfo.getDevName());
        request.setDevice_address(deviceInfo.getDevMacAddress());
        request.setDevice_sn(deviceInfo.getDevSN());
        request.setDevice_type(deviceInfo.getDevType());
        request.setDevice_version(ByteUtils.toVersionString(deviceInfo.getDevVersion()));
        ApiManager.getInstance().postRequest("DeviceLogin", request, new OnServerDataListener<Object>() {
            @Override
            public void onSuccess(BaseRespEntity<Object> entity) {
                notifyConnected(entity.code);
            }

            @Override
            public void onFailure(int errCode, String errMessage) {
                notifyConnectFailed(errCode, errMessage);
            }
        });
    }

    private void notifyConnected(int brand) {
        if (connChangeListener != null) {
            connChangeListener.onDevConnected();
        }
    }

    private void notifyConnectFailed(int errCode, String errMessage) {
        if (connStatusListener != null) {
            connStatusListener.onDevConnFailed(errCode, errMessage);
        }
    }

    /**
     * Each status bit is reported on its own through the handler: 8 low battery, 0x20 almost power
     * off, 2 over heat, 0x10 cap open. Bit 4 only clears idle. A status of 0 reports normal and
     * sets idle. Other values, for example 0x40 alone, report nothing and leave idle unchanged.
     */
    private void onStatusCmd(byte[] reply) {
        Logger.error("onStatusCmd");
        byte[] payload = new byte[getPayloadLength(reply)];
        copyPayload(reply, payload);

        int status = bytesToInt(payload);

        if ((status & 8) == 8) {
            Logger.verbose("Device_Low_Battery");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (statusListener != null) {
                        statusListener.onDevStatusChanged(DevConditionStatus.Device_Low_Battery, "Low power");
                    }
                }
            });

        }

        if ((status & 0x20) == 32) {
            Logger.verbose("Device_Almost_Power_Off");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (statusListener != null) {
                        statusListener.onDevStatusChanged(DevConditionStatus.Device_Almost_Power_Off, "Almost power off");
                    }
                }
            });
        }

        // Lack of paper is suppressed while the cap bit is set. Example: status 0x11 reports only
        // cap open, while 0x01 reports lack of paper.
        if ((status & 1) == 1 && (status & 0x10) != 16) {
            Logger.verbose("Device_Lack_Of_Paper");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (statusListener != null) {
                        statusListener.onDevStatusChanged(DevConditionStatus.Device_Lack_Of_Paper, "Lack of paper");
                    }
                }
            });
        }

        if ((status & 2) == 2) {
            Logger.verbose("Device_Over_Heat");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (statusListener != null) {
                        statusListener.onDevStatusChanged(DevConditionStatus.Device_Over_Heat, "Over heat");
                    }
                }
            });
        }

        if ((status & 0x10) == 16) {
            Logger.verbose("Device_Cap_Open");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (statusListener != null) {
                        statusListener.onDevStatusChanged(DevConditionStatus.Device_Cap_Open, "Cap opened");
                    }
                }
            });
        }

        if ((status & 4) == 4) {
            Logger.verbose("Device_Too_Cold");
            // With idle cleared, new jobs wait in pendingJobs until a zero status or a feed-line
            // reply sets idle again.
            setIdle(false);
        }

        if (status == 0) {
            Logger.verbose("Device_Work_Normally");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (statusListener != null) {
                        statusListener.onDevStatusChanged(DevConditionStatus.Device_Work_Normally, "Working normally");
                    }
                }
            });
            setIdle(true);
        }
    }

    /**
     * End of a job: listeners are told, the device is marked idle and the next queued job is sent.
     * The job is removed from the queue once sent.
     */
    private synchronized void onFeedLine() {
        Logger.error("FeedLine");

        if (sendListener != null) {
            Logger.verbose("onPrintFinish");
            sendListener.onPrintFinish();
        }
        setIdle(true);

        if (pendingJobs.size() > 0) {
            // Java monitors are reentrant, so this synchronized call does not block here. Because
            // idle was just set, sendData sends the job at once. If the link is not connected it
            // returns early, and the job is still removed from pendingJobs.
            sendData(firstPacket(pendingJobs));
            removePacket(pendingJobs);
        }
    }

    /**
     * The serial is the payload decoded one byte per char.
     */
    private void onSnCmd(byte[] reply) {
        Logger.error("SN number");
        byte[] payload = new byte[getPayloadLength(reply)];
        copyPayload(reply, payload);
        setSerialNumber(bytesToString(payload));
    }

    private void setSerialNumber(String sn) {
        deviceInfo.setDevSN(sn);
    }

    private void onPowerDownCmd(byte[] reply) {
        Logger.error("Powerdown time");
        byte[] payload = new byte[getPayloadLength(reply)];
        copyPayload(reply, payload);
        setPowerDownTime(payload);
    }

    private void setPowerDownTime(byte[] time) {
        deviceInfo.setDevPowerDownTime(time);
    }

    private void onBatteryCmd(byte[] reply) {
        Logger.error("Battery status");
        byte[] payload = new byte[getPayloadLength(reply)];
        copyPayload(reply, payload);
        setBattery(bytesToInt(payload));
    }

    private void setBattery(int battery) {
        deviceInfo.setDevBattery(battery);
    }

    /**
     * An empty type, or one longer than five chars, becomes DEFAULT_TYPE before its width code is
     * read. Width codes 'D' and 'R' get density 10 sent first. setDevType then sets the bitmap
     * target width from the same code.
     */
    private void onDevTypeCmd(byte[] reply) {
        byte[] payload = new byte[getPayloadLength(reply)];
        copyPayload(reply, payload);
        String devType = bytesToString(payload);
        if (TextUtils.isEmpty(devType) || devType.length() > 5) {
            devType = DeviceTypes.DEFAULT_TYPE;
        }

        byte density = 10;
        int widthCode = PacketUtils.parseWidthCode(devType);
        if (widthCode == 'D' || widthCode == 'R') {
            sendDensity(density);
        }

        setDevType(devType);
    }

    private void setDevType(String devType) {
        Logger.error("devType = " + devType);
        deviceInfo.setDevType(devType);
        BitmapScaler.setTargetWidth(PacketUtils.toPixelWidth(PacketUtils.parseWidthCode(devType)));
    }

    /**
     * Anything other than exactly two characters, such as an empty or a three-letter name, is
     * replaced by CN.
     */
    private void onCountryCmd(byte[] reply) {
        byte[] payload = new byte[getPayloadLength(reply)];
        copyPayload(reply, payload);
        String countryName = bytesToString(payload);
        if (TextUtils.isEmpty(countryName) || countryName.length() != 2) {
            countryName = "CN";
        }
        setCountryName(countryName);
    }

    private void setCountryName(String country) {
        deviceInfo.setDevCountryName(country);
    }

    /**
     * Status Dev_Print_Conn_QRcode is reported only while the link is marked connected.
     */
    private void onUserDisconnect() {
        Logger.verbose("Disconnect by user");
        if (isConnected() && btStatusListener != null) {
            btStatusListener.onMobileBtStatusChanged(DevConnStatus.Dev_Print_Conn_QRcode, "用户打印设备连接二维码");
        }
    }

    /**
     * ISO-8859-1 maps each byte to the char with the same value 0 to 255, so no byte is rejected
     * or merged. From API 19 the constant is used, and older APIs look the charset up by name.
     */
    private String bytesToString(byte[] payload) {
        String str = "";
        if (Build.VERSION.SDK_INT >= 19) {
            str = new String(payload, StandardCharsets.ISO_8859_1);
        } else {
            try {
                str = new String(payload, "ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return str;
    }

    private void sendInitQuery() {
        byte[] data = new byte[1];
        data[0] = 1;
        sendCommand(Protocol.Opcodes.INIT_QUERY, data);
    }

    private void sendStopCmd() {
        byte[] data = new byte[1];
        data[0] = 1;
        sendCommand(Protocol.Opcodes.STOP, data);
    }

    private void sendHeartbeat() {
        byte[] data = new byte[1];
        data[0] = 1;
        sendCommand(Protocol.Opcodes.HEARTBEAT, data);
    }

    private void sendFlushCmd() {
        byte[] data = new byte[1];
        data[0] = 1;
        sendCommand(Protocol.Opcodes.FLUSH, data);
    }

    /**
     * 发送命令
     */
    private synchronized void sendCommand(byte type, byte[] data) {
        if (!isPacketValid(data)) {
            return;
        }
        List<byte[]> packets = PacketUtils.splitPackets(data, type);
        for (int i = 0; i < packets.size(); i++) {
            byte[] cmd = PacketUtils.getPacket(packets, type, i);
            addPendingPacket(cmd);
        }

        // All frames of the command are appended to pendingPackets, but only the head is written
        // and removed. The rest wait for page acks in advanceQueue. If older frames were already
        // queued, the oldest goes out instead of this command. Example: empty queue and a
        // two-frame command: frame 0 is written, frame 1 stays.
        byte[] packet = firstPacket(pendingPackets);
        writeBytes(packet);
        removePacket(pendingPackets);
    }

    private boolean isPacketValid(byte[] data) {
        return true;
    }

    /**
     * A cached pool reuses idle threads, so back-to-back print calls do not each start a new
     * thread.
     */
    private ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }

    /**
     * Only stops the read loop, which then closes usbConnection. connected, idle, both queues and
     * the write thread keep their state.
     */
    private void resetReading() {
        if (reading) {
            reading = false;
        }
    }

    private void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * 初始化USB设备
     */
    private void initDevice(UsbDevice device) {
        logInfo("【初始化设备】");

        usbInterface = findPrinterInterface(device);
        logInfo("【找到打印机接口】");

        // The interface is claimed inside openUsbConnection. Without permission, or if the claim
        // fails, nothing below runs and the endpoint fields keep their earlier values.
        if (openUsbConnection(device)) {
            for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(i);
                // Only bulk endpoints are kept, and a later bulk endpoint of the same direction
                // replaces an earlier one.
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    switch (endpoint.getDirection()) {
                    case UsbConstants.USB_DIR_OUT:
                        outEndpoint = endpoint;
                        break;
                    case UsbConstants.USB_DIR_IN:
                        inEndpoint = endpoint;
                        break;
                    default:
                        break;
                    }
                }
            }
            // Set here, before the handshake, so RetryRunnable's condition is already false when
            // its check runs.
            setConnected(true);

            // The read thread starts before the handshake is posted, so the key reply has a reader
            // waiting.
            if (inEndpoint != null) {
                logInfo("【可接收输入数据】");
                startReadThread();
            } else {
                usbInterface = null;
            }

            if (outEndpoint != null) {
                // 发送打印数据
                logInfo("【可发送输出数据】");
                startWriteThread();
                // DeviceInfo is created only on this path, right before the handshake whose
                // replies write into it.
                deviceInfo = buildDeviceInfo();
                startCrcHandshake();
            } else {
                usbInterface = null;
            }
        }
    }

    /**
     * Needs usbManager from a scan and usbInterface chosen beforehand. Claiming with force true
     * detaches any kernel driver from the interface. A failed claim closes the new connection and
     * returns false.
     */
    private boolean openUsbConnection(UsbDevice device) {
        if (usbManager.hasPermission(device)) {
            usbConnection = usbManager.openDevice(device);
            if (usbConnection == null) {
                return false;
            }
            if (usbConnection.claimInterface(usbInterface, true)) {
                logInfo("【找到USB通信接口】");
                return true;
            } else {
                usbConnection.close();
                logInfo("【没有找到USB通信接口】");
                return false;
            }
        } else {
            logInfo("【没有USB权限】");
            return false;
        }
    }

    private UsbInterface findPrinterInterface(UsbDevice device) {
        // Only return the first interface if a printer class interface is not found
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                return device.getInterface(i);
            }
        }
        return device.getInterface(0);
    }

    /**
     * 开始写入线程
     */
    private void startWriteThread() {
        // writeToUsb later hands each frame to DataSender together with this thread.
        writeThread = new UsbConnectedThread(usbConnection, outEndpoint, handler);
        writeThread.start();
    }

    /**
     * 开始读取线程
     */
    private void startReadThread() {
        usbConnection.claimInterface(usbInterface, true);
        reading = true;
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass blocks up to 1000 ms in bulkTransfer, so clearing reading ends the
                // loop within about a second, and the connection is closed once the loop exits.
                while (reading) {
                    synchronized (this) {
                        // A fresh buffer of the endpoint's max packet size is used for every read.
                        // Results of 0 or less, such as a timeout, are skipped.
                        byte[] buffer = new byte[inEndpoint.getMaxPacketSize()];
                        int bytesRead = usbConnection.bulkTransfer(inEndpoint, buffer, buffer.length, 1000);
                        if (bytesRead > 0) {
                            byte[] data = ByteUtils.copyRange(buffer, 0, bytesRead);
                            processReadData(data);
                        }
                    }
                }
                usbConnection.close();
            }
        });
        readThread.start();
    }

    /**
     * Rebuilds frames from bulk reads. A chunk of five bytes or fewer is held, or joined with held
     * bytes and processed again. Larger chunks are appended to the held bytes, and the frame end
     * is worked out from the frame's own field. Example: 3 held bytes plus a 4-byte chunk give 7
     * bytes, which go down the large-chunk path.
     */
    private void processReadData(byte[] data) {
        if (data.length <= 5) {
            if (readBuffer == null) {
                readBuffer = data;
            } else {
                byte[] joined = ByteUtils.concat(readBuffer, data);
                // the joined bytes are passed on, so they must not stay buffered as well
                readBuffer = null;
                processReadData(joined);
            }
        } else {
            // Held bytes come first, so a frame split across reads is rebuilt in order.
            readBuffer = ByteUtils.concat(readBuffer, data);
            int rawLength = readBuffer.length;
            int endIndex = PacketUtils.frameEndOffset(readBuffer, PacketUtils.readFrameField(readBuffer));

            // An end past rawLength means the frame is incomplete, so readBuffer keeps every byte
            // for the next read.
            if (endIndex <= rawLength) {
                if (endIndex < rawLength) {
                    byte[][] contents = ByteUtils.split(readBuffer, 0, endIndex);
                    dispatchPacket(contents[0]);
                    readBuffer = null;
                    int code = PacketUtils.readFrameField(contents[1]);
                    // Trailing bytes whose field is neither 0 nor 1 are discarded together with
                    // readBuffer.
                    if (code == 0 || code == 1) {
                        processReadData(contents[1]);
                    }
                } else if (endIndex == rawLength) {
                    dispatchPacket(readBuffer);
                    readBuffer = null;
                }
            }
        }
    }

    /**
     * Splits off the first frame and sends it to the handler, then the rest, in their order.
     */
    private void dispatchPacket(final byte[] bytes) {
        final int length = bytes.length;
        // The end of the first frame uses the frame limit from BluetoothConfig, and the rest is
        // split again until a piece ends no later than its computed end.
        int headLen = PacketUtils.frameEndOffset(bytes, BluetoothConfig.getInstance().getFrameLimit());
        if (length > headLen) {
            final byte[] head = new byte[headLen];
            System.arraycopy(bytes, 0, head, 0, headLen);
            sendToHandler(head);
            byte[] rest = new byte[length - head.length];
            System.arraycopy(bytes, head.length, rest, 0, rest.length);
            dispatchPacket(rest);
        } else {
            sendToHandler(bytes);
        }
    }

    /**
     * Runs on the read thread. The frame travels in a Bundle under the key recv, and handleMessage
     * reads it back on the handler's thread.
     */
    private void sendToHandler(byte[] body) {
        Bundle bundle = new Bundle();
        Message msg = new Message();
        bundle.putByteArray("recv", body);
        msg.what = 50;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    public boolean isConnected() {
        return connected;
    }

    public void printBitmapTypeA(final Context context, final Bitmap bitmap, Dialog dlg, final OnDevPrintStatusListener listener, final int copies) {
        // Type 2 converts with GrayscaleTask before printing; printBitmapTypeB uses type 3 and
        // BinarizeTask.
        dispatchPrint(context, bitmap, 2, dlg, listener, copies);
    }

    public void printBitmapTypeB(final Context context, final Bitmap bitmap, Dialog dlg, final OnDevPrintStatusListener listener, final int copies) {
        dispatchPrint(context, bitmap, 3, dlg, listener, copies);
    }

    /**
     * onDevTypeCmd also calls this, with 10, for width codes D and R.
     */
    public void sendDensity(byte density) {
        byte[] data = new byte[1];
        data[0] = density;
        sendCommand(Protocol.Opcodes.DENSITY, data);
    }

    /**
     * Also sent after every job in sendData and as part of the init sequence.
     */
    public void sendFeed() {
        byte[] data = new byte[1];
        data[0] = 1;
        sendCommand(Protocol.Opcodes.FEED, data);
    }

    public void setStatusListener(OnDevStatusListener listener) {
        this.statusListener = listener;
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public void setConnStatusListener(OnDevConnStatusListener listener) {
        this.connStatusListener = listener;
    }

    public void setConnStatusChangeListener(OnDevConnStatusChangeListener listener) {
        this.connChangeListener = listener;
    }

    public void setBtStatusListener(OnBtStatusChangeListener listener) {
        this.btStatusListener = listener;
    }

    @Override
    public String getName() {
        // Until initDevice builds DeviceInfo, this returns DEFAULT_TYPE. After that it returns the
        // type DeviceInfo holds.
        if (deviceInfo != null) {
            return deviceInfo.getDevType();
        }
        return DeviceTypes.DEFAULT_TYPE;
    }

    private final BroadcastReceiver usbStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only logs the connected extra; no connection state changes here.
            if ("android.hardware.usb.action.USB_STATE".equals(intent.getAction())) {
                synchronized (this) {
                    if (intent.getExtras().getBoolean("connected")) {
                        logInfo("【usb已连接】");
                    }
                }
            }
        }
    };

    /**
     * 注销usb插拔广播
     */
    public void unregisterAttachReceiver(Context activity) {
        // Call only after registerAttachReceiver on the same Context: unregisterReceiver throws
        // for an unregistered receiver, and this call does not catch it.
        logInfo("【反注册usb插拔广播】");
        activity.unregisterReceiver(attachReceiver);
    }

    /**
     * 注册usb插拔广播
     */
    public void registerAttachReceiver(Context activity) {
        // An attach triggers a fresh scanUsbDevices, and a detach only stops the read loop.
        logInfo("【注册usb插拔广播】");
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        activity.registerReceiver(attachReceiver, filter);
    }

    public void unregisterPermissionReceiver(Context activity) {
        logInfo("【反注册usb权限广播】");
        try {
            activity.unregisterReceiver(permissionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册usb权限广播
     */
    public void registerPermissionReceiver(Context activity) {
        logInfo("【注册usb权限广播】");
        // 向系统申请usb权限意图
        permissionIntent = PendingIntent.getBroadcast(activity, 0, new Intent("com.example.USB_PERMISSION"), 0);
        IntentFilter filter = new IntentFilter("com.example.USB_PERMISSION");
        // 注册USB权限广播意图
        try {
            activity.registerReceiver(permissionReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregisterStateReceiver(Context activity) {
        logInfo("【反注册usb连接状态广播】");
        try {
            activity.unregisterReceiver(usbStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerStateReceiver(Context activity) {
        logInfo("【注册usb连接状态广播】");
        // 向系统申请usb权限意图
        permissionIntent = PendingIntent.getBroadcast(activity, 0, new Intent("com.example.USB_PERMISSION"), 0);
        IntentFilter filter = new IntentFilter("android.hardware.usb.action.USB_STATE");
        try {
            activity.registerReceiver(usbStateReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs API 21 for the manufacturer name. The manufacturer must equal "Lanlavo" exactly. The
     * device name is manufacturer plus product, so a null product name yields "Lanlavonull".
     */
    public void scanUsbDevices(Context context) {
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // 检查usb服务是否可用
        if (usbManager != null) {
            // 获取usb设备列表
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            // 迭代list循环
            for (UsbDevice device : deviceList.values()) {
                // 检查支持哪些api版本
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String manufacturer = device.getManufacturerName();
                    if (manufacturer != null && TextUtils.equals("Lanlavo", manufacturer)) {
                        // 设备上找到打印机
                        deviceName = device.getManufacturerName() + device.getProductName();
                        Logger.verbose("设备名称： " + getDeviceName());
                        // The full name must equal a searchNames entry exactly. The first match
                        // either opens the device or asks for permission, and the break stops
                        // checking names. The outer loop goes on, so each matching device is
                        // handled in turn.
                        for (int i = 0; i < searchNames.size(); i++) {
                            Logger.verbose("循环： devName = " + getDeviceName() + ", searchName = " + searchNames.get(i));
                            if (TextUtils.equals(getDeviceName(), searchNames.get(i))) {
                                // 指定打印机
                                if (usbManager.hasPermission(device)) {
                                    logInfo("【已有usb权限】");
                                    initDevice(device);
                                    break;
                                } else {
                                    logInfo("【申请usb权限】");
                                    // The answer arrives later as a broadcast to
                                    // permissionReceiver, which runs initDevice if permission was
                                    // granted.
                                    usbManager.requestPermission(device, permissionIntent);
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    Log.i(TAG, "api版本过低，无法支持此功能！");
                }
            }
        }
    }

    private final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.example.USB_PERMISSION".equals(intent.getAction())) {
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // A denial, or an intent without a device, is ignored; nothing asks again
                    // until the next scan.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            // 用户已授予权限，打开设备
                            logInfo("【usb权限申请成功】");
                            initDevice(device);
                        }
                    }
                }
            }
        }
    };

    private final BroadcastReceiver attachReceiver = new BroadcastReceiver() {
        /**
         * 此方法为USB设备插拔广播
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                logInfo(String.format("---------- %s ----------", SimpleDateFormat.getDateTimeInstance().format(new Date())));
                logInfo("【USB设备插入】");
                scanUsbDevices(context);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                logInfo("【USB设备拔出】");
                logInfo(String.format("---------- %s ----------", SimpleDateFormat.getDateTimeInstance().format(new Date())));
                logInfo("\n");
                // Nothing else is reset on detach. A later attach rescans, and initDevice
                // reassigns the connection, endpoints, threads and DeviceInfo.
                resetReading();
            }
        }
    };

    /**
     * Null until registerPermissionReceiver or registerStateReceiver runs; scanUsbDevices passes
     * it to requestPermission.
     */
    private PendingIntent permissionIntent;
}
