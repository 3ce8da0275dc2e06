// Stand-in for HMS ScanKit internals (Huawei's repository, not Maven Central), under the names the app calls.
package com.huawei.hms.scankit.p;

/** The scanner's switches: a whether finder marks are known, b whether they are ignored. */
public class _a {
    public static boolean a = false;
    public static boolean b = false;
}
