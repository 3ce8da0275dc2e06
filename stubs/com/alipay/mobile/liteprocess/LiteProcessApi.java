/*
 * Stand-in for mPaaS's lite-process API: the id of this lite process. This host runs no lite processes, so the
 * main process has id 0.
 */
package com.alipay.mobile.liteprocess;

public final class LiteProcessApi {
    private LiteProcessApi() {
    }

    public static int getLpid() {
        return 0;
    }
}
