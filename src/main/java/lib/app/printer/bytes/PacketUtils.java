package lib.app.printer.bytes;

import app.printer.bytes.ByteUtils;
import app.printer.constants.Protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * Frames of the printer protocol. A frame written to the printer is 0x02, opcode, packet index,
 * payload length (2 bytes), payload, CRC (4 bytes), 0x03. The printer also answers with 0x07
 * frames, whose header is 11 bytes with the payload length in bytes 4-5, and the same trailer.
 */
public class PacketUtils {
    /**
     * The key every frame's CRC is seeded with, the one registerCrcKey hands to the printer.
     */
    public static final long CRC_KEY = 896963873L;

    /**
     * Payload bytes in one frame at most.
     */
    public static final int MAX_PAYLOAD = 1024;

    private static final int HEADER_LENGTH = 5;
    private static final int LONG_HEADER_LENGTH = 11;
    private static final int TRAILER_LENGTH = 5;

    public static final long[] CRC_TABLE = new long[256];

    static {
        for (int n = 0; n < 256; n++) {
            long c = n;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? 0xEDB88320L ^ (c >>> 1) : c >>> 1;
            }
            CRC_TABLE[n] = c;
        }
    }

    private static int pageCount = 0;

    /**
     * Table CRC-32 of the first length bytes of data, seeded with key.
     */
    public static long computeCrc(long key, byte[] data, int length) {
        long crc = key & 0xFFFFFFFFL;
        for (int i = 0; i < length; i++) {
            crc = CRC_TABLE[(int) ((crc ^ data[i]) & 0xFF)] ^ (crc >>> 8);
        }
        return crc;
    }

    /**
     * Cuts data into payloads of MAX_PAYLOAD bytes at most. The count of a print-data split is
     * kept for getPageCount.
     */
    public static List<byte[]> splitPackets(byte[] data, byte opcode) {
        List<byte[]> packets = new ArrayList<>();
        for (int from = 0; from < data.length; from += MAX_PAYLOAD) {
            packets.add(ByteUtils.copyRange(data, from, Math.min(data.length, from + MAX_PAYLOAD)));
        }
        if (opcode == Protocol.Opcodes.PACKET_SEPARATOR) {
            pageCount = packets.size();
        }
        return packets;
    }

    /**
     * Packets in the last print-data split.
     */
    public static int getPageCount() {
        return pageCount;
    }

    /**
     * Frame i of packets.
     */
    public static byte[] getPacket(List<byte[]> packets, byte opcode, int i) {
        byte[] payload = packets.get(i);
        byte[] head = {2, opcode, (byte) i};
        byte[] frame = ByteUtils.concat(ByteUtils.concat(head, ByteUtils.shortToBytes(payload.length)), payload);
        byte[] crc = ByteUtils.intToBytes((int) computeCrc(CRC_KEY, payload, payload.length));
        return ByteUtils.concat(ByteUtils.concat(frame, crc), new byte[] {3});
    }

    /**
     * The frame kind from its first byte: 0 for 0x02, 1 for 0x07, -1 for anything else.
     */
    public static int readFrameField(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return -1;
        }
        switch (bytes[0]) {
        case 2:
            return 0;
        case 7:
            return 1;
        default:
            return -1;
        }
    }

    /**
     * The offset just past the first frame of bytes, which may lie beyond their end while the frame
     * is incomplete. A field other than 0 or 1 is read from the bytes; where they start no frame,
     * all of them count as one.
     */
    public static int frameEndOffset(byte[] bytes, int field) {
        if (field != 0 && field != 1) {
            field = readFrameField(bytes);
            if (field == -1) {
                return bytes.length;
            }
        }
        int header = field == 0 ? HEADER_LENGTH : LONG_HEADER_LENGTH;
        int lengthAt = field == 0 ? 3 : 4;
        if (bytes.length < lengthAt + 2) {
            return header + TRAILER_LENGTH;
        }
        return header + ByteUtils.readUnsignedShort(bytes, lengthAt) + TRAILER_LENGTH;
    }

    /**
     * The width code of a device type: its last letter where that is 'Q', 'R', 'D' or 'U', else 'Q'.
     */
    public static int parseWidthCode(String type) {
        if (type != null && type.length() > 0) {
            char last = Character.toUpperCase(type.charAt(type.length() - 1));
            if ("QRDU".indexOf(last) >= 0) {
                return last;
            }
        }
        return 'Q';
    }

    /**
     * Dots in one printed line for a width code, as ImgUtil and MMJImgAlgCore map them.
     */
    public static int toPixelWidth(int code) {
        switch (code) {
        case 'R':
            return 576;
        case 'D':
            return 1248;
        default:
            return 384;
        }
    }
}
