/*
 * Tests the USB printer manager end to end against stubs. The Printer stub plugs a fake USB
 * device, records the frames, opcodes and print jobs it receives, and pushes reply frames back,
 * while SdkServer answers logins. In setUp the test loads the model names, registers the attach,
 * permission and state receivers, and sets listeners. Each listener writes a short string into one
 * shared event list, and tests wait on that list with Loop.until. The tests cover connecting with
 * and without permission, ignoring other devices, status bytes, replies longer than a USB packet,
 * keeping Bluetooth and USB traffic apart, printing, and disconnecting.
 */
package com.lanlavo.sdk.usb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbManager;

import NorneZo.utils.HprtUtil;
import NorneZo.utils.ImageUtilV1;
import app.printer.DeviceFinder;
import app.printer.constants.Protocol;

import com.lanlavo.sdk.Loop;
import com.lanlavo.sdk.bluetooth.BluetoothConfig;
import com.lanlavo.sdk.client.errcode.ServerStatus;
import com.lanlavo.sdk.printer.callback.OnBtStatusChangeListener;
import com.lanlavo.sdk.printer.callback.OnDevConnStatusChangeListener;
import com.lanlavo.sdk.printer.callback.OnDevConnStatusListener;
import com.lanlavo.sdk.printer.callback.OnDevPrintStatusListener;
import com.lanlavo.sdk.printer.callback.OnDevStatusListener;
import com.lanlavo.sdk.server.api.ApiManager;
import com.lanlavo.sdk.util.BitmapScaler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.Printer;
import stubs.SdkServer;
import stubs.ShadowPrinterUsbConnection;

