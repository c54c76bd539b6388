/*
 * Stand-in for the printer, a device that can't be had here. It reads the frames the SDK writes,
 * answers each query with the reply the SDK reads, and keeps the commands and the raster it was
 * sent. The transports hand it what the SDK writes (receive) and take its replies (read): over
 * USB the shadow of UsbDeviceConnection, over Bluetooth a socket's streams.
 */
package stubs;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import app.printer.bytes.ByteUtils;
import app.printer.constants.Protocol;
import lib.app.printer.bytes.PacketUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.shadows.ShadowBluetoothDevice;

public class Printer {
    /** The printers in Bluetooth range, by address. */
    static final Map<String, Printer> BLUETOOTH = new ConcurrentHashMap<>();

    public int type = 1;
    /** The version the printer tells, as the SDK shows it: {1, 2, 3} is "1.2.3". */
    public byte[] version = {1, 2, 3};
    public String serialNumber = "SN0001";
    public int battery = 80;
    public int powerDownSeconds = 1200;
    public String country = "CN";
    public String deviceType = "P1";
    /** Status bits sent with the device details: 1 paper, 2 heat, 4 cold, 8 battery, 0x10 cap, 0x20 power. */
    public int status = 0;
    /** False: a printer that never answers. */
    public volatile boolean answers = true;

    /** Every well-formed frame received, in order. */
    public final List<byte[]> frames = Collections.synchronizedList(new ArrayList<>());
    /** The raster of each finished job: the print-data payloads up to the job's end. */
    public final List<byte[]> jobs = Collections.synchronizedList(new ArrayList<>());

    private final BlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();
    private final ByteArrayOutputStream raster = new ByteArrayOutputStream();
    private byte[] unread = new byte[0];

    /** Bytes the SDK wrote; frames may come joined or cut. */
    public synchronized void receive(byte[] bytes) {
        unread = ByteUtils.concat(unread, bytes);
        while (unread.length > 0) {
            if (unread[0] != 2) {
                unread = ByteUtils.copyRange(unread, 1, unread.length);
                continue;
            }
            int end = PacketUtils.frameEndOffset(unread, 0);
            if (end > unread.length) {
                return;
            }
            byte[][] split = ByteUtils.split(unread, 0, end);
            unread = split[1];
            byte[] payload = ByteUtils.copyRange(split[0], 5, end - 5);
            if (ByteUtils.readInt(split[0], end - 5) == (int) PacketUtils.computeCrc(PacketUtils.CRC_KEY, payload, payload.length)) {
                frames.add(split[0]);
                handle(split[0][1], split[0][2], payload);
            }
        }
    }

    /** The next reply, or null when none comes within the timeout. */
    public byte[] read(long timeoutMillis) throws InterruptedException {
        return replies.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    /** Sends a frame of the printer's own, such as a status change or a disconnect. */
    public void push(byte opcode, byte[] payload) {
        push(opcode, 0, payload);
    }

    /** Opcodes of the frames received, in order. */
    public List<Byte> opcodes() {
        List<Byte> out = new ArrayList<>();
        synchronized (frames) {
            for (byte[] frame : frames) {
                out.add(frame[1]);
            }
        }
        return out;
    }

    /** The payloads of the frames received with opcode. */
    public List<byte[]> payloads(byte opcode) {
        List<byte[]> out = new ArrayList<>();
        synchronized (frames) {
            for (byte[] frame : frames) {
                if (frame[1] == opcode) {
                    out.add(ByteUtils.copyRange(frame, 5, frame.length - 5));
                }
            }
        }
        return out;
    }

    private void push(byte opcode, int index, byte[] payload) {
        List<byte[]> packets = new ArrayList<>(Collections.nCopies(index + 1, new byte[0]));
        packets.set(index, payload);
        replies.add(PacketUtils.getPacket(packets, opcode, index));
    }

    private void handle(byte opcode, byte index, byte[] payload) {
        if (opcode == Protocol.Opcodes.PACKET_SEPARATOR) {
            raster.write(payload, 0, payload.length);
        } else if (opcode == Protocol.Opcodes.FEED_LINE) {
            jobs.add(raster.toByteArray());
            raster.reset();
        }
        if (!answers) {
            return;
        }
        if (opcode == Protocol.Opcodes.CRC_KEY) {
            push(opcode, new byte[] {(byte) type});
        } else if (opcode == Protocol.Opcodes.VERSION_QUERY) {
            push(Protocol.Opcodes.VERSION, new byte[] {version[2], version[1], version[0]});
        } else if (opcode == Protocol.Opcodes.INIT_QUERY) {
            push(Protocol.Opcodes.IDLE, new byte[] {0});
        } else if (opcode == Protocol.Opcodes.DEVICE_QUERY) {
            push(Protocol.Opcodes.SERIAL_NUMBER, serialNumber.getBytes(StandardCharsets.ISO_8859_1));
            push(Protocol.Opcodes.BATTERY, new byte[] {(byte) battery});
            push(Protocol.Opcodes.POWER_DOWN, ByteUtils.shortToBytes(powerDownSeconds));
            push(Protocol.Opcodes.COUNTRY, country.getBytes(StandardCharsets.ISO_8859_1));
            push(Protocol.Opcodes.DEVICE_TYPE, deviceType.getBytes(StandardCharsets.ISO_8859_1));
            push(Protocol.Opcodes.STATUS, new byte[] {(byte) status});
        } else if (opcode == Protocol.Opcodes.PACKET_SEPARATOR) {
            push(Protocol.Opcodes.PAGE_ACK, index & 0xFF, new byte[0]);
        } else if (opcode == Protocol.Opcodes.FEED_LINE) {
            push(Protocol.Opcodes.FEED_LINE, payload);
        }
    }

    /**
     * Plugs this printer in on USB: a device of the maker and product given, with a printer
     * interface of a bulk OUT and a bulk IN endpoint, in the UsbManager of context.
     */
    public UsbDevice plugUsb(Context context, String manufacturer, String product, boolean permitted) {
        UsbInterface printerInterface = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printerInterface.setEndpoints(new UsbEndpoint[] {
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "default", 0, 100);
        configuration.setInterfaces(new UsbInterface[] {printerInterface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x0001, 0, 0, 0, manufacturer, product,
                "1.0", new UsbConfiguration[] {configuration}, serialNumber, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serialNumber;
                    }
                });
        ShadowPrinterUsbConnection.printer = this;
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(device, permitted);
        return device;
    }

    /**
     * Turns this printer on in Bluetooth range under the name and address given, and announces it
     * as a search would find it. Connecting to the address links to this printer.
     */
    public BluetoothDevice plugBluetooth(Context context, String name, String address) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        BLUETOOTH.put(address, this);
        Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
        found.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        context.sendBroadcast(found);
        return device;
    }

    /** Plays the printer on a link's streams until the returned threads are interrupted. */
    Thread[] serve(final InputStream fromSdk, final OutputStream toSdk) {
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[1024];
            try {
                for (int n; (n = fromSdk.read(buffer)) >= 0; ) {
                    receive(Arrays.copyOf(buffer, n));
                }
            } catch (IOException e) {
                // the link is closed
            }
        });
        Thread writer = new Thread(() -> {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    byte[] reply = read(100);
                    if (reply != null) {
                        toSdk.write(reply);
                        toSdk.flush();
                    }
                }
            } catch (IOException | InterruptedException e) {
                // the link is closed
            }
        });
        reader.setDaemon(true);
        writer.setDaemon(true);
        reader.start();
        writer.start();
        return new Thread[] {reader, writer};
    }
}
