// Stand-in for the mPaaS transport core's DTN strategy reader (DtnStrategy, obfuscated members): reads and sets the
// DTN settings the app keeps (app.transport.config.DtnSettings).
package com.alipay.mobile.common.transport.config;

import app.transport.config.DefaultDtnSettings;
import app.transport.config.DtnSettings;

public final class DtnStrategy {
    private DtnStrategy() {}

    /** GM (national crypto) certificates are on for DTN. */
    public static boolean S(DtnSettings settings) { return settings.gmCaEnabled; }

    /** The DTN hosts that use GM certificates, comma-separated. */
    public static String q(DtnSettings settings) { return settings.gmHosts; }

    public static void k(boolean enable) { DefaultDtnSettings.getInstance().gmCaEnabled = enable; }

    public static void M0(String hosts) { DefaultDtnSettings.getInstance().gmHosts = hosts == null ? "" : hosts; }

    /** DTN is on. */
    public static boolean W(DtnSettings settings) { return settings.dtnEnabled; }

    /** DTN connects ahead when it starts. */
    public static boolean y0(DtnSettings settings) { return settings.preconnectWhenInit; }
}
