// Stand-in for HMS ScanKit internals (Huawei's repository, not Maven Central), under the names the app calls.
package com.huawei.hms.scankit.util;

import android.util.Log;

/** The scanner's log. */
public class a_2 {
    public static void a(String tag, String msg) { Log.i(tag, msg); }
}
