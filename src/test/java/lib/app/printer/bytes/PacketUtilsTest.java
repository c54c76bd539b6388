/*
 * Checks the framing and byte helpers. It covers splitting a payload into packets of at most
 * MAX_PAYLOAD bytes and the byte layout of a frame. It also covers finding where a frame ends in a
 * buffer, the CRC, the little-endian conversions, and the pixel widths read from device type
 * codes.
 */
package lib.app.printer.bytes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.printer.bytes.ByteUtils;
import app.printer.constants.Protocol;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class PacketUtilsTest {

    @Test
    public void frameCarriesItsLayoutAndItsEndIsReadBack() {
        // Ten bytes past the limit give a second packet whose first byte is 0x55.
        byte[] data = new byte[PacketUtils.MAX_PAYLOAD + 10];
        data[PacketUtils.MAX_PAYLOAD] = 0x55;
        List<byte[]> packets = PacketUtils.splitPackets(data, Protocol.Opcodes.PACKET_SEPARATOR);
        assertEquals(2, packets.size());
        assertEquals(2, PacketUtils.getPageCount());

        byte[] frame = PacketUtils.getPacket(packets, Protocol.Opcodes.PACKET_SEPARATOR, 1);
        // 5 header bytes, 10 payload bytes and 5 trailing bytes give 20.
        assertEquals(5 + 10 + 5, frame.length);
        // The test fixes the header as 2, the opcode, 1, then the length 10 as the little-endian
        // pair 10, 0, followed by the payload's first byte.
        assertArrayEquals(new byte[] {2, Protocol.Opcodes.PACKET_SEPARATOR, 1, 10, 0, 0x55}, ByteUtils.copyRange(frame, 0, 6));
        assertEquals(3, frame[frame.length - 1]);
        // readFrameField gives 0 for this kind of frame, 1 for a reply frame and -1 for unknown
        // bytes.
        assertEquals(0, PacketUtils.readFrameField(frame));
        assertEquals(frame.length, PacketUtils.frameEndOffset(frame, PacketUtils.readFrameField(frame)));
        // With two frames joined, the end found is that of the first frame only.
        assertEquals(frame.length, PacketUtils.frameEndOffset(ByteUtils.concat(frame, frame), -1));
        // A frame cut short still names its whole length, so the splitter waits for the rest.
        assertEquals(frame.length, PacketUtils.frameEndOffset(ByteUtils.copyRange(frame, 0, 7), 0));
    }

    @Test
    public void replyFramesAndUnknownBytes() {
        // 11 + 3 + 5 = 19 bytes, with byte 4 naming the 3-byte payload.
        byte[] reply = new byte[11 + 3 + 5];
        reply[0] = 7;
        reply[4] = 3;
        assertEquals(1, PacketUtils.readFrameField(reply));
        assertEquals(reply.length, PacketUtils.frameEndOffset(reply, 1));
        byte[] noise = {9, 9, 9, 9, 9, 9};
        assertEquals(-1, PacketUtils.readFrameField(noise));
        // Unknown bytes are consumed up to the end of the buffer.
        assertEquals(noise.length, PacketUtils.frameEndOffset(noise, -1));
    }

    @Test
    public void frameCrcIsTheKeyedTableCrcOfThePayload() {
        byte[] check = "123456789".getBytes(StandardCharsets.US_ASCII);
        // Seeded with all ones and finished with an all-ones XOR, the table gives the standard
        // CRC-32 check value for "123456789".
        assertEquals(0xCBF43926L, PacketUtils.computeCrc(0xFFFFFFFFL, check, check.length) ^ 0xFFFFFFFFL);

        byte[] payload = {1, 2, 3};
        byte[] frame = PacketUtils.getPacket(PacketUtils.splitPackets(payload, Protocol.Opcodes.DENSITY), Protocol.Opcodes.DENSITY, 0);
        long crc = PacketUtils.computeCrc(PacketUtils.CRC_KEY, payload, payload.length);
        // 5 header bytes plus the 3-byte payload put the CRC at offset 8.
        assertEquals((int) crc, ByteUtils.readInt(frame, 8));
    }

    @Test
    public void bytesAreLittleEndian() {
        assertArrayEquals(new byte[] {0x78, 0x56, 0x34, 0x12}, ByteUtils.intToBytes(0x12345678));
        assertEquals(0x12345678, ByteUtils.readInt(ByteUtils.intToBytes(0x12345678), 0));
        // 600 is 0x0258, written low byte first.
        assertArrayEquals(new byte[] {0x58, 0x02}, ByteUtils.shortToBytes(600));
        assertEquals(0xFFFF, ByteUtils.readUnsignedShort(new byte[] {-1, -1}, 0));
        // A start past the end gives an empty copy, and concat treats null as empty.
        assertEquals(0, ByteUtils.copyRange(new byte[] {1, 2}, 2, 1).length);
        assertArrayEquals(new byte[] {1}, ByteUtils.concat(null, new byte[] {1}));
        assertEquals("1.2.3", ByteUtils.toVersionString(new byte[] {1, 2, 3}));
    }

    @Test
    public void widthCodesFollowTheDeviceType() {
        // P2R maps to 576 pixels, T1D to 1248, and P1 with no width code to 384.
        assertEquals(576, PacketUtils.toPixelWidth(PacketUtils.parseWidthCode("P2R")));
        assertEquals(1248, PacketUtils.toPixelWidth(PacketUtils.parseWidthCode("T1D")));
        assertEquals(384, PacketUtils.toPixelWidth(PacketUtils.parseWidthCode("P1")));
    }
}
