/*
 * Checks that the Bluetooth read thread turns a raw byte stream into whole frames. The test writes
 * bytes through the shadow socket's input stream feeder, and the thread posts each complete frame
 * to a main-looper handler, which appends it to a list in arrival order. Two frames written
 * together must come out as two separate frames. A frame cut over two writes must appear only once
 * its rest arrives.
 */
package com.lanlavo.sdk.bluetooth.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.printer.bytes.ByteUtils;
import com.lanlavo.sdk.Loop;
import app.printer.constants.Protocol;
import lib.app.printer.bytes.PacketUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothConnectedThreadTest {
    private final List<byte[]> frames = new ArrayList<>();
    private final BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
    /**
     * Only messages whose what is 50 count; each carries one frame as the byte array under "recv".
     */
    private final BluetoothConnectedThread thread = new BluetoothConnectedThread(socket, new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 50) {
                frames.add(msg.getData().getByteArray("recv"));
            }
        }
    });

    @After
    public void stop() {
        // Stops the read thread so it does not outlive the test.
        thread.cancel();
    }

    /**
     * Builds one whole frame over a zero-filled payload; the payloads here fit in one packet, so
     * packet 0 is the entire frame.
     */
    private static byte[] frame(byte opcode, int payloadLength) {
        return PacketUtils.getPacket(PacketUtils.splitPackets(new byte[payloadLength], opcode), opcode, 0);
    }

    private void feed(byte[] bytes, int expectedFrames) throws Exception {
        OutputStream feeder = shadowOf(socket).getInputStreamFeeder();
        feeder.write(bytes);
        feeder.flush();
        // Waits for at least the expected count; the equality below then also rejects any extra
        // frame.
        Loop.until(() -> frames.size() >= expectedFrames);
        assertEquals(expectedFrames, frames.size());
    }

    @Test
    public void joinedFramesAreSplitAndACutFrameIsJoined() throws Exception {
        thread.start();
        byte[] status = frame(Protocol.Opcodes.STATUS, 1);
        byte[] version = frame(Protocol.Opcodes.VERSION, 3);
        feed(ByteUtils.concat(status, version), 2);
        assertArrayEquals(status, frames.get(0));
        assertArrayEquals(version, frames.get(1));

        byte[] battery = frame(Protocol.Opcodes.BATTERY, 20);
        // With a 20-byte payload the frame is 5 + 20 + 5 = 30 bytes, so only 8 of them go in here.
        feed(ByteUtils.copyRange(battery, 0, 8), 2);
        // Read alone, the cut frame is held back until its rest arrives.
        Loop.until(() -> frames.size() > 2, 200);
        assertEquals(2, frames.size());
        // The other 22 bytes complete the held-back frame, which must then match the built frame
        // byte for byte.
        feed(ByteUtils.copyRange(battery, 8, battery.length), 3);
        assertArrayEquals(battery, frames.get(2));
    }
}
