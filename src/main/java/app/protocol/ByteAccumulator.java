/*
 * Holds a public byte buffer: append replaces it with HexUtils.concat of it and the new data, and
 * drain returns it and resets it to empty.
 */
package app.protocol;

import lg.HexUtils;

public class ByteAccumulator {
    public byte[] buffer = new byte[0];

    public void append(byte[] data) {
        buffer = HexUtils.concat(buffer, data);
    }

    public byte[] drain() {
        byte[] ret = buffer;
        buffer = new byte[0];
        return ret;
    }
}
