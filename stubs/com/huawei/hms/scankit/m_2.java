// Stand-in for HMS ScanKit internals (Huawei's repository, not Maven Central), under the names the app calls.
package com.huawei.hms.scankit;

import android.os.Handler;

/** Holds the handler the decode thread works on; a() gives it. */
public class m_2 {
    private final Handler handler;

    public m_2(Handler handler) { this.handler = handler; }

    public Handler a() { return handler; }
}
