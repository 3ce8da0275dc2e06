/*
 * Holds one decoded segment (its length byte, unsigned type and value bytes) and formats it for
 * logging.
 */
package app.packet;

import util.HexUtils;

public class Packet {

    public int length;

    public int type;

    public byte[] value;

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append(String.format("@Len = %02X, @Type = 0x%02X", length, type));

        String format;
        // Types 8 and 9 print each value byte as a character, and other types print two-digit hex.
        // For example, length 3, type 9 and value 41 42 give "@Len = 03, @Type = 0x09 -> AB".
        if (type == 8 || type == 9) {
            format = "%c";
        } else {
            format = "%02X ";
        }
        builder.append(" -> ");

        StringBuilder valueBuilder = new StringBuilder();
        try {
            byte[] bytes = value;
            for (int i = 0, len = bytes.length; i < len; i++) {
                valueBuilder.append(String.format(format, 0xFF & bytes[i]));
            }
            builder.append(valueBuilder.toString());

        } catch (Exception e) {
            // If formatting throws, the partial text is dropped and the whole value is printed
            // through HexUtils.toHex.
            builder.append(HexUtils.toHex(value));
        }
        return builder.toString();
    }
}
