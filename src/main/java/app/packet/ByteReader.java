/*
 * Decodes length-type-value segments from a byte array. parseSegment turns one segment at an
 * offset into a Packet, and parseAll walks the array until a segment can't be read. Instances wrap
 * an array, or a Packet's value, for little-endian reads; the static readInt reads big-endian.
 */
package app.packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import util.HexUtils;

public class ByteReader {

    public byte[] bytes;
    public ByteBuffer buffer;

    public ByteReader(byte[] bytes) {
        this.bytes = bytes;
        // Little-endian order: for example, bytes 34 12 read by readUnsignedShort give 0x1234.
        this.buffer = ByteBuffer.wrap(bytes)
                                .order(ByteOrder.LITTLE_ENDIAN);
    }

    public ByteReader(Packet packet) {
        this(packet.value);
    }

    /**
     * Casting to Buffer binds the call to Buffer.position(int), so it resolves on runtimes where
     * ByteBuffer has no override of its own.
     */
    public void seek(int positon) {
        ((Buffer) buffer).position(positon);
    }

    public int readUnsignedByte() {
        return buffer.get() & 0xFF;
    }

    public int readUnsignedShort() {
        return buffer.getShort() & 0xFFFF;
    }

    public boolean isBitSet(int n, int k) {
        // Bit k counts from 0 at the least significant bit; for example, n = 5 and k = 2 give 5 &
        // 4 = 4, so the result is true.
        return (n & (1 << k)) != 0;
    }

    public static Packet parseSegment(byte[] packets, int start) {
        byte[] bytes = packets;
        if (bytes.length - start < 2) {
            return null;
        }

        // The byte is signed, so a length byte of 0x80 or above reads as negative and, like zero,
        // ends parsing.
        int length = bytes[start];
        if (length <= 0) {
            return null;
        }

        int type = bytes[start + 1];

        int packetStartIndex = start + 2;

        // the length byte counts the type byte and the value bytes
        int packetEndIndex = packetStartIndex + length - 2;
        // For start 0 and length 3, the value runs from index 2 to end index 3. An end past the
        // array is clamped to the last index, so a truncated final segment still parses.
        if (packetStartIndex >= bytes.length) {
            return null;
        } else if (packetEndIndex >= bytes.length) {
            packetEndIndex = bytes.length - 1;
        }

        Packet packet = new Packet();
        packet.length = length;
        packet.type = type & 0xFF;
        packet.value = HexUtils.subBytes(packets, packetStartIndex, packetEndIndex);

        return packet;
    }

    /**
     * Four bytes from offset as a big-endian int; a frame's length byte is read this way from a
     * zero-padded four-byte array.
     */
    public static int readInt(byte[] bytes, int offset) {
        return ByteBuffer.wrap(bytes, offset, 4).getInt();
    }

    public static List<Packet> parseAll(byte[] packets) {
        List<Packet> list = new ArrayList<>();
        for (int i = 0; i < packets.length; ) {
            final Packet packet = parseSegment(packets, i);
            if (packet != null) {
                list.add(packet);
                // A segment takes its length byte plus length more bytes, so the next one starts
                // length + 1 bytes later. The first null stops the walk and keeps what was already
                // parsed.
                i = i + packet.length + 1;
            } else {
                break;
            }
        }
        return list;
    }
}
