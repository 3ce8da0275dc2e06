// Stand-in for HMS ScanKit internals (Huawei's repository, not Maven Central), under the names the app calls: the
// scan reporter: a(mode) names the kind of scan, a(multi, pixels) opens a session (a_2) that takes error codes, and
// a(scans, session) closes it with the codes found; each closed session is logged.
package com.huawei.hms.scankit.p;

import android.util.Log;

import com.huawei.hms.ml.scan.HmsScan;

public class ib_2 {
    private String mode;

    public void a(String mode) {
        this.mode = mode;
    }

    public a_2 a(boolean multi, int pixels) {
        return new a_2(multi, pixels);
    }

    public void a(HmsScan[] scans, a_2 session) {
        Log.i("ScanKit", mode + " scan: " + (scans == null ? 0 : scans.length) + " codes, " + session.pixels
                + " pixels, multi=" + session.multi + ", error=" + session.errorCode);
    }

    public static class a_2 {
        final boolean multi;
        final int pixels;
        int errorCode;

        a_2(boolean multi, int pixels) {
            this.multi = multi;
            this.pixels = pixels;
        }

        public void a(int errorCode) {
            this.errorCode = errorCode;
        }
    }
}
