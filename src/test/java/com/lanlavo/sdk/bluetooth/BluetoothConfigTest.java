/*
 * Robolectric tests that drive BluetoothConfig against the stubs.Printer fake over a shadowed
 * adapter. setUp grants the Bluetooth permissions, enables the adapter and loads the maker's model
 * names, then calls init and register and hooks listeners that log each callback as a string in
 * events. Tests then search, connect, print and send commands, inspecting both events and the
 * frames the fake printer recorded. Background work is waited on with Loop.until, and tearDown
 * disconnects and unregisters so that no link or receiver carries over into the next test.
 */
package com.lanlavo.sdk.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import NorneZo.utils.HprtUtil;
import NorneZo.utils.ImageUtilV1;
import app.printer.DeviceFinder;
import app.printer.constants.Protocol;

import com.lanlavo.sdk.Loop;
import com.lanlavo.sdk.bluetooth.transport.BluetoothConnectThread;
import com.lanlavo.sdk.client.code.DevConnStatus;
import com.lanlavo.sdk.client.errcode.DevPrintStatus;
import com.lanlavo.sdk.device.LanlavoDevice;
import com.lanlavo.sdk.printer.callback.OnBtStatusChangeListener;
import com.lanlavo.sdk.printer.callback.OnDevConnStatusChangeListener;
import com.lanlavo.sdk.printer.callback.OnDevConnStatusListener;
import com.lanlavo.sdk.printer.callback.OnDevFoundListener;
import com.lanlavo.sdk.printer.callback.OnDevPrintStatusListener;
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