@RunWith(RobolectricTestRunner.class)
public class UsbPrinterManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because listener calls and the test's reads can come from different threads.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final Printer printer = new Printer();
    private final UsbPrinterManager usb = new UsbPrinterManager();
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        server = new SdkServer(0);
        System.setProperty(ApiManager.SERVER_PROPERTY, server.url());
        // As activation would: the built-in names of the maker's printers.
        DeviceFinder.getInstance().loadModelDevices(DeviceFinder.MODE_LANLAVO);
        // Registered before any device is plugged, so attach and permission broadcasts are heard.
        usb.registerAttachReceiver(app);
        usb.registerPermissionReceiver(app);
        usb.registerStateReceiver(app);
        usb.setConnStatusChangeListener(new OnDevConnStatusChangeListener() {
            @Override
            public void onDevConnected() {
                events.add("connected");
            }
        });
        usb.setConnStatusListener(new OnDevConnStatusListener() {
            @Override
            public void onDevConnFailed(int errTip, String devName) {
                events.add("failed " + errTip);
            }
        });
        usb.setBtStatusListener(new OnBtStatusChangeListener() {
            @Override
            public void onMobileBtStatusChanged(int preState, String newState) {
                events.add("bt " + preState);
            }
        });
        usb.setStatusListener(new OnDevStatusListener() {
            @Override
            public void onDevStatusChanged(int statusCode, String message) {
                events.add("status " + statusCode);
            }
        });
    }

    @After
    public void tearDown() {
        // A detach broadcast ends any open connection, so the next test starts disconnected.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        server.stop();
        System.clearProperty(ApiManager.SERVER_PROPERTY);
    }

    /**
     * When permitted is false, the connection has to come through the permission broadcast; either
     * way it is done only once connected and the device query has reached the printer.
     */
    private void connect(boolean permitted) throws Exception {
        printer.plugUsb(app, "Lanlavo", "P1", permitted);
        usb.scanUsbDevices(app);
        assertTrue(Loop.until(() -> events.contains("connected") && printer.opcodes().contains(Protocol.Opcodes.DEVICE_QUERY)));
        // The device details come after the connection, the status last.
        assertTrue(Loop.until(() -> usb.getName().equals(printer.deviceType) && events.contains("status 0")));
    }

    @Test
    public void connectsReadsTheDetailsAndLogsInToTheServer() throws Exception {
        // Width code R in P2R selects 576 pixels, which the test checks as the scaler's target
        // width.
        printer.deviceType = "P2R";
        connect(true);
        assertTrue(usb.isConnected());
        assertEquals(576, BitmapScaler.getTargetWidth());
        assertEquals("LanlavoP1", server.devices.get(0).get("device_name").getAsString());
        assertEquals("1.2.3", server.devices.get(0).get("device_version").getAsString());
        // Width code 'R' has the density sent.
        assertTrue(Loop.until(() -> printer.opcodes().contains(Protocol.Opcodes.DENSITY)));
        // A version reply logs in again: no answer with the server gone.
        server.stop();
        // A version reply makes the manager log in again; with the server stopped this ends in
        // Request_Error.
        printer.push(Protocol.Opcodes.VERSION, new byte[] {3, 2, 1});
        assertTrue(Loop.until(() -> events.contains("failed " + ServerStatus.Request_Error)));
    }

    @Test
    public void connectsThroughThePermissionBroadcast() throws Exception {
        connect(false);
        assertTrue(usb.isConnected());
    }

    @Test
    public void otherDevicesAreLeftAlone() throws Exception {
        // Neither the maker Other nor the product X9 matches, so no connection is made and no
        // frame is sent.
        printer.plugUsb(app, "Other", "P1", true);
        usb.scanUsbDevices(app);
        printer.plugUsb(app, "Lanlavo", "X9", true);
        usb.scanUsbDevices(app);
        assertFalse(usb.isConnected());
        assertTrue(printer.frames.isEmpty());
    }

    @Test
    public void statusBitsReachTheListener() throws Exception {
        connect(true);
        // Cleared so only events caused by the pushes below are counted.
        events.clear();
        // One status byte can give more than one event: 0x18 gives two.
        printer.push(Protocol.Opcodes.STATUS, new byte[] {0x18});
        assertTrue(Loop.until(() -> events.size() == 2));
        assertEquals(List.of("status -1", "status -5"), events);
        events.clear();
        printer.push(Protocol.Opcodes.STATUS, new byte[] {0x11});
        printer.push(Protocol.Opcodes.STATUS, new byte[] {0x01});
        printer.push(Protocol.Opcodes.STATUS, new byte[] {0x22});
        printer.push(Protocol.Opcodes.STATUS, new byte[] {0x00});
        // Five events from four bytes, in the fixed order listed below.
        assertTrue(Loop.until(() -> events.size() == 5));
        assertEquals(List.of("status -5", "status -3", "status -2", "status -4", "status 0"), events);
    }

    @Test
    public void aReplyLongerThanOneUsbPacketIsHandledOnce() throws Exception {
        connect(true);
        // Cleared so the first event counted comes from the long frame.
        events.clear();
        // 67 bytes: a packet of 64, then one of 3.
        printer.push(Protocol.Opcodes.STATUS, new byte[57]);
        printer.push(Protocol.Opcodes.STATUS, new byte[] {8});
        assertTrue(Loop.until(() -> events.contains("status -1")));
        // A single "status 0" shows the 67-byte frame was joined once and not read as two partial
        // replies.
        assertEquals(List.of("status 0", "status -1"), events);
    }

    @Test
    public void framesGoOnlyToTheLinkTheyAreSentOn() throws Exception {
        // Permissions and an enabled adapter let BluetoothConfig connect to the Bluetooth stub.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Printer btPrinter = new Printer();
        BluetoothConfig bt = new BluetoothConfig();
        bt.init(app);
        bt.connect(btPrinter.plugBluetooth(app, "LanlavoP1", "00:11:22:33:44:55"));
        assertTrue(Loop.until(bt::isConnected));
        connect(true);
        bt.selfTest();
        assertTrue(Loop.until(() -> btPrinter.opcodes().contains(Protocol.Opcodes.SELF_TEST)));
        bt.disconnect(true);
        // The Bluetooth printer gets only its CRC key and the self test; the USB printer gets no
        // self test.
        assertEquals(List.of(Protocol.Opcodes.CRC_KEY, Protocol.Opcodes.SELF_TEST), btPrinter.opcodes());
        assertFalse(printer.opcodes().contains(Protocol.Opcodes.SELF_TEST));
    }

    /**
     * An 8 by 4 white picture with one black and one coloured pixel, so the grey and binary
     * conversions have something to work on.
     */
    private static Bitmap picture() {
        Bitmap bmp = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        bmp.setPixel(1, 1, Color.BLACK);
        bmp.setPixel(6, 2, Color.rgb(40, 40, 200));
        return bmp;
    }

    /**
     * Text selects printBitmapTypeB, otherwise TypeA; the method waits until the printer holds one
     * job per copy and the listener has heard two callbacks per copy.
     */
    private List<String> print(boolean text, int copies) throws Exception {
        connect(true);
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        OnDevPrintStatusListener listener = new OnDevPrintStatusListener() {
            @Override
            public void onDevDataSendFinish() {
                heard.add("sent");
            }

            @Override
            public void onDevPrintFinish() {
                heard.add("printed");
            }
        };
        usb.setProgressListener(new UsbPrinterManager.ProgressListener() {
            @Override
            public void onProgress(int progress) {
                events.add("page " + progress);
            }

            @Override
            public void onFinish() {
                events.add("pages done");
            }
        });
        if (text) {
            usb.printBitmapTypeB(app, picture(), null, listener, copies);
        } else {
            usb.printBitmapTypeA(app, picture(), null, listener, copies);
        }
        assertTrue(Loop.until(() -> printer.jobs.size() == copies && heard.size() == 2 * copies));
        return heard;
    }

    @Test
    public void printsTwoGreyCopiesOneAfterTheOther() throws Exception {
        // Sent then printed for each copy in turn shows the copies ran one after the other.
        assertEquals(List.of("sent", "printed", "sent", "printed"), print(false, 2));
        assertTrue(events.contains("pages done"));
        byte[] raster = HprtUtil.createPrintBitmapData(BitmapScaler.scaleToTargetWidth(ImageUtilV1.convertToGrayBmp(picture())));
        // The 8 by 4 picture scales to 384 by 192, one bit per pixel: 384 / 8 = 48 bytes per row,
        // times 192 rows = 9216 bytes.
        assertEquals(384 / 8 * 192, raster.length);
        assertArrayEquals(raster, printer.jobs.get(0));
        assertArrayEquals(raster, printer.jobs.get(1));
    }

    @Test
    public void twoPrintsAtOnceEachPrintWhole() throws Exception {
        connect(true);
        // Both prints start without waiting, yet each job must arrive whole and equal to one
        // raster.
        usb.printBitmapTypeA(app, picture(), null, null, 1);
        usb.printBitmapTypeA(app, picture(), null, null, 1);
        assertTrue(Loop.until(() -> printer.jobs.size() == 2));
        byte[] raster = HprtUtil.createPrintBitmapData(BitmapScaler.scaleToTargetWidth(ImageUtilV1.convertToGrayBmp(picture())));
        assertArrayEquals(raster, printer.jobs.get(0));
        assertArrayEquals(raster, printer.jobs.get(1));
    }

    @Test
    public void printsTheBinaryBitmap() throws Exception {
        print(true, 1);
        // TypeB prints the binary conversion with threshold 0f rather than the grey one.
        byte[] raster = HprtUtil.createPrintBitmapData(BitmapScaler.scaleToTargetWidth(ImageUtilV1.convertToBinary(picture(), 0f)));
        assertArrayEquals(raster, printer.jobs.get(0));
    }

    @Test
    public void printerDisconnectFrameAndUnplugging() throws Exception {
        connect(true);
        // A disconnect frame with an empty payload reaches the Bluetooth status listener as -20.
        printer.push(Protocol.Opcodes.DISCONNECT, new byte[0]);
        assertTrue(Loop.until(() -> events.contains("bt -20")));

        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        // Unplugging must close the stub USB connection.
        assertTrue(Loop.until(() -> ShadowPrinterUsbConnection.current.isClosed()));
    }
}
