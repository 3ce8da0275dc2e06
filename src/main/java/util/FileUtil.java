package util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Deletes and copies files and directory trees. */
public final class FileUtil {
    private FileUtil() {
    }

    /** Deletes a file or a whole directory tree; true when nothing is left. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * Copies a file, or a directory tree, to dest; a filter (if any) picks the files of a tree; an existing
     * file is replaced only when overwrite is set.
     */
    public static void copy(File src, File dest, FileFilter filter, boolean overwrite) throws IOException {
        if (src.isDirectory()) {
            if (!dest.isDirectory() && !dest.mkdirs()) {
                throw new IOException("Failed to mkdirs: " + dest);
            }
            File[] children = filter == null ? src.listFiles() : src.listFiles(filter);
            if (children != null) {
                for (File child : children) {
                    copy(child, new File(dest, child.getName()), filter, overwrite);
                }
            }
            return;
        }
        if (dest.exists() && !overwrite) {
            return;
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Failed to mkdirs: " + parent);
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        }
    }
}
