// Stand-in for the mPaaS common utils: close quietly.
package com.alipay.mobile.common.utils;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {
    public static void close(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
