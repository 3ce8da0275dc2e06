/*
 * Stand-in for the Quinox bundle loader's zip helper: extracts the named native libraries of a bundle (an entry
 * ending in /NAME, or NAME at the root) into a directory.
 */
package com.alipay.mobile.quinox.bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ApkZipFile {
    public static void extractSosFromZipFile(ZipFile zipFile, String[] names, String targetDir, boolean overwrite)
            throws IOException {
        for (String name : names) {
            File target = new File(targetDir, name);
            if (target.exists() && !overwrite) {
                continue;
            }
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (!entry.isDirectory() && (entry.getName().equals(name) || entry.getName().endsWith("/" + name))) {
                    try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                    break;
                }
            }
        }
    }
}
