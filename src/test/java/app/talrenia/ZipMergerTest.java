/*
 * Builds old and patch zips in a temporary folder and runs ZipMerger.patchZip. Its EntryPatcher
 * reads the protobuf records file from the patch and makes each new entry by its operation. In the
 * first test, NOCHANGE takes the old bytes, CHANGE applies a bsdiff and checks the MD5, ADD takes
 * the patch's file, and REMOVE leaves the entry out. The tests cover a full merge, an MD5 mismatch
 * and an entry name that leaves the target directory. Helpers build records with the protobuf
 * builders, write and read zips in entry order, and format an MD5 as hex.
 */
package app.talrenia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alipay.mpaas.bundle.record.EntryType;
import com.alipay.mpaas.bundle.record.OpType;
import com.alipay.mpaas.bundle.record.ZipEntryRecord;
import com.alipay.mpaas.bundle.record.ZipFileRecord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import app.patchhelper.DefaultPatchHelper;
import app.valratec.DynamicReleaseTest;
import app.ziphandler.ZipHandlerImpl;

/** The bundle diff apply: entry_records.pb says, entry by entry, how the new zip is made from the old one. */
@RunWith(RobolectricTestRunner.class)
public class ZipMergerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit creates a new instance for each test, so each test gets its own merger and temporary
     * folder.
     */
    private final ZipMerger merger = new ZipMerger(new EntryPatcher(new ZipHandlerImpl(), null, new DefaultPatchHelper()));

    @Test
    public void eachRecordMakesItsEntry() throws Exception {
        // The old zip holds a, b and d; d has a REMOVE record, so it is absent from the result.
        File old = zip("old.zip", map("a.txt", "same", "b.txt", "old b", "d.txt", "gone"));
        byte[] newB = "new b, longer".getBytes("UTF-8");
        File patch = zip("patch.zip", map(
                EntryPatcher.RECORDS_FILE, records(
                        rec("a.txt", OpType.NOCHANGE, null),
                        rec("b.txt", OpType.CHANGE, md5(newB)),
                        rec("c.txt", OpType.ADD, null),
                        rec("d.txt", OpType.REMOVE, null),
                        rec("moved.txt", OpType.NOCHANGE, null)),
                "b.txt", DynamicReleaseTest.bsdiff("old b".getBytes("UTF-8"), newB),
                "c.txt", "added",
                "assets/diff_file_map.ini", "moved.txt=a.txt"));
        File out = new File(tmp.getRoot(), "new.zip");

        assertTrue(merger.patchZip(null, null, old, out, patch, null, null));

        Map<String, byte[]> entries = read(out);
        // The output follows record order, with nothing written for the REMOVE record.
        assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt", "moved.txt"), new ArrayList<>(entries.keySet()));
        assertArrayEquals(newB, entries.get("b.txt"));
        assertEquals("added", new String(entries.get("c.txt"), "UTF-8"));
        assertEquals("same", new String(entries.get("moved.txt"), "UTF-8"));
    }

    @Test
    public void aChangeThatMissesItsMd5LeavesNoResult() throws Exception {
        File old = zip("old.zip", map("b.txt", "old b"));
        File patch = zip("patch.zip", map(
                EntryPatcher.RECORDS_FILE, records(rec("b.txt", OpType.CHANGE, md5("other".getBytes("UTF-8")))),
                "b.txt", DynamicReleaseTest.bsdiff("old b".getBytes("UTF-8"), "new b".getBytes("UTF-8"))));
        File out = new File(tmp.getRoot(), "new.zip");

        assertFalse(merger.patchZip(null, null, old, out, patch, null, null));
        // A failed check makes patchZip return false instead of throwing, and no output file is
        // left.
        assertFalse(out.exists());
    }

    @Test
    public void anEntryOutsideTheTargetDirIsRefused() throws Exception {
        File old = zip("old.zip", map("a.txt", "same"));
        File patch = zip("patch.zip", map(
                EntryPatcher.RECORDS_FILE, records(rec("../evil.txt", OpType.ADD, null)),
                "c.txt", "x"));
        try {
            merger.patchZip(null, null, old, new File(tmp.getRoot(), "new.zip"), patch, null, null);
            fail();
        } catch (IOException e) {
            // Refused with an IOException whose message names the target dir.
            assertTrue(e.getMessage().contains("outside of the target dir"));
        }
        // The refusal comes before any file named by the entry lands in the temporary folder.
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }

    private static ZipEntryRecord rec(String name, OpType op, String md5) {
        // Every record is a FILE entry; the MD5 is null for operations that carry no checksum
        // here.
        return new ZipEntryRecord.Builder().name(name).entryType(EntryType.FILE).opType(op).md5(md5).build();
    }

    private static byte[] records(ZipEntryRecord... recs) {
        return new ZipFileRecord.Builder().records(Arrays.asList(recs)).build().toByteArray();
    }

    /**
     * Takes alternating keys and values, so an odd count throws on the missing last value.
     * LinkedHashMap keeps the call order, which becomes the zip entry order.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private File zip(String name, Map<String, Object> entries) throws IOException {
        File f = new File(tmp.getRoot(), name);
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(f))) {
            for (Map.Entry<String, Object> e : entries.entrySet()) {
                zos.putNextEntry(new ZipEntry(e.getKey()));
                Object v = e.getValue();
                // byte[] values are written as they are, and strings as UTF-8.
                zos.write(v instanceof byte[] ? (byte[]) v : ((String) v).getBytes("UTF-8"));
                zos.closeEntry();
            }
        }
        return f;
    }

    private static Map<String, byte[]> read(File zip) throws IOException {
        Map<String, byte[]> out = new LinkedHashMap<>();
        try (ZipFile z = new ZipFile(zip)) {
            // Entries go into a LinkedHashMap so that the order ZipFile lists them in survives for
            // the order check.
            for (ZipEntry e : Collections.list(z.entries())) {
                try (InputStream in = z.getInputStream(e)) {
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        b.write(buf, 0, n);
                    }
                    out.put(e.getName(), b.toByteArray());
                }
            }
        }
        return out;
    }

    private static String md5(byte[] data) throws Exception {
        // Signum 1 reads the digest as positive, and %032x pads with zeros, so leading zero bytes
        // still give 32 hex digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }
}
