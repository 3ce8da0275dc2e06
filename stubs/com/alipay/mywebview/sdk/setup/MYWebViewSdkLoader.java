/*
 * Stand-in for the MYWeb SDK's loader: where the kernel is unzipped (files/mywebview_sdk), the flag file that marks
 * a complete unzip, the lock that guards unzipping, and the unzip of a kernel archive into a directory.
 */
package com.alipay.mywebview.sdk.setup;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MYWebViewSdkLoader {
    private final Context context;

    public MYWebViewSdkLoader(Context context) {
        this.context = context;
    }

    public static File getUnzipTargetDir(Context context) {
        return new File(context.getFilesDir(), "mywebview_sdk");
    }

    public static File getUnzipFlagFile(File rootDir) {
        return new File(rootDir, "unzip.done");
    }

    public static ProcessLock getUnzipProcessLock(File dir) {
        return new ProcessLock(new File(dir, "unzip.lock"));
    }

    /** Unzips every entry under targetDir; false when an entry would land outside it or a write fails. */
    public boolean unZipToTargetDir(ZipFile zipFile, String targetDir) {
        try {
            File root = new File(targetDir).getCanonicalFile();
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(root, entry.getName()).getCanonicalFile();
                if (!target.getPath().startsWith(root.getPath() + File.separator)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
