// Stand-in for the mPaaS common utils: copy one file.
package com.alipay.mobile.common.utils;

import com.alipay.mobile.quinox.utils.FileUtil;

import java.io.File;
import java.io.IOException;

public class FileUtils {
    public static void copy(File from, File to) throws IOException {
        if (!FileUtil.copyFile(from, to)) throw new IOException("Failed to copy " + from + " to " + to);
    }
}
