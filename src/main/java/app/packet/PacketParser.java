/*
 * Parses a whole byte array into segments at construction. The input goes through
 * HexUtils.normalize, is kept in data and is handed to ByteReader.parseAll. toString prints the
 * prepared bytes, then one segment per line.
 */
package app.packet;

import java.util.LinkedList;
import java.util.List;

import util.HexUtils;

public class PacketParser {

    /**
     * Parsed segments
     */
    public List<Packet> packets = new LinkedList<>();

    /**
     * Prepared input bytes
     */
    public byte[] data;

    public PacketParser(byte[] bytes) {
        // For empty input, data stays null and packets stays empty.
        if (HexUtils.isEmpty(bytes)) {
            return;
        }

        data = HexUtils.normalize(bytes);
        packets.addAll(ByteReader.parseAll(data));
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append(String.format("preParse: %s\n", HexUtils.toHex(data)));
        builder.append("postParse:\n");
        for (int i = 0; i < packets.size(); i++) {
            builder.append(packets.get(i).toString());
            if (i != packets.size() - 1) {
                builder.append("\n");
            }
        }
        return builder.toString();
    }
}
