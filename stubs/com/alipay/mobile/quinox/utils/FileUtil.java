// Stand-in for the quinox FileUtil: copy and delete files.
package com.alipay.mobile.quinox.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FileUtil {
    public static boolean copyFile(File from, File to) {
        try (InputStream in = new FileInputStream(from)) {
            StreamUtil.streamToFile(in, to);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean copySingleFile(File from, File to) { return copyFile(from, to); }

    public static File[] listFiles(File dir, java.io.FilenameFilter filter) { return dir.listFiles(filter); }

    public static boolean deleteSingleFileImmediately(String path) { return new File(path).delete(); }

    public static void deleteSingleFile(String path) { new File(path).deleteOnExit(); }

    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) return true;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteFile(child);
        }
        return file.delete();
    }
}
