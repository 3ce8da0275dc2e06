/*
 * Stand-in for the MYWeb SDK's loader: where the kernel is unzipped (files/mywebview_sdk), the flag file that marks
 * a complete unzip, the lock that guards unzipping, the unzip of a kernel archive into a directory, and load: a
 * kernel archive is unzipped there (once, or again when FORCE_UNZIP_SO asks), then the load is reported done. The
 * kernel itself is not here: the stand-in WebView is the system one.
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
    private boolean unzipDir;

    public interface LoadCallback {
        void onLoadDone();

        void onException(MYWebViewInitException e);

        void onUnzipDone(File installDir, File unzipDir);
    }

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

    /** True when the last load unzipped the kernel archive. */
    public boolean isUnzipDir() {
        return unzipDir;
    }

    public void load(File libFile, MYWebViewSetupSettings settings, LoadCallback callback) {
        if (libFile.isFile()) {
            ZipFile zipFile;
            try {
                zipFile = new ZipFile(libFile);
            } catch (IOException notAnArchive) {
                zipFile = null;
            }
            if (zipFile != null) {
                File targetDir = getUnzipTargetDir(context);
                File flag = getUnzipFlagFile(targetDir);
                try {
                    if (settings.FORCE_UNZIP_SO || !flag.exists()) {
                        flag.delete();
                        targetDir.mkdirs();
                        if (!unZipToTargetDir(zipFile, targetDir.getPath()) || !flag.createNewFile()) {
                            callback.onException(new MYWebViewInitException(1, "unzip failed: " + libFile, null));
                            return;
                        }
                        unzipDir = true;
                        callback.onUnzipDone(libFile, targetDir);
                    }
                } catch (IOException e) {
                    callback.onException(new MYWebViewInitException(1, e.getMessage(), e));
                    return;
                } finally {
                    try {
                        zipFile.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        }
        callback.onLoadDone();
    }
}
