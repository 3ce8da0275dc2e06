/*
 * Checks that two crash report sections write what they collect to an output stream.
 * HeaderInformation writes its own entries and the entries its callbacks add, one "key: value"
 * line each. SoLibBuildIdInformation lists files with their GNU build ID in hex, and FileContent
 * copies a file's bytes unchanged. elfWithBuildId and section build a minimal 64-bit ELF file that
 * holds just enough header, section table and note for a build ID to be found.
 */
package app.crashreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.content.FileContent;

/** Crash report sections write what they collect to the report's stream. */
@RunWith(RobolectricTestRunner.class)
public class CrashSectionsTest {
    @Test
    public void headerCarriesItsEntriesAndTheCallbacksOnes() throws Exception {
        HeaderInformation header = new HeaderInformation();
        header.addHeaderInfo("process", "main");
        header.addHeaderCallback(map -> map.put("lastCommittedUrl", "about:blank"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        header.compose(out);
        // The directly added entry comes before the callback's entry, and each line ends in a
        // newline.
        assertEquals("process: main\nlastCommittedUrl: about:blank\n", out.toString("UTF-8"));
    }

    @Test
    public void buildIdsOfTheAppsLibrariesAreListed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File libDir = new File(context.getDataDir(), "lib");
        // Points nativeLibraryDir at a lib directory under the data dir, so the section finds the
        // library written below.
        context.getApplicationInfo().nativeLibraryDir = libDir.getAbsolutePath();
        File lib = new File(libDir, "libdemo.so");
        lib.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(lib)) {
            out.write(elfWithBuildId(new byte[] {(byte) 0xab, 0x01, 0x23}));
        }
        // notes.txt lies outside the library directory, yet the assertion below expects it listed
        // as a file with no build ID.
        File other = new File(context.getDataDir(), "notes.txt");
        new FileOutputStream(other).close();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SoLibBuildIdInformation(context).compose(out);
        String text = out.toString("UTF-8");
        // The ID bytes 0xab, 0x01, 0x23 are printed as lowercase two-digit hex, which gives
        // "ab0123".
        assertTrue(text, text.contains(lib.getAbsolutePath() + ": ab0123\n"));
        assertTrue(text, text.contains(other.getAbsolutePath() + ": (no build id)\n"));

        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        new FileContent("lib", lib.getAbsolutePath()).compose(copy);
        // The copy has exactly the library's length, so FileContent wrote the whole file.
        assertEquals(lib.length(), copy.size());
    }

    /** A 64-bit little-endian ELF with a null section, .note.gnu.build-id and .shstrtab. */
    private static byte[] elfWithBuildId(byte[] id) {
        // Section name table: offset 0 is the empty name, ".note.gnu.build-id" (18 chars) starts
        // at 1, and ".shstrtab" starts at 1 + 18 + 1 = 20.
        byte[] names = "\0.note.gnu.build-id\0.shstrtab\0".getBytes();
        int noteOff = 64;
        // A note is the 12-byte header (name size, descriptor size, type) plus the 4-byte "GNU\0"
        // name plus the ID. For 3 ID bytes that is 19 bytes, so strOff is 83, and with the 30 name
        // bytes shOff is 113.
        int noteLen = 12 + 4 + id.length;
        int strOff = noteOff + noteLen;
        int shOff = strOff + names.length;
        ByteBuffer b = ByteBuffer.allocate(shOff + 3 * 64).order(ByteOrder.LITTLE_ENDIAN);
        // ELF magic, then class 2 (64-bit), data 1 (little-endian) and version 1.
        b.put(new byte[] {0x7f, 'E', 'L', 'F', 2, 1, 1});
        // Writes e_shoff at 0x28, then e_shentsize 64, e_shnum 3 and e_shstrndx 2 at 0x3a, 0x3c
        // and 0x3e.
        b.putLong(0x28, shOff);
        b.putShort(0x3a, (short) 64);
        b.putShort(0x3c, (short) 3);
        b.putShort(0x3e, (short) 2);
        b.position(noteOff);
        // Note header: name size 4, descriptor size, and type 3, which is the GNU build-ID note
        // type.
        b.putInt(4).putInt(id.length).putInt(3).put("GNU\0".getBytes()).put(id);
        b.position(strOff);
        b.put(names);
        // Section 0 stays all zero as the null section. Section 1 is the note, and section 2 is
        // the name table, whose name sits at offset 20.
        section(b, shOff + 64, 1, noteOff, noteLen);
        section(b, shOff + 128, 20, strOff, names.length);
        return b.array();
    }

    /**
     * Fills only sh_name (offset 0), sh_offset (0x18) and sh_size (0x20) of a 64-byte ELF64
     * section header; every other field stays zero.
     */
    private static void section(ByteBuffer b, int at, int name, long offset, long size) {
        b.putInt(at, name);
        b.putLong(at + 0x18, offset);
        b.putLong(at + 0x20, size);
    }
}
