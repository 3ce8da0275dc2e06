// Stand-in for HMS ScanKit internals (Huawei's repository, not Maven Central), under the names the app calls: a turns
// the decoder's results into the codes a scan returns.
package com.huawei.hms.scankit.p;

import com.google.zxing.Result;
import com.huawei.hms.ml.scan.HmsScan;

public final class Fb {
    private Fb() { }

    public static HmsScan[] a(Result[] results) {
        HmsScan[] scans = new HmsScan[results.length];
        for (int n = 0; n < results.length; n++) {
            scans[n] = new HmsScan(results[n].getText(), null);
        }
        return scans;
    }
}
