/*
 * Computes MD5 digests of strings as lowercase hex. hash() resets the state words and the bit
 * count, feeds the text through update(), which fills the 64-byte buffer and runs transform() on
 * each full block, then calls finish() to add padding and the message length and write the state
 * into digestBytes. All of this state lives in the instance between steps, so one instance must
 * not hash on two threads at once. Each 32-bit word is held in a long, of which only the low 32
 * bits matter.
 */
package com.lanlavo.sdk.util;

public class Md5 {

    /**
     * Left-rotation amounts, four per round, used in turn by the steps of that round.
     */
    final static int S11 = 7, S12 = 12, S13 = 17, S14 = 22;
    final static int S21 = 5, S22 = 9, S23 = 14, S24 = 20;
    final static int S31 = 4, S32 = 11, S33 = 16, S34 = 23;
    final static int S41 = 6, S42 = 10, S43 = 15, S44 = 21;

    /**
     * Padding source for finish(); its 64 entries cover the largest pad length finish() can ask
     * for.
     */
    static final byte[] PADDING = {(byte) 0x80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Chaining values a to d, carried from block to block.
     */
    private long[] state = new long[4];
    /**
     * Message length in bits, low word in count[0] and high word in count[1].
     */
    private long[] count = new long[2];
    /**
     * Block still being filled; bytes left from an earlier hash are overwritten before use, since
     * reset() restarts the index at zero.
     */
    private byte[] buffer = new byte[64];
    private byte digestBytes[] = new byte[16];
    /**
     * Hex text of the last digest, also returned by hash().
     */
    public String digest;

    // 初始化变量.
    public Md5() {
        reset();
    }

    private void reset() {
        count[0] = 0;
        count[1] = 0;

        // MD5 starting values, restored before every hash.
        state[0] = 0x67452301L;
        state[1] = 0xefcdab89L;
        state[2] = 0x98badcfeL;
        state[3] = 0x10325476L;
    }

    /**
     * The round functions mix b, c and d bitwise; ~ also sets the upper 32 bits of the long, which
     * the later int casts and byte masks drop.
     */
    private long roundFunctionF(long x, long y, long z) {
        return (x & y) | (~x & z);
    }

    private long roundFunctionG(long x, long y, long z) {
        return (x & z) | (y & ~z);
    }

    private long roundFunctionH(long x, long y, long z) {
        return x ^ y ^ z;
    }

    private long roundFunctionI(long x, long y, long z) {
        return y ^ (x | ~z);
    }

    /**
     * One step: add the round function of b, c and d, the message word and the constant to a,
     * rotate the low 32 bits left by s, then add b. The int casts make the rotation act on exactly
     * 32 bits, and the sign extension back to long leaves those 32 bits correct.
     */
    private long stepF(long a, long b, long c, long d, long x, long s, long ac) {
        long result = a;
        result += roundFunctionF(b, c, d);
        result += x;
        result += ac;
        result = ((int) result << (int) (s))
                | ((int) result >>> (int) (32 - s));
        result += b;
        return result;
    }

    /**
     * Same shape as stepF, differing only in the round function; the same holds for stepH and
     * stepI.
     */
    private long stepG(long a, long b, long c, long d, long x, long s, long ac) {
        long result = a;
        result += roundFunctionG(b, c, d);
        result += x;
        result += ac;
        result = ((int) result << (int) (s))
                | ((int) result >>> (int) (32 - s));
        result += b;
        return result;
    }

    private long stepH(long a, long b, long c, long d, long x, long s, long ac) {
        long result = a;
        result += roundFunctionH(b, c, d);
        result += x;
        result += ac;
        result = ((int) result << (int) (s))
                | ((int) result >>> (int) (32 - s));
        result += b;
        return result;
    }

    private long stepI(long a, long b, long c, long d, long x, long s, long ac) {
        long result = a;
        result += roundFunctionI(b, c, d);
        result += x;
        result += ac;
        result = ((int) result << (int) (s))
                | ((int) result >>> (int) (32 - s));
        result += b;
        return result;
    }

    private void update(byte[] data, int length) {
        byte[] tempBuffer = new byte[64];
        // Bytes already buffered, taken from the bit count: after 70 bytes count[0] is 560 and
        // index is 560 / 8 mod 64 = 6.
        int index = (int) (count[0] >>> 3) & 0x3f;

        long numberOfBits = (length << 3);

        long currentNumberOfBits = count[0];

        currentNumberOfBits += numberOfBits;

        count[0] = currentNumberOfBits;

        // If the addition wrapped, the sum is below the added amount and a carry goes into
        // count[1].
        if (currentNumberOfBits < numberOfBits) {
            count[1]++;
        }

        // Adds the part of the length's bit count that lies above the low 32 bits.
        count[1] += (length >>> 29);

        // Room left in the current block, 58 bytes when index is 6.
        int partialBlockEndIndex = 64 - index;

        int i = 0;

        // Enough input to finish the block: fill and transform it, transform each further full
        // 64-byte block straight from data, then buffer the tail from position zero.
        if (length >= partialBlockEndIndex) {
            copyBytes(buffer, data, index, i, partialBlockEndIndex);
            transform(buffer);
            for (i = partialBlockEndIndex; i + 63 < length; i += 64) {
                copyBytes(tempBuffer, data, 0, i, 64);
                transform(tempBuffer);
            }
            index = 0;
        }

        // Leftover bytes, fewer than a block, wait in the buffer for the next update() or
        // finish().
        copyBytes(buffer, data, index, i, length - i);
    }

    private void finish() {
        byte[] bits = new byte[8];

        // The length is encoded before padding because the two update() calls below also add to
        // count.
        encode(bits, count, 8);

        int currentIndex = (int) (count[0] >>> 3) & 0x3f;
        // Pads so the buffered length reaches 56 mod 64, leaving eight bytes for the length: index
        // 3 pads 53 bytes, index 60 pads 60 bytes to reach 120, and padLen always lies between 1
        // and 64.
        int padLen = (currentIndex < 56) ? (56 - currentIndex)
                : (120 - currentIndex);
        update(PADDING, padLen);

        // The eight length bytes complete the last block, so transform() has run on it before
        // state is encoded.
        update(bits, 8);
        encode(digestBytes, state, 16);
    }

    private void copyBytes(byte[] dest, byte[] src, int dest_pos, int src_pos,
                           int len) {
        for (int i = 0; i < len; i++)
            dest[dest_pos + i] = src[src_pos + i];
    }

    /**
     * Mixes one 64-byte block into state: 64 steps in four rounds, each with its own message-word
     * order, rotation and constant, and the results are added to the starting values.
     */
    private void transform(byte block[]) {
        long a = state[0], b = state[1], c = state[2], d = state[3];

        long[] x = new long[16];

        // Reads the block as sixteen little-endian words.
        decode(x, block, 64);

        /* Round 1 */
        a = stepF(a, b, c, d, x[0], S11, 0xd76aa478L); /* 1 */
        d = stepF(d, a, b, c, x[1], S12, 0xe8c7b756L); /* 2 */
        c = stepF(c, d, a, b, x[2], S13, 0x242070dbL); /* 3 */
        b = stepF(b, c, d, a, x[3], S14, 0xc1bdceeeL); /* 4 */
        a = stepF(a, b, c, d, x[4], S11, 0xf57c0fafL); /* 5 */
        d = stepF(d, a, b, c, x[5], S12, 0x4787c62aL); /* 6 */
        c = stepF(c, d, a, b, x[6], S13, 0xa8304613L); /* 7 */
        b = stepF(b, c, d, a, x[7], S14, 0xfd469501L); /* 8 */
        a = stepF(a, b, c, d, x[8], S11, 0x698098d8L); /* 9 */
        d = stepF(d, a, b, c, x[9], S12, 0x8b44f7afL); /* 10 */
        c = stepF(c, d, a, b, x[10], S13, 0xffff5bb1L); /* 11 */
        b = stepF(b, c, d, a, x[11], S14, 0x895cd7beL); /* 12 */
        a = stepF(a, b, c, d, x[12], S11, 0x6b901122L); /* 13 */
        d = stepF(d, a, b, c, x[13], S12, 0xfd987193L); /* 14 */
        c = stepF(c, d, a, b, x[14], S13, 0xa679438eL); /* 15 */
        b = stepF(b, c, d, a, x[15], S14, 0x49b40821L); /* 16 */

        /* Round 2 */
        a = stepG(a, b, c, d, x[1], S21, 0xf61e2562L); /* 17 */
        d = stepG(d, a, b, c, x[6], S22, 0xc040b340L); /* 18 */
        c = stepG(c, d, a, b, x[11], S23, 0x265e5a51L); /* 19 */
        b = stepG(b, c, d, a, x[0], S24, 0xe9b6c7aaL); /* 20 */
        a = stepG(a, b, c, d, x[5], S21, 0xd62f105dL); /* 21 */
        d = stepG(d, a, b, c, x[10], S22, 0x2441453L); /* 22 */
        c = stepG(c, d, a, b, x[15], S23, 0xd8a1e681L); /* 23 */
        b = stepG(b, c, d, a, x[4], S24, 0xe7d3fbc8L); /* 24 */
        a = stepG(a, b, c, d, x[9], S21, 0x21e1cde6L); /* 25 */
        d = stepG(d, a, b, c, x[14], S22, 0xc33707d6L); /* 26 */
        c = stepG(c, d, a, b, x[3], S23, 0xf4d50d87L); /* 27 */
        b = stepG(b, c, d, a, x[8], S24, 0x455a14edL); /* 28 */
        a = stepG(a, b, c, d, x[13], S21, 0xa9e3e905L); /* 29 */
        d = stepG(d, a, b, c, x[2], S22, 0xfcefa3f8L); /* 30 */
        c = stepG(c, d, a, b, x[7], S23, 0x676f02d9L); /* 31 */
        b = stepG(b, c, d, a, x[12], S24, 0x8d2a4c8aL); /* 32 */

        /* Round 3 */
        a = stepH(a, b, c, d, x[5], S31, 0xfffa3942L); /* 33 */
        d = stepH(d, a, b, c, x[8], S32, 0x8771f681L); /* 34 */
        c = stepH(c, d, a, b, x[11], S33, 0x6d9d6122L); /* 35 */
        b = stepH(b, c, d, a, x[14], S34, 0xfde5380cL); /* 36 */
        a = stepH(a, b, c, d, x[1], S31, 0xa4beea44L); /* 37 */
        d = stepH(d, a, b, c, x[4], S32, 0x4bdecfa9L); /* 38 */
        c = stepH(c, d, a, b, x[7], S33, 0xf6bb4b60L); /* 39 */
        b = stepH(b, c, d, a, x[10], S34, 0xbebfbc70L); /* 40 */
        a = stepH(a, b, c, d, x[13], S31, 0x289b7ec6L); /* 41 */
        d = stepH(d, a, b, c, x[0], S32, 0xeaa127faL); /* 42 */
        c = stepH(c, d, a, b, x[3], S33, 0xd4ef3085L); /* 43 */
        b = stepH(b, c, d, a, x[6], S34, 0x4881d05L); /* 44 */
        a = stepH(a, b, c, d, x[9], S31, 0xd9d4d039L); /* 45 */
        d = stepH(d, a, b, c, x[12], S32, 0xe6db99e5L); /* 46 */
        c = stepH(c, d, a, b, x[15], S33, 0x1fa27cf8L); /* 47 */
        b = stepH(b, c, d, a, x[2], S34, 0xc4ac5665L); /* 48 */

        /* Round 4 */
        a = stepI(a, b, c, d, x[0], S41, 0xf4292244L); /* 49 */
        d = stepI(d, a, b, c, x[7], S42, 0x432aff97L); /* 50 */
        c = stepI(c, d, a, b, x[14], S43, 0xab9423a7L); /* 51 */
        b = stepI(b, c, d, a, x[5], S44, 0xfc93a039L); /* 52 */
        a = stepI(a, b, c, d, x[12], S41, 0x655b59c3L); /* 53 */
        d = stepI(d, a, b, c, x[3], S42, 0x8f0ccc92L); /* 54 */
        c = stepI(c, d, a, b, x[10], S43, 0xffeff47dL); /* 55 */
        b = stepI(b, c, d, a, x[1], S44, 0x85845dd1L); /* 56 */
        a = stepI(a, b, c, d, x[8], S41, 0x6fa87e4fL); /* 57 */
        d = stepI(d, a, b, c, x[15], S42, 0xfe2ce6e0L); /* 58 */
        c = stepI(c, d, a, b, x[6], S43, 0xa3014314L); /* 59 */
        b = stepI(b, c, d, a, x[13], S44, 0x4e0811a1L); /* 60 */
        a = stepI(a, b, c, d, x[4], S41, 0xf7537e82L); /* 61 */
        d = stepI(d, a, b, c, x[11], S42, 0xbd3af235L); /* 62 */
        c = stepI(c, d, a, b, x[2], S43, 0x2ad7d2bbL); /* 63 */
        b = stepI(b, c, d, a, x[9], S44, 0xeb86d391L); /* 64 */

        // Additions may leave bits above 32 in state; encode() only takes the low four bytes of
        // each.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }

    /**
     * Writes each long as four little-endian bytes, lowest first, for length bytes in total: 8 for
     * the two count words, 16 for the digest.
     */
    private void encode(byte[] dest, long[] src, int length) {
        int i, j;

        for (i = 0, j = 0; j < length; i++, j += 4) {
            dest[j] = (byte) (src[i] & 0xffL);
            dest[j + 1] = (byte) ((src[i] >>> 8) & 0xffL);
            dest[j + 2] = (byte) ((src[i] >>> 16) & 0xffL);
            dest[j + 3] = (byte) ((src[i] >>> 24) & 0xffL);
        }
    }

    /**
     * Inverse of encode(): four bytes per word, lowest first, each widened through b2iu() so
     * negative bytes do not set high bits.
     */
    private void decode(long[] dest, byte[] src, int length) {
        int i, j;

        for (i = 0, j = 0; j < length; i++, j += 4) {
            dest[i] = (b2iu(src[j])) | (b2iu(src[j + 1])) << 8
                    | (b2iu(src[j + 2])) << 16 | (b2iu(src[j + 3])) << 24;
        }
    }


    // 計算出指定字串的MD5 hash
    public String hash(String text) {
        reset();

        // getBytes() uses the platform default charset, so non-ASCII text can hash differently
        // where that default differs.
        byte[] bytes = text.getBytes();
        update(bytes, bytes.length);
        finish();

        digest = "";


        // Each digest byte becomes two hex characters, giving 32 characters.
        for (int i = 0; i < digestBytes.length; i++)
            digest += byteToHex(digestBytes[i]);

        return digest;
    }

    // 將 byte 轉成無號數值
    public long b2iu(byte b) {
        // For example -1 becomes 255; non-negative bytes are unchanged.
        return b < 0 ? b & 0xff : b;
    }

    // 將位元 8 的 hash byte 轉成 16 進位 string
    public String byteToHex(byte b) {
        char hexDigit[] = {
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        };
        // The byte is sign-extended before the shift, so the mask picks the high nibble: for 0xA5,
        // (0xFFFFFFA5 >>> 4) & 0x0f = 0xa and the low nibble is 0x5, giving "a5".
        char[] array = {hexDigit[(b >>> 4) & 0x0f], hexDigit[b & 0x0f]};

        return new String(array);
    }
}
