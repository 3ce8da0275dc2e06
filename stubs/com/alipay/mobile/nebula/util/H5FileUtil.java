/*
 * Stand-in for Nebula's file helpers: existence, recursive delete, and mkdirs.
 */
package com.alipay.mobile.nebula.util;

import java.io.File;

public final class H5FileUtil {
    private H5FileUtil() {
    }

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /** Makes the directory at path; with deleteFileFirst, a plain file standing there is removed first. */
    public static boolean mkdirs(String path, boolean deleteFileFirst) {
        File dir = new File(path);
        if (deleteFileFirst && dir.isFile()) {
            dir.delete();
        }
        return dir.isDirectory() || dir.mkdirs();
    }
}
