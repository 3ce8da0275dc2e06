/*
 * Checks that HexUtils turns each pair of hex digits, upper or lower case, into one byte, and that
 * hexToText reads those bytes as text.
 */
package app.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HexUtilsTest {

    @Test
    public void hexPairsAreReadAsBase16InEitherCase() {
        // 0x80 and 0xFF exceed 127, so they come out as negative Java bytes, hence the casts.
        assertArrayEquals(new byte[]{0x1F, (byte) 0x80, (byte) 0xFF}, HexUtils.parseHexBytes("1F80ff"));
        assertEquals("Hi", HexUtils.hexToText("4869"));
        assertEquals("Jo", HexUtils.hexToText("4a6f"));
    }
}
