/*
 * Stand-in for Ariver's ProcessUtils: the main process is the one named after the package.
 */
package com.alibaba.ariver.kernel.common.utils;

import android.app.Application;

import com.mpaas.mriver.resource.api.util.MRAppUtil;

public class ProcessUtils {
    public static boolean isMainProcess() {
        String packageName = MRAppUtil.getAppContext().getPackageName();
        return packageName.equals(Application.getProcessName());
    }
}
