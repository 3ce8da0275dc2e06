package app.codec;

import java.util.Arrays;

public final class BaseCodec {
    public static final byte[] DECODE_TABLE = buildDecodeTable();

    // Maps ASCII digits and letters to their digit values; every other entry is -1.
    public static byte[] buildDecodeTable() {
        // Sized for 7-bit ASCII; -1 marks characters that carry no digit value.
        byte[] table = new byte[128];
        Arrays.fill(table, (byte) -1);
        for (int i = 0; i <= 9; i++) {
            table[i + 48] = (byte) i;
        }
        for (int i = 0; i < 26; i++) {
            byte value = (byte) (i + 10);
            // Upper and lower case share a value, so 'B' and 'b' both decode to 11.
            table[i + 65] = value;
            table[i + 97] = value;
        }
        return table;
    }

    // Big-endian encoding of the eight bytes of the value.
    public static byte[] toBytes(long value) {
        byte[] bytes = new byte[8];
        for (int i = 7; i >= 0; i--) {
            // The lowest byte goes last: 0x0102 ends with bytes 01, 02.
            bytes[i] = (byte) ((int) (value & 255));
            value >>= 8;
        }
        return bytes;
    }
}
