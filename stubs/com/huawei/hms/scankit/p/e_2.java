// Stand-in for HMS ScanKit internals (Huawei's repository, not Maven Central), under the names the app calls.
package com.huawei.hms.scankit.p;

/** The camera side of the scanner; d_2 receives each preview frame. */
public class e_2 {
    public interface d_2 {
        void a(byte[] frame);
    }
}
