/*
 * Stand-in for the MYWeb SDK's class-loader patcher: whether this process runs 64-bit, and a kernel library taken
 * from a local path instead of the installed one.
 */
package com.alipay.mywebview.sdk.setup;

import android.os.Process;

public final class ClassLoaderPatcher {
    private static String sLocalSoPath;

    private ClassLoaderPatcher() {
    }

    public static boolean is64Bit() {
        return Process.is64Bit();
    }

    public static void useLocalSo(String path) {
        sLocalSoPath = path;
    }

    public static String getLocalSo() {
        return sLocalSoPath;
    }
}
