/*
 * Joins two byte arrays into a new one; a null argument throws NullPointerException.
 */
package lg;

public class HexUtils {

    /** a followed by b. */
    public static byte[] concat(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
