/*
 * Stand-in for the MYWeb shell's 7z library unpacker. The kernel ships no 7z-packed library here, so an unpacked
 * library is found only where an earlier unpack left it (files/mywebview_7z/VERSION/NAME); deleteOldFiles drops the
 * unpacked libraries of other versions.
 */
package com.alipay.mywebview.sdk_shell.util;

import android.content.Context;

import com.alipay.mobile.nebula.util.H5FileUtil;
import com.alipay.mywebview.sdk.setup.SdkVersionConstants;

import java.io.File;

public final class MYWebSevenZipUtil {
    private MYWebSevenZipUtil() {
    }

    private static File rootDir(Context context) {
        return new File(context.getFilesDir(), "mywebview_7z");
    }

    public static File decompressSevenZLibrary(Context context, String libraryName, String version) {
        File library = new File(new File(rootDir(context), version), libraryName);
        return library.isFile() ? library : null;
    }

    public static void deleteOldFiles(Context context) {
        File[] versions = rootDir(context).listFiles();
        if (versions == null) {
            return;
        }
        for (File version : versions) {
            if (!version.getName().equals(SdkVersionConstants.PRODUCT_VERSION)) {
                H5FileUtil.delete(version);
            }
        }
    }
}
