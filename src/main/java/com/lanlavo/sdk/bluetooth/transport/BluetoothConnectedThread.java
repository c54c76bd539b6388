/*
 * Runs the read loop for an open Bluetooth socket and turns incoming bytes into Handler messages,
 * each payload under "recv" in the message data. run() sends what 54, then reads chunks of up to
 * 1024 bytes: header chunks go out at once as what 51, and the rest pass through dispatchData(),
 * which collects fragments in pendingBytes until PacketUtils reports a full frame, then
 * processChunk() cuts it into packets sent as what 50. A read error closes the socket and sends
 * what 55.
 */
package com.lanlavo.sdk.bluetooth.transport;

import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.printer.bytes.ByteUtils;
import app.printer.constants.Protocol;
import lib.app.printer.bytes.PacketUtils;
import com.lanlavo.sdk.bluetooth.BluetoothConfig;
import com.lanlavo.sdk.util.Logger;
import com.lanlavo.sdk.util.SdkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class BluetoothConnectedThread extends Thread {
    private static final String TAG = SdkUtil.getTag(BluetoothConnectedThread.class);
    private final BluetoothSocket socket;
    private final InputStream inputStream;
    private final OutputStream outputStream;
    private boolean running;
    private Handler handler;
    /**
     * Bytes received but not yet delivered, carried across reads; null when nothing is pending.
     * Only the reading thread touches it.
     */
    private byte[] pendingBytes;

    public BluetoothConnectedThread(BluetoothSocket socket, Handler handler) {
        this.socket = socket;
        this.handler = handler;
        // A stream that cannot be opened stays null; run() then sends its start message and ends
        // without reading.
        InputStream tmpIn = null;
        OutputStream tmpOut = null;
        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

        inputStream = tmpIn;
        outputStream = tmpOut;
    }

    private boolean isHeaderPacket(byte[] bytes) {
        // A chunk of four or more bytes is a header when its first four bytes equal HEADER; a
        // shorter chunk must equal one of the two short signatures exactly.
        if (bytes.length >= 4) {
            byte[] header = ByteUtils.copyRange(bytes, 0, 4);
            return Arrays.equals(header, Protocol.Signatures.HEADER);
        }

        return Arrays.equals(bytes, Protocol.Signatures.SHORT_HEADER_1) || Arrays.equals(bytes, Protocol.Signatures.SHORT_HEADER_2);
    }

    private void dispatchData(byte[] bytes) {
        Logger.error("SendMsg --> compositeData bytes = " + ByteUtils.toHexString(bytes));
        // Fragments of five bytes or fewer are held back: the first is parked, and a second is
        // joined to it and dispatched again, so 3 + 2 bytes become one 5-byte chunk that is parked
        // in turn.
        if (bytes.length <= 5) {
            Logger.error("SendMsg --> compositeData (bytes<=5) = " + ByteUtils.toHexString(bytes));
            if (pendingBytes == null) {
                Logger.error("SendMsg --> compositeData bytes = null");
                pendingBytes = bytes;
            } else {
                byte[] combined = ByteUtils.concat(pendingBytes, bytes);
                // the combined bytes are passed on, so they must not stay pending as well
                pendingBytes = null;
                Logger.error("SendMsg --> compositeData tmpBytes = " + ByteUtils.toHexString(combined));
                dispatchData(combined);
            }
        } else {
            Logger.error("SendMsg --> compositeData (bytes>5) = " + ByteUtils.toHexString(bytes));
            // Longer chunks are appended to what is pending, so the frame end is measured on the
            // joined bytes of a frame split across reads.
            pendingBytes = ByteUtils.concat(pendingBytes, bytes);
            int totalLen = pendingBytes.length;

            int frameField = PacketUtils.readFrameField(pendingBytes);
            int packetLen = PacketUtils.frameEndOffset(pendingBytes, frameField);

            // Frame incomplete: everything stays pending for the next read.
            if (packetLen > totalLen) {
                Logger.error("SendMsg --> compositeData(" + totalLen + "<" + packetLen + "), tmpBytes = " + ByteUtils.toHexString(pendingBytes));
            } else if (packetLen < totalLen) {
                Logger.error("SendMsg --> compositeData(" + totalLen + ">" + packetLen + "), tmpBytes = " + ByteUtils.toHexString(pendingBytes));
                byte[][] split = ByteUtils.split(pendingBytes, 0, packetLen);
                processChunk(split[0]);
                pendingBytes = null;
                dispatchData(split[1]);
            } else if (packetLen == totalLen) {
                Logger.error("SendMsg --> compositeData(" + totalLen + "=" + packetLen + "), splitBytes(" + ByteUtils.toHexString(pendingBytes) + ")");
                processChunk(pendingBytes);
                pendingBytes = null;
            }
        }
    }

    /**
     * Cuts a frame into packets using the configured frame limit, notifying each in order and
     * recursing on the rest; returns the first packet.
     */
    private byte[] processChunk(final byte[] chunk) {
        final int chunkLength = chunk.length;
        int packetLength = PacketUtils.frameEndOffset(chunk, BluetoothConfig.getInstance().getFrameLimit());
        if (chunkLength > packetLength) {
            final byte[] packet = new byte[packetLength];
            System.arraycopy(chunk, 0, packet, 0, packetLength);
            notifyData(packet);
            byte[] remain = new byte[chunkLength - packet.length];
            System.arraycopy(chunk, packet.length, remain, 0, remain.length);
            processChunk(remain);
            return packet;
        }
        notifyData(chunk);
        return chunk;
    }

    private void notifyHeader(byte[] bytes) {
        Bundle b = new Bundle();
        Message msg = new Message();
        b.putByteArray("recv", bytes);
        msg.what = 51;
        msg.setData(b);
        handler.sendMessage(msg);
    }

    private void notifyData(byte[] bytes) {
        Bundle b = new Bundle();
        Message msg = new Message();
        b.putByteArray("recv", bytes);
        msg.what = 50;
        msg.setData(b);
        handler.sendMessage(msg);
    }

    private void closeSocket() {
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        running = true;
        byte[] buffer = new byte[1024];
        Message msg = new Message();
        msg.what = 54;
        handler.sendMessage(msg);
        while (running && inputStream != null) {
            try {
                if (inputStream != null) {
                    int numBytes = inputStream.read(buffer);
                    byte[] actual = ByteUtils.copyRange(buffer, 0, numBytes);
                    if (actual.length > 0) {
                        if (isHeaderPacket(actual)) {
                            notifyHeader(actual);
                        } else {
                            dispatchData(actual);
                        }
                    }
                }
            } catch (IOException e) {
                // A read failure closes the socket, reports what 55 and ends the loop.
                e.printStackTrace();
                closeSocket();
                handler.sendEmptyMessage(55);
                break;
            }
        }
    }

    /**
     * Errors are only printed; the caller is not told that a write failed.
     */
    public void write(byte[] bytes) {
        try {
            outputStream.write(bytes);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closing the socket is what ends a blocked read, which running = false alone would not.
     */
    public void cancel() {
        running = false;
        interrupt();
        closeSocket();
    }
}
