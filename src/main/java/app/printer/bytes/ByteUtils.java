package app.printer.bytes;

import java.util.List;

/**
 * Byte helpers for the printer protocol. Every multi-byte number is little-endian.
 */
public class ByteUtils {

    public static byte[] shortToBytes(int value) {
        return new byte[] {(byte) value, (byte) (value >> 8)};
    }

    public static int readUnsignedShort(byte[] bytes, int offset) {
        return (bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8;
    }

    public static byte[] intToBytes(int value) {
        return new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static int readInt(byte[] bytes, int offset) {
        return readUnsignedShort(bytes, offset) | readUnsignedShort(bytes, offset + 2) << 16;
    }

    /**
     * Bytes from index from up to, not including, to. Empty when to <= from.
     */
    public static byte[] copyRange(byte[] src, int from, int to) {
        if (to <= from) {
            return new byte[0];
        }
        byte[] out = new byte[to - from];
        System.arraycopy(src, from, out, 0, out.length);
        return out;
    }

    /**
     * Either part may be null; two nulls give an empty array.
     */
    public static byte[] concat(byte[] a, byte[] b) {
        if (a == null) {
            a = new byte[0];
        }
        if (b == null) {
            b = new byte[0];
        }
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /**
     * Two parts: bytes from index from up to at, and the rest from at on.
     */
    public static byte[][] split(byte[] bytes, int from, int at) {
        return new byte[][] {copyRange(bytes, from, at), copyRange(bytes, at, bytes.length)};
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                sb.append(String.format("%02X ", b & 0xFF));
            }
        }
        return sb.toString().trim();
    }

    /**
     * {1, 2, 3} gives "1.2.3".
     */
    public static String toVersionString(byte[] version) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < version.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(toUnsigned(version[i]));
        }
        return sb.toString();
    }

    public static byte[] toByteArray(List<Byte> list) {
        byte[] out = new byte[list.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = list.get(i);
        }
        return out;
    }

    public static int toUnsigned(byte b) {
        return b & 0xFF;
    }
}