@RunWith(RobolectricTestRunner.class)
public class BluetoothConfigTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callbacks can arrive from threads other than the test thread, so the list is synchronized.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final Printer printer = new Printer();
    private final BluetoothConfig bt = new BluetoothConfig();

    private final OnDevConnStatusListener connListener = new OnDevConnStatusListener() {
        @Override
        public void onDevConnSuccess(BluetoothDevice device, int printType) {
            events.add("success " + device.getAddress() + " " + printType);
        }

        @Override
        public void onDevConnFailed(int errTip, String devName) {
            events.add("failed");
        }

        @Override
        public void onDevConnTimeout() {
            events.add("timeout");
        }
    };

    @Before
    public void setUp() {
        // Both permissions and an enabled adapter are set before init and register, the order the
        // config relies on here.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // As activation would: the built-in names of the maker's printers.
        DeviceFinder.getInstance().loadModelDevices(DeviceFinder.MODE_LANLAVO);
        bt.init(app);
        bt.register(app);
        bt.setConnStatusListener(connListener);
        bt.setConnStatusChangeListener(new OnDevConnStatusChangeListener() {
            @Override
            public void onDevDisConnected() {
                events.add("disconnected");
            }

            @Override
            public void onDevConnected() {
                events.add("connected");
            }

            @Override
            public void onDevConnecting() {
                events.add("connecting");
            }
        });
        bt.setBtStatusListener(new OnBtStatusChangeListener() {
            @Override
            public void onMobileBtStatusChanged(int preState, String newState) {
                events.add("bt " + preState);
            }
        });
    }

    @After
    public void tearDown() {
        // disconnect(true) is the user-style disconnect, which the last test shows is not followed
        // by a reconnect.
        bt.disconnect(true);
        bt.unregister(app);
    }

    private BluetoothDevice connect() throws Exception {
        // Plugs the fake printer in under a printer-style name and waits until the connect
        // callbacks end with "connected".
        BluetoothDevice device = printer.plugBluetooth(app, "LanlavoP1", ADDRESS);
        bt.connect(device);
        assertTrue(Loop.until(() -> events.contains("connected")));
        return device;
    }

    @Test
    public void initFindsThePhonesAdapter() {
        assertNotNull(bt.getAdapter());
    }

    @Test
    public void searchListsOnlyPrintersAndTimesOut() throws Exception {
        // A short timeout lets the test see onDevFoundTimeout quickly.
        bt.setSearchTimeout(1);
        bt.setFoundListener(new OnDevFoundListener() {
            @Override
            public void onDevFound(List<LanlavoDevice> newDevList) {
                events.add("found " + newDevList.size() + " " + newDevList.get(0).getAddress());
            }

            @Override
            public void onDevFoundTimeout() {
                events.add("search timeout");
            }
        });
        bt.startSearch();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        // The headphones device is plugged in but not reported; only the printer name passes the
        // filter, so one event lists one device.
        new Printer().plugBluetooth(app, "Headphones", "00:00:00:00:00:99");
        printer.plugBluetooth(app, "LanlavoP1", ADDRESS);
        Loop.until(() -> events.size() == 1);
        assertEquals(List.of("found 1 " + ADDRESS), events);
        assertEquals(1, bt.getDevices().size());
        assertTrue(Loop.until(() -> events.contains("search timeout")));
        // Once the search times out, discovery is stopped.
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    @Test
    public void connectsToAFoundDeviceByItsAddress() throws Exception {
        // The fake reports type 3, which must come back as printType in onDevConnSuccess.
        printer.type = 3;
        printer.plugBluetooth(app, "LanlavoP1", ADDRESS);
        Loop.until(() -> bt.getDevices().size() == 1);
        LanlavoDevice found = bt.getDevices().get(0);
        assertEquals(ADDRESS, found.getAddress());
        bt.connect(found.getBtDevice());
        assertTrue(Loop.until(() -> events.contains("connected")));
        // Expected order: connecting, then success with address and type, then connected.
        assertEquals(List.of("connecting", "success " + ADDRESS + " 3", "connected"), events);
        assertTrue(bt.isConnected());
        assertTrue(bt.isConnectedTo(ADDRESS));
        assertSame(found.getBtDevice(), bt.getCurrentDevice());
        // The first frame the printer gets after connecting carries the CRC_KEY opcode.
        assertEquals(Protocol.Opcodes.CRC_KEY, (byte) printer.opcodes().get(0));
    }

    @Test
    public void aFailedSocketOrASilentPrinterIsReported() throws Exception {
        // No fake printer answers at this address, so the socket fails and the retrying connect
        // threads must all end.
        bt.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:00:00:00:00:01"));
        assertTrue(Loop.until(() -> events.contains("failed")));
        assertFalse(bt.isConnected());
        // The failure ends the retries.
        assertTrue(Loop.until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof BluetoothConnectThread)));

        // A printer that never answers, with a 500 ms limit, is reported as a timeout rather than
        // a failure.
        printer.answers = false;
        bt.setConnTimeout(500);
        bt.connect(printer.plugBluetooth(app, "LanlavoP1", ADDRESS));
        assertTrue(Loop.until(() -> events.contains("timeout")));
        assertFalse(bt.isConnected());
    }

    private static Bitmap picture() {
        Bitmap bmp = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        bmp.setPixel(2, 1, Color.BLACK);
        // One black pixel and one grey pixel (90) make the grey and binary paths produce different
        // print data.
        bmp.setPixel(5, 3, Color.rgb(90, 90, 90));
        return bmp;
    }

    private List<String> print(boolean text) throws Exception {
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        OnDevPrintStatusListener listener = new OnDevPrintStatusListener() {
            @Override
            public void onDevDataSendFinish() {
                heard.add("sent");
            }

            @Override
            public void onDevDataSendFailed(int errorCode, String message) {
                heard.add("failed " + errorCode);
            }

            @Override
            public void onDevPrintFinish() {
                heard.add("printed");
            }
        };
        if (text) {
            bt.printText(app, picture(), null, listener, 2);
        } else {
            bt.printImage(app, picture(), null, listener, 2);
        }
        // Waits for the first final outcome, either printed or any failure.
        Loop.until(() -> heard.contains("printed") || heard.stream().anyMatch(h -> h.startsWith("failed")));
        return heard;
    }

    @Test
    public void printsTheGreyImageAndTheBinaryText() throws Exception {
        // Printing before any connection fails at once with Device_Disconnect and sends nothing.
        assertEquals(List.of("failed " + DevPrintStatus.Device_Disconnect), print(false));
        connect();
        assertEquals(List.of("sent", "printed"), print(false));
        // The density of 2 passed to print goes out first, as a one-byte DENSITY payload.
        assertArrayEquals(new byte[] {2}, printer.payloads(Protocol.Opcodes.DENSITY).get(0));
        Bitmap grey = ImageUtilV1.convertToGrayBmp(picture());
        // An image job is the grey conversion scaled to the target width and encoded by HprtUtil;
        // a text job is the binary conversion at threshold 0f.
        assertArrayEquals(HprtUtil.createPrintBitmapData(BitmapScaler.scaleToTargetWidth(grey)), printer.jobs.get(0));

        assertEquals(List.of("sent", "printed"), print(true));
        Bitmap binary = ImageUtilV1.convertToBinary(picture(), 0f);
        assertArrayEquals(HprtUtil.createPrintBitmapData(BitmapScaler.scaleToTargetWidth(binary)), printer.jobs.get(1));
    }

    @Test
    public void commandsReachThePrinterAsFrames() throws Exception {
        connect();
        bt.selfTest();
        bt.setDensity(1);
        bt.enterOta();
        assertTrue(Loop.until(() -> printer.opcodes().contains(Protocol.Opcodes.OTA)));
        // After CRC_KEY, each command arrives as its own frame in the order it was called.
        assertEquals(List.of(Protocol.Opcodes.CRC_KEY, Protocol.Opcodes.SELF_TEST, Protocol.Opcodes.DENSITY, Protocol.Opcodes.OTA),
                printer.opcodes());
    }

    @Test
    public void phoneBluetoothOffDropsTheLink() throws Exception {
        connect();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Turning the adapter off and sending its state broadcast must drop the link, and the
        // listener gets Mobile_Bluetooth_Off.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertTrue(Loop.until(() -> events.contains("bt " + DevConnStatus.Mobile_Bluetooth_Off)));
        assertFalse(bt.isConnected());
    }

    @Test
    public void aLostLinkComesBackWithAutoConnectAndAUserDisconnectStaysDown() throws Exception {
        BluetoothDevice device = connect();
        bt.setAutoConnect(true);
        events.clear();
        // With auto-connect on, a dropped ACL link is logged as "disconnected" and then
        // reconnected.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        assertTrue(Loop.until(() -> events.contains("connected")));
        assertTrue(events.contains("disconnected"));

        events.clear();
        bt.disconnect(true);
        // Waits up to 1000 ms for any event beyond "disconnected"; none may come after a user
        // disconnect.
        Loop.until(() -> events.size() > 1, 1000);
        assertEquals(List.of("disconnected"), events);
        assertFalse(bt.isConnected());
    }
}
