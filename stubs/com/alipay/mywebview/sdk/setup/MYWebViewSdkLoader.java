/*
 * Stand-in for the MYWeb kernel's SDK loader: where the kernel files are unpacked (files/mywebview_sdk) and the
 * flag file that marks a finished unpack. No kernel is unpacked here.
 */
package com.alipay.mywebview.sdk.setup;

import android.content.Context;

import java.io.File;

public class MYWebViewSdkLoader {
    public static File getUnzipTargetDir(Context context) {
        return new File(context.getFilesDir(), "mywebview_sdk");
    }

    public static File getUnzipFlagFile(File rootDir) {
        return new File(rootDir, "unzip.done");
    }
}
