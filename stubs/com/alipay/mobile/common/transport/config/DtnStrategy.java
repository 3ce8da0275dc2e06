// Stand-in for the mPaaS transport core's DTN strategy reader (DtnStrategy, obfuscated and readable members): reads
// and sets the DTN settings the app keeps (app.transport.config.DtnSettings). The readable rules read the fields that
// DtnConfigListener fills from each config section, whatever the field is called: "dtn_switch" -> dtnEnabled;
// blacklist host/path_prefix/path_suffix -> allowedHosts/blockedHosts/preferredHosts; quic quic_support/biz/biz
// prefix/blackbizs -> hostSwitchMap/bizSwitchMap/downgradeMap/trustedIpList; download host/biz/biz prefix ->
// dtnSwitchMap/ssidFilterMap/gmCaSwitchMap; log host/biz/biz prefix/blackbizs -> prefetchSwitchMap/uploadSwitchMap/
// reportSwitchMap/gmHostList; third hosts/black_host/appid/protocol -> thirdHosts/enabledBizList/timeoutSwitchMap/
// defaultProtocolName; shadow times_per_hour -> timesPerHour; ccdn -> cdnConvergeSwitchMap; downgrade switch/
// max_err_count -> enableHostFix/maxErrCount.
package com.alipay.mobile.common.transport.config;

import app.transport.config.DefaultDtnSettings;
import app.transport.config.DtnSettings;

import java.net.URL;
import java.util.Map;

import policy.TransportPolicy;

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

    /** DTN is switched on (dtn_switch). */
    public static boolean isEnabled(DtnSettings settings) { return settings.dtnEnabled; }

    /** The global DTN switch, checked before any per-request rule. */
    public static boolean isDtnAllowed(DtnSettings settings) { return settings.dtnEnabled; }

    /** Failures are counted when the downgrade switch is on. */
    public static boolean isCountingEnabled(DtnSettings settings) { return settings.enableHostFix; }

    /** Failures (downgrade max_err_count) after which DTN is blocked; 0 never blocks. */
    public static int getFailedLimit(DtnSettings settings) { return settings.maxErrCount; }

    /** Shadow requests allowed per hour. */
    public static int getShadowCount(DtnSettings settings) { return settings.timesPerHour; }

    /** The host takes DTN (quic_support). */
    public static boolean isHostAllowed(DtnSettings settings, String host) { return on(settings.hostSwitchMap, host); }

    /** The URL's host, path prefix or path suffix is on the DTN blacklist. */
    public static boolean isInBlacklist(DtnSettings settings, URL url) {
        if (settings.allowedHosts.contains(url.getHost())) {
            return true;
        }
        String path = url.getPath();
        for (String prefix : settings.blockedHosts) {
            if (path.startsWith(prefix)) {
                return true;
            }
        }
        for (String suffix : settings.preferredHosts) {
            if (path.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /** A cacheable request of this host and biz id takes DTN. */
    public static boolean isBizIdEnabled(DtnSettings settings, URL url, String bizId) {
        return isHostAllowed(settings, url.getHost()) && !settings.trustedIpList.contains(bizId)
                && bizOn(settings.bizSwitchMap, settings.downgradeMap, bizId);
    }

    /** A download of this host, or of this biz id, takes DTN. */
    public static boolean isDownloadEnabled(DtnSettings settings, URL url, String bizId) {
        return on(settings.dtnSwitchMap, url.getHost()) || bizOn(settings.ssidFilterMap, settings.gmCaSwitchMap, bizId);
    }

    /** A biz request of this host and bizCode takes DTN. */
    public static boolean isBizCodeEnabled(DtnSettings settings, String host, String code) {
        return on(settings.prefetchSwitchMap, host) && !settings.gmHostList.contains(code)
                && bizOn(settings.uploadSwitchMap, settings.reportSwitchMap, code);
    }

    /** A ccdn request of this app id takes DTN. */
    public static boolean isAppIdEnabled(DtnSettings settings, String appId) { return on(settings.cdnConvergeSwitchMap, appId); }

    /** A third-party app's request to this host takes DTN: the host is a third host, not a black one, and the app is on. */
    public static boolean checkDtnApp(DtnSettings settings, String appId, String host, String appViewTrigger,
                                      TransportPolicy policy) {
        return settings.thirdHosts.contains(host) && !settings.enabledBizList.contains(host)
                && on(settings.timeoutSwitchMap, appId);
    }

    /** The protocol a third-party app's request to this host takes over DTN, or null when it takes none. */
    public static String getDtnAppConfig(DtnSettings settings, String appId, String host, String appViewTrigger) {
        return checkDtnApp(settings, appId, host, appViewTrigger, null) ? settings.defaultProtocolName : null;
    }

    private static boolean on(Map<String, Boolean> map, String key) {
        return key != null && (Boolean.TRUE.equals(map.get(key)) || Boolean.TRUE.equals(map.get("*")));
    }

    /** The biz matches exactly, by one of the prefixes (names that ended in "*"), or by "*". */
    private static boolean bizOn(Map<String, Boolean> exact, Map<String, Boolean> prefixes, String biz) {
        if (biz == null) {
            return false;
        }
        if (exact.containsKey(biz)) {
            return exact.get(biz);
        }
        for (Map.Entry<String, Boolean> e : prefixes.entrySet()) {
            if (biz.startsWith(e.getKey())) {
                return e.getValue();
            }
        }
        return Boolean.TRUE.equals(exact.get("*"));
    }
}
