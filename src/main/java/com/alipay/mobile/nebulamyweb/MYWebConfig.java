package com.alipay.mobile.nebulamyweb;

/**
 * MYWeb defaults that config switches fall back to. The kernel runs in the app's process unless the
 * myweb_multiprocess_version switch turns render processes on.
 */
public final class MYWebConfig {
    public static boolean sMultiProcess = false;

    private MYWebConfig() {
    }
}
