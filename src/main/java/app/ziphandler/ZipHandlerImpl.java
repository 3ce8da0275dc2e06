/*
 * Implements the bundle zip interface over java.util.zip. It checks a file's signature, extracts
 * entries only inside the target directory, and packs the entries a ZipFileRecord lists, in their
 * order and at the record's level. Extraction and packing both stream bytes through the copy
 * helper.
 */
package app.ziphandler;

import com.alipay.mpaas.bundle.record.EntryType;
import com.alipay.mpaas.bundle.record.ZipEntryRecord;
import com.alipay.mpaas.bundle.record.ZipFileRecord;
import com.alipay.mpaas.bundle.zip.IZipHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** Zip handling for the diff apply, over java.util.zip. */
public class ZipHandlerImpl implements IZipHandler {
    @Override
    public boolean isZipFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] magic = new byte[4];
            // A file passes only if its first four bytes are the local file header signature P, K,
            // 3, 4. Shorter files give false, and so does an empty archive, which starts with a
            // different record.
            return in.read(magic) == 4 && magic[0] == 'P' && magic[1] == 'K' && magic[2] == 3 && magic[3] == 4;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void unzip(File zip, File dir) throws IOException {
        // The trailing separator stops a sibling such as /data/app2 from passing the prefix test
        // for /data/app.
        String base = dir.getCanonicalPath() + File.separator;
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dir, entry.getName());
                // For dir /data/app, the entry "../x/a" resolves to /data/x/a and throws. Files
                // written for earlier entries stay in place.
                if (!out.getCanonicalPath().startsWith(base)) {
                    throw new IOException("Entry is outside of the target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parents are created here too, because a file entry may come before its directory
                // entry or have none.
                out.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    copy(in, os);
                }
            }
        }
    }

    @Override
    public void zip(File dir, ZipFileRecord record, File out) throws IOException {
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(out))) {
            if (record.level != null) {
                zos.setLevel(record.level);
            }
            for (ZipEntryRecord entry : record.records) {
                File file = new File(dir, entry.name);
                if (entry.entryType == EntryType.DIRECTORY) {
                    // A directory entry's name must end in '/' to be read back as a directory.
                    zos.putNextEntry(new ZipEntry(entry.name.endsWith("/") ? entry.name : entry.name + "/"));
                    zos.closeEntry();
                } else if (file.isFile()) {
                    zos.putNextEntry(new ZipEntry(entry.name));
                    try (InputStream in = new FileInputStream(file)) {
                        copy(in, zos);
                    }
                    zos.closeEntry();
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
