package util;

/**
 * Byte helpers for the advertisement record parser (app.packet).
 */
public class HexUtils {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    /**
     * A copy of the input, so the parser never works on the caller's array.
     */
    public static byte[] normalize(byte[] bytes) {
        return bytes.clone();
    }

    /**
     * Bytes from start to end, both included.
     */
    public static byte[] subBytes(byte[] bytes, int start, int end) {
        byte[] out = new byte[end - start + 1];
        System.arraycopy(bytes, start, out, 0, out.length);
        return out;
    }

    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
        }
        return builder.toString();
    }
}
