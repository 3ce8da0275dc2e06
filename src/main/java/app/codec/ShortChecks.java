/*
 * Narrows a long to a short, throwing if the value exceeds short's range.
 */
package app.codec;

public final class ShortChecks {
    public static short toShortExact(long value) {
        short s = (short) value;
        if (s != value) {
            throw new IllegalArgumentException("Out of range: " + value);
        }
        return s;
    }
}
