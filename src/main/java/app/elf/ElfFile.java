/*
 * Loads the whole file into memory and reads ELF header fields at fixed offsets, which differ
 * between 32-bit and 64-bit files. findSection walks the section header table, looks each name up
 * in the section-name string table, and returns the named section's file offset and size;
 * appendBuildId then reads a note stored at such an offset.
 */
package app.elf;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/** Reads an ELF file's section table (32 or 64 bit, either byte order) to find a section and its note. */
public class ElfFile {
    private final ByteBuffer data;
    private final boolean is64;

    /** A section: where its bytes are in the file. */
    public static final class Section {
        public final long offset;
        public final long size;

        Section(long offset, long size) {
            this.offset = offset;
            this.size = size;
        }
    }

    public ElfFile(File file) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            // The int cast limits the file to under 2 GB.
            byte[] bytes = new byte[(int) raf.length()];
            raf.readFully(bytes);
            data = ByteBuffer.wrap(bytes);
        }
        // 52 bytes is the size of a 32-bit ELF header. The magic 0x7f 'E' 'L' 'F' is read before
        // the order is set, while the buffer is still big-endian by default.
        if (data.limit() < 52 || data.getInt(0) != 0x7f454c46) {
            throw new IOException("not an ELF file");
        }
        // Byte 4 is the class (2 = 64-bit) and byte 5 the encoding (2 = big-endian); every later
        // read uses the order set here.
        is64 = data.get(4) == 2;
        data.order(data.get(5) == 2 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
    }

    private long word(int pos) {
        // Addresses and sizes take 8 bytes in 64-bit files and 4 in 32-bit ones; the mask keeps a
        // 32-bit value such as 0x80000000 positive.
        return is64 ? data.getLong(pos) : (data.getInt(pos) & 0xffffffffL);
    }

    /** The section of that name, or null. */
    public Section findSection(String name) {
        long shoff = word(is64 ? 0x28 : 0x20);
        int shentsize = data.getShort(is64 ? 0x3a : 0x2e) & 0xffff;
        int shnum = data.getShort(is64 ? 0x3c : 0x30) & 0xffff;
        int shstrndx = data.getShort(is64 ? 0x3e : 0x32) & 0xffff;
        // With no table, or a string-table index out of range, no section can be named.
        if (shoff == 0 || shstrndx >= shnum) return null;
        long strOffset = sectionOffset((int) (shoff + (long) shstrndx * shentsize));
        for (int i = 0; i < shnum; i++) {
            int header = (int) (shoff + (long) i * shentsize);
            // Each header begins with its name's offset into the string table.
            int nameOffset = data.getInt(header);
            if (name.equals(readString((int) (strOffset + nameOffset)))) {
                return new Section(sectionOffset(header), word(header + (is64 ? 0x20 : 0x14)));
            }
        }
        return null;
    }

    private long sectionOffset(int header) {
        return word(header + (is64 ? 0x18 : 0x10));
    }

    private String readString(int pos) {
        int end = pos;
        while (end < data.limit() && data.get(end) != 0) end++;
        // Reads up to the NUL byte or the end of the buffer, whichever comes first.
        byte[] b = new byte[end - pos];
        for (int i = 0; i < b.length; i++) b[i] = data.get(pos + i);
        return new String(b, StandardCharsets.US_ASCII);
    }

    /** Appends the note's descriptor (the build id) as lower-case hex. */
    public void appendBuildId(StringBuilder sb, Section note) throws IOException {
        if (note == null) throw new IOException("no build id section");
        int pos = (int) note.offset;
        int nameSize = data.getInt(pos);
        int descSize = data.getInt(pos + 4);
        // The note header is three 4-byte words (name size, descriptor size, type), and the name
        // is padded to a multiple of 4; e.g. a 4-byte name "GNU\0" puts the descriptor at offset +
        // 16.
        int desc = pos + 12 + ((nameSize + 3) & ~3);
        for (int i = 0; i < descSize; i++) sb.append(String.format("%02x", data.get(desc + i)));
    }
}
