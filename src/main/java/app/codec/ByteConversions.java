/*
 * Converts bytes to unsigned ints, and narrows longs to bytes, rejecting anything outside 0 to
 * 255.
 */
package app.codec;

public final class ByteConversions {
    public static int toUnsignedInt(byte b) {
        return b & 255;
    }

    public static byte toByteExact(long value) {
        if ((value >> 8) != 0) {
            throw new IllegalArgumentException("Out of range: " + value);
        }
        return (byte) value;
    }
}
