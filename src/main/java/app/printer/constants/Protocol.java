package app.printer.constants;

/**
 * The printer protocol's constants: the version assumed before the printer tells its own, the
 * signatures of header packets, and one opcode for each frame kind.
 */
public final class Protocol {

    public static final byte[] DEFAULT_VERSION = {1, 0, 0};

    /**
     * Header packets start with HEADER, or are one of the short headers whole. None starts with a
     * frame marker (0x02 or 0x07).
     */
    public static final class Signatures {
        public static final byte[] HEADER = {0x1B, 0x4C, 0x4C, 0x56};
        public static final byte[] SHORT_HEADER_1 = {0x1B, 0x4C};
        public static final byte[] SHORT_HEADER_2 = {0x1B, 0x56};
    }

    /**
     * Byte 1 of every frame.
     */
    public static final class Opcodes {
        public static final byte PACKET_SEPARATOR = 0x01;
        public static final byte CRC_KEY = 0x02;
        public static final byte PAGE_ACK = 0x03;
        public static final byte VERSION = 0x04;
        public static final byte STATUS = 0x05;
        public static final byte SERIAL_NUMBER = 0x06;
        public static final byte FEED_LINE = 0x07;
        public static final byte POWER_DOWN = 0x08;
        public static final byte BATTERY = 0x09;
        public static final byte DEVICE_TYPE = 0x0A;
        public static final byte COUNTRY = 0x0B;
        public static final byte DISCONNECT = 0x0C;
        public static final byte IDLE = 0x0D;
        public static final byte PRINT_MODE = 0x0E;
        public static final byte CRC_QUERY = 0x0F;
        public static final byte VERSION_QUERY = 0x10;
        public static final byte INIT = 0x11;
        public static final byte DEVICE_QUERY = 0x12;
        public static final byte INIT_QUERY = 0x13;
        public static final byte STOP = 0x14;
        public static final byte HEARTBEAT = 0x15;
        public static final byte FLUSH = 0x16;
        public static final byte DENSITY = 0x17;
        public static final byte FEED = 0x18;
        public static final byte SELF_TEST = 0x19;
        public static final byte OTA = 0x1A;
    }
}
