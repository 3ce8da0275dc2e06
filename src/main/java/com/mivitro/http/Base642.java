package com.mivitro.http;

/**
 * Standard Base64 with '+', '/' and '=' padding. decode returns null instead of throwing on
 * malformed input.
 */
public final class Base642 {

    /**
     * Mask used to extract 4 bits.
     */
    private static final byte MASK_4BITS = 0xf;
    /**
     * Mask used to extract 2 bits.
     */
    private static final byte MASK_2BITS = 0x3;

    // Create arrays to hold the base64 characters and a
    // lookup for Base64 chars
    public static final char[] ENCODE_TABLE;

    public static final byte[] DECODE_TABLE;

    /**
     * should we URL-safe encode/decode
     */
    public static final boolean URL_SAFE = false;

    /**
     * Character used to pad output by {@link #encode}.
     */
    public static final char PAD_CHAR = '=';
    /**
     * Number of bits in a byte.
     */
    public static final int BITS_PER_BYTE = 8;

    static {
        int i;
        int j;
        // Only ASCII is mapped. -1 marks every non-alphabet char, '=' included, so padding never
        // counts as valid.
        DECODE_TABLE = new byte[128];
        for (i = 0; i < DECODE_TABLE.length; i++) {
            DECODE_TABLE[i] = -1;
        }
        for (i = 'Z'; i >= 'A'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }
        for (i = 'z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }
        for (i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;
        int alphabetSize = 64;
        int a = alphabetSize - 2;
        int b = alphabetSize - 1;
        ENCODE_TABLE = new char[alphabetSize];
        for (i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }
        for (i = 26, j = 0; i <= 51; i++, j++) {
            ENCODE_TABLE[i] = (char) ('a' + j);
        }
        for (i = 52, j = 0; i <= 61; i++, j++) {
            ENCODE_TABLE[i] = (char) ('0' + j);
        }
        ENCODE_TABLE[a] = '+';
        ENCODE_TABLE[b] = '/';
    }

    /**
     * Number of bits in two bytes.
     */
    public static final int BITS_PER_TWO_BYTES = 2 * BITS_PER_BYTE;
    /**
     * Number of bits in a 3-byte block.
     */
    public static final int BITS_PER_BLOCK = 3 * BITS_PER_BYTE;
    /**
     * Number of characters in an encoded block.
     */
    public static final int CHARS_PER_BLOCK = 4;
    /**
     * Size of the Base64 alphabet.
     */
    public static final int ALPHABET_SIZE = 64;

    public static final int ASCII_LIMIT = 128;
    public static final int NEGATIVE_BYTE = -128;

    /**
     * Null or malformed input gives null. Space, tab, CR and LF are ignored, and whitespace-only
     * input gives an empty array. '=' is accepted only at the end of the last block.
     */
    public static byte[] decode(String base64String) {
        if (base64String == null) {
            return null;
        }
        char[] base64Chars = base64String.toCharArray();
        // toCharArray returns a copy, so compacting it in place leaves the caller's string
        // untouched.
        int base64CharLen = stripWhitespace(base64Chars);
        // ok, now we've stripped off whitespace, time
        // to work in 4 char chunks to decode bytes
        if (base64CharLen % CHARS_PER_BLOCK != 0) {
            // must be a multiple of the char size, if not bad data
            return null;
        }

        // number of 4-char blocks
        int len = base64CharLen / CHARS_PER_BLOCK;
        if (len == 0) {
            return new byte[0];
        }
        byte b1, b2, b3; // regular decoded bytes
        byte c1;
        int pos = 0;
        // if >1 chunks we leave the final chunk for the padding checks at the end
        // as that is a special case
        byte[] b = new byte[len * 3];  // byte storage for decoded input
        int i = 0;
        for (int block = 0; block < len - 1; block++) {
            // get 4 encoded chars, grab 6 low bits of each and composite into
            // 3 bytes
            char enc1 = base64Chars[pos++];
            if (isValidChar(enc1)) {
                b1 = DECODE_TABLE[enc1];
            } else {
                // not a base64 char!
                return null;
            }
            char enc2 = base64Chars[pos++];
            if (isValidChar(enc2)) {
                b2 = DECODE_TABLE[enc2];
            } else {
                // not a base64 char!
                return null;
            }
            char enc3 = base64Chars[pos++];
            if (isValidChar(enc3)) {
                b3 = DECODE_TABLE[enc3];
            } else {
                // not a base64 char!
                return null;
            }
            char enc4 = base64Chars[pos++];
            if (isValidChar(enc4)) {
                c1 = DECODE_TABLE[enc4];
            } else {
                // not a base64 char!
                return null;
            }
            // Example "TWFu": T=19, W=22, F=5 and u=46 give 77, 97 and (320|46) cast to byte 110,
            // which is "Man".
            b[i++] = (byte) ((b1 << 2) | (b2 >> 4));
            b[i++] = (byte) (((b2 & MASK_4BITS) << 4) | ((b3 >> 2) & MASK_4BITS));
            b[i++] = (byte) ((b3 << 6) | c1);
        }

        // process the last block, which can end with 0, 1 or 2 padding chars
        char enc1 = base64Chars[pos++];
        if (isValidChar(enc1)) {
            b1 = DECODE_TABLE[enc1];
        } else {
            // not a base64 char!
            return null;
        }
        char enc2 = base64Chars[pos++];
        if (isValidChar(enc2)) {
            b2 = DECODE_TABLE[enc2];
        } else {
            return null;
        }
        char enc3 = base64Chars[pos++];
        char enc4 = base64Chars[pos++];
        // isValidChar is false for '=', so this branch means the block has no padding.
        if (isValidChar(enc3) && isValidChar(enc4)) {
            // no padding: the last block yields 3 bytes
            b3 = DECODE_TABLE[enc3];
            c1 = DECODE_TABLE[enc4];
            b[i++] = (byte) ((b1 << 2) | (b2 >> 4));
            b[i++] = (byte) (((b2 & MASK_4BITS) << 4) | ((b3 >> 2) & MASK_4BITS));
            b[i] = (byte) ((b3 << 6) | c1);
            return b;
        } else if (isPadding(enc3) && isPadding(enc4)) {
            // two padding chars: the last block yields 1 byte
            if ((b2 & MASK_4BITS) != 0) {
                return null;
            }
            byte[] out = new byte[(len - 1) * 3 + 1];
            System.arraycopy(b, 0, out, 0, (len - 1) * 3);

            out[i] = (byte) ((b1 << 2) | (b2 >> 4));
            // expect string: x==
            return out;
        } else if (isValidChar(enc3) && isPadding(enc4)) {
            // one padding char: the last block yields 2 bytes
            b3 = DECODE_TABLE[enc3];
            // In "xx=" the low 2 bits of the third char must be zero for the same reason.
            if ((b3 & MASK_2BITS) != 0) {
                return null;
            }
            byte[] out = new byte[(len - 1) * 3 + 2];
            System.arraycopy(b, 0, out, 0, (len - 1) * 3);

            out[i++] = (byte) ((b1 << 2) | (b2 >> 4));
            out[i] = (byte) (((b2 & MASK_4BITS) << 4) | ((b3 >> 2) & MASK_4BITS));
            // expect string: xx=
            return out;
        } else {
            // An invalid block of 4 characters
            return null;
        }
    }

    /**
     * Null gives null and empty gives "". Output length is 4 * ceil(n / 3); for example, 4 bytes
     * give 8 chars.
     */
    public static String encode(byte[] binaryData) {
        if (binaryData == null) {
            return null;
        }
        int lengthDataBits = binaryData.length * BITS_PER_BYTE;
        if (lengthDataBits == 0) {
            return "";
        }
        // Always 0, 8 or 16, meaning zero, one or two bytes are left after the full triplets.
        int fewerThan24bits = lengthDataBits % BITS_PER_BLOCK;

        int tripletCount = lengthDataBits / BITS_PER_BLOCK;
        int chunkCount = (fewerThan24bits != 0) ? tripletCount + 1 : tripletCount;

        int chearsLen = CHARS_PER_BLOCK * chunkCount; // encoded chars
        char[] encodedData = new char[chearsLen];

        int bTemp;
        int encodedIndex = 0;
        int dataIndex = 0;
        for (int i = 0; i < tripletCount; i++) {
            byte b1 = binaryData[dataIndex++];
            byte b2 = binaryData[dataIndex++];
            byte b3 = binaryData[dataIndex++];

            byte lb1 = (byte) (b2 & MASK_4BITS);
            byte ub1 = (byte) (b1 & MASK_2BITS);

            // Bytes are signed, and >> copies the sign bit. The XOR clears the two copied bits so
            // the index stays within 0..63; for example, 0xFF becomes 63.
            bTemp = b1 >> 2;
            if ((b1 & 0x80) != 0) {
                bTemp ^= 0xc0;
            }
            byte l1 = (byte) bTemp;

            // Same correction for the four sign bits shifted in by >> 4.
            bTemp = b2 >> 4;
            if ((b2 & 0x80) != 0) {
                bTemp ^= 0xf0;
            }
            byte l2 = (byte) (bTemp | (ub1 << 4));

            // Shift binds tighter than ^, so this is (b3 >> 6) ^ 0xfc, keeping only b3's top two
            // bits.
            byte ub2 = (byte) ((b3 & 0x80) == 0 ? b3 >> 6 : b3 >> 6 ^ 0xfc);
            byte l3 = (byte) (lb1 << 2 | ub2);
            byte l4 = (byte) (b3 & 0x3f);

            encodedData[encodedIndex++] = ENCODE_TABLE[l1];
            encodedData[encodedIndex++] = ENCODE_TABLE[l2];
            encodedData[encodedIndex++] = ENCODE_TABLE[l3];
            encodedData[encodedIndex++] = ENCODE_TABLE[l4];
        }

        if (fewerThan24bits == BITS_PER_BYTE) {
            // combine last single byte with additional zero bytes as padding,
            // resulting in 2 6-bit chunks and 2 padding chars
            byte b1 = binaryData[dataIndex];
            byte ub1 = (byte) (b1 & ((1 << 2) - 1));
            bTemp = b1 >> 2;
            if ((b1 & 0x80) != 0) {
                bTemp ^= 0xc0;
            }
            byte l1 = (byte) bTemp;
            // Example: "M" (77) gives 19 and 16, encoded as "TQ==".
            byte l2 = (byte) (ub1 << 4);

            encodedData[encodedIndex++] = ENCODE_TABLE[l1];
            encodedData[encodedIndex++] = ENCODE_TABLE[l2];
            encodedData[encodedIndex++] = PAD_CHAR;
            encodedData[encodedIndex] = PAD_CHAR;
        } else if (fewerThan24bits == BITS_PER_TWO_BYTES) {
            // combine last two bytes with an additional zero byte as padding,
            // resulting in 3 6-bit chunks and 1 padding char
            byte b1 = binaryData[dataIndex++];
            byte b2 = binaryData[dataIndex];
            byte lb1 = (byte) (b2 & MASK_4BITS);
            byte ub1 = (byte) (b1 & MASK_2BITS);

            bTemp = b1 >> 2;
            if ((b1 & 0x80) != 0) {
                bTemp ^= 0xc0;
            }
            byte l1 = (byte) bTemp;

            bTemp = b2 >> 4;
            if ((b2 & 0x80) != 0) {
                bTemp ^= 0xf0;
            }
            byte l2 = (byte) (bTemp | (ub1 << 4));
            // Example: "Ma" gives 19, 22 and 4, encoded as "TWE=".
            byte l3 = (byte) (lb1 << 2);

            encodedData[encodedIndex++] = ENCODE_TABLE[l1];
            encodedData[encodedIndex++] = ENCODE_TABLE[l2];
            encodedData[encodedIndex++] = ENCODE_TABLE[l3];
            encodedData[encodedIndex] = PAD_CHAR;
        }
        return new String(encodedData);
    }

    public static boolean isValidChar(char octet) {
        // The range check must come first, because chars of 128 or more would index past
        // DECODE_TABLE.
        return octet < ASCII_LIMIT && DECODE_TABLE[octet] != -1;
    }

    public static boolean isPadding(char octet) {
        return octet == PAD_CHAR;
    }

    public static boolean isWhitespace(char octet) {
        return octet == ' ' || octet == '\r' || octet == '\n' || octet == '\t';
    }

    /**
     * Moves non-whitespace chars to the front in place and returns their count. Entries past that
     * count are leftovers. Null gives 0.
     */
    public static int stripWhitespace(char[] array) {
        if (array == null) {
            return 0;
        }
        int j = 0;
        int iS = array.length;
        for (int i = 0; i < iS; i++) {
            if (!isWhitespace(array[i])) {
                array[j++] = array[i];
            }
        }
        return j;
    }
}
