// Stand-in for the mPaaS transport core's misc checks (obfuscated name d0_2): gray-release check of a device against
// a switch value, process and foreground checks, debug flag, URL host, root cause of an error.
package com.alipay.mobile.common.transport.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.util.List;

public final class d0_2 {
    private d0_2() {}

    /**
     * Gray check. "T"/"true" pass every device, "F"/"false" none. Otherwise the value is one to three numbers
     * "n1[,n2[,n3]]" in 0..64: the device passes when each of its buckets (0..63, from the device id) is below
     * the number in the same place, so "64" passes all and "0" none.
     */
    public static boolean D(String deviceId, String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        String v = value.trim();
        if ("T".equalsIgnoreCase(v) || "true".equalsIgnoreCase(v)) {
            return true;
        }
        if ("F".equalsIgnoreCase(v) || "false".equalsIgnoreCase(v)) {
            return false;
        }
        String id = deviceId == null ? "" : deviceId;
        String[] parts = v.split(",");
        for (int k = 0; k < parts.length && k < 3; k++) {
            int limit;
            try {
                limit = Integer.parseInt(parts[k].trim());
            } catch (NumberFormatException e) {
                return false;
            }
            if (bucket(id, k) >= limit) {
                return false;
            }
        }
        return true;
    }

    static int bucket(String id, int k) {
        int h = (id + "#" + k).hashCode();
        return (h ^ (h >>> 16)) & 63;
    }

    /** The platform has the network APIs the callers need (Android 5.0+). */
    public static boolean P(Context context) {
        return Build.VERSION.SDK_INT >= 21;
    }

    /** The app is debuggable. */
    public static boolean L(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** This is the app's main process. */
    public static boolean U(Context context) {
        String name = processName(context);
        return name == null || name.equals(context.getPackageName());
    }

    /** This is the app's push process. */
    public static boolean f0(Context context) {
        String name = processName(context);
        return name != null && name.endsWith(":push");
    }

    /** The app's process is in the foreground. */
    public static boolean J(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list == null) {
            return false;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : list) {
            if (info.pid == pid) {
                return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /** An API name is given. */
    public static boolean H(String api) {
        return !TextUtils.isEmpty(api);
    }

    /** The gateway is a private one (set, and not on alipay.com). */
    public static boolean Y(String gatewayUrl) {
        return !TextUtils.isEmpty(gatewayUrl) && !gatewayUrl.contains("alipay.com");
    }

    /** The host of a URL, or the text itself when it has none. */
    public static String y(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String host = Uri.parse(url).getHost();
        return host == null ? url : host;
    }

    /** The innermost cause of an error. */
    public static Throwable t(Throwable e) {
        Throwable root = e;
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        return root;
    }

    static String processName(Context context) {
        if (context == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= 28) {
            return android.app.Application.getProcessName();
        }
        return null;
    }
}
