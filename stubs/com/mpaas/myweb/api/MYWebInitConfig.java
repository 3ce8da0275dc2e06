/*
 * Stand-in for the mPaaS MYWeb API's init config: what the host sets before MYWeb starts (no adapter and no device
 * models with features turned off, unless the host sets them).
 */
package com.mpaas.myweb.api;

public final class MYWebInitConfig {
    public static MYWebConfigAdapter sConfigAdapter;
    public static String[] sDisableFeatureModels = new String[0];

    private MYWebInitConfig() {
    }
}
