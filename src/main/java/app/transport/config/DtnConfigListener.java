/*
 * Parses a JSON configuration string received through the ConfigChangedListener callback into the
 * DtnSettings object held in config, then hands control to the subclass. configChangedEvent reads
 * the document one section at a time (blacklist, quic, http2, h5, download, log, third, shadow,
 * ccdn, downgrade, then top-level keys) into fresh local lists, maps and flags, and only after all
 * of that writes them into config, one field at a time. Most switch strings become booleans by
 * passing the device id from DeviceInfoUtil.getDeviceId2 and the string to g1_2.f. Subclasses
 * supply getKey and onConfigUpdated and must set config before a non-empty value arrives; pending
 * starts true and is cleared once such a value has been processed. preconnect does not touch the
 * parsed settings and hands two fixed hosts to p_2.a.
 */
package app.transport.config;

import android.text.TextUtils;

import app.device.DeviceInfoUtil;

import com.alipay.mobile.common.transport.config.ConfigChangedListener;
import com.alipay.mobile.common.transport.http.p_2;
import com.alipay.mobile.common.transport.utils.b0_2;
import com.alipay.mobile.common.transport.utils.g1_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Abstract so that a subclass decides which key it listens to and what follows an update; this
 * base class does only the parsing and the field writes.
 */
public abstract class DtnConfigListener implements ConfigChangedListener {

    private static final String TAG = "DtnConfigChangedListener";
    /**
     * Starts true and is set false at the end of configChangedEvent for any non-empty value, on
     * the success path and the failure path alike. An empty or null value leaves it unchanged.
     * Nothing in this class reads it.
     */
    public boolean pending = true;
    /**
     * Target of every write in configChangedEvent. It is never assigned in this class, so a
     * subclass or caller must set it. The object is updated in place rather than replaced, so any
     * code holding the same reference reads the new field values after an update.
     */
    public DtnSettings config;

    public DtnConfigListener() {
    }

    /**
     * Supplied by the subclass. Nothing in this class calls it, and configChangedEvent uses its
     * own key argument only in the messages passed to b0_2.
     */
    @Override
    public abstract String getKey();

    /**
     * Builds one p_2.b_2 per host, each built with the flag true, and passes the whole array
     * together with the async flag to p_2.a in a single call. It reads neither config nor pending,
     * so its behaviour does not depend on whether any configuration has been parsed.
     */
    public void preconnect(boolean async) {
        // The host list is fixed here and does not come from the parsed configuration.
        String[] hosts = new String[]{"gw.alipayobjects.com", "mdn.alipayobjects.com"};
        int count = hosts.length;
        // Sized to the host count, so the loop below fills every slot before the array is handed
        // over.
        p_2.b_2[] targets = new p_2.b_2[count];

        for (int i = 0; i < count; ++i) {
            targets[i] = new p_2.b_2(true, hosts[i]);
        }

        b0_2.h(TAG, "start async dtn2 preconnect when transport init");
        p_2.a(targets, async);
    }

    /**
     * Entry point for a configuration change. A null or empty value is passed to b0_2.l together
     * with the key and otherwise ignored: config is not touched, onConfigUpdated is not called and
     * pending keeps its value. For a non-empty value every parse result is first collected in
     * locals, so a failure anywhere before the field writes leaves config exactly as it was. Any
     * Throwable is caught and passed to b0_2.f with the key and value, pending is cleared, and the
     * method returns without calling onConfigUpdated.
     */
    @Override
    public void configChangedEvent(final String key, String value) {
        if (TextUtils.isEmpty(value)) {
            b0_2.l(TAG, "Key:" + key + ", value is empty");
        } else {
            try {
                // The org.json constructor throws for text that is not a JSON object. That
                // exception reaches the catch below before any field of config has changed.
                JSONObject root = new JSONObject(value);
                // A missing dtn_switch falls back to "0". Both the raw string and its evaluated
                // flag are kept; they are written to defaultSwitchValue and dtnEnabled
                // respectively.
                String dtnSwitch = root.optString("dtn_switch", "0");
                // Every boolean switch below follows the same pattern: the device id and the
                // switch string go to g1_2.f. The device id is fetched again for each call instead
                // of being cached in a local.
                boolean isContain = g1_2.f(DeviceInfoUtil.getDeviceId2(), dtnSwitch);
                // A missing blacklist, or a blacklist that is not an object, leaves the three
                // lists empty. Empty lists, never null, are still written to config, so readers do
                // not need null checks for these fields.
                JSONObject blacklist = root.optJSONObject("blacklist");
                List<String> blackHosts = new ArrayList<>();
                List<String> blackPathPrefixes = new ArrayList<>();
                List<String> blackPathSuffixes = new ArrayList<>();
                if (blacklist != null) {
                    // This loop and every array loop below skips empty entries, keeps duplicates
                    // and preserves the array order. The host, path_prefix and path_suffix lists
                    // end up in allowedHosts, blockedHosts and preferredHosts, in that order.
                    JSONArray array = blacklist.optJSONArray("host");
                    if (array != null) {
                        int i = 0;

                        while (i < array.length()) {
                            String item = array.optString(i);
                            if (!TextUtils.isEmpty(item)) {
                                blackHosts.add(item);
                            }

                            ++i;
                        }
                    }

                    array = blacklist.optJSONArray("path_prefix");
                    if (array != null) {
                        int i = 0;

                        while (i < array.length()) {
                            String item = array.optString(i);
                            if (!TextUtils.isEmpty(item)) {
                                blackPathPrefixes.add(item);
                            }

                            ++i;
                        }
                    }

                    array = blacklist.optJSONArray("path_suffix");
                    if (array != null) {
                        int i = 0;

                        while (i < array.length()) {
                            String item = array.optString(i);
                            if (!TextUtils.isEmpty(item)) {
                                blackPathSuffixes.add(item);
                            }

                            ++i;
                        }
                    }
                }

                // Feeds the most fields of any section. quic_support goes to hostSwitchMap,
                // quic_only to quicHosts, tran_url to cdnHostReplaceMap, path_prefix to
                // pathPrefixSwitchMap, path_suffix to hostFilterMap, blackbizs to trustedIpList,
                // and the two biz maps to bizSwitchMap and downgradeMap. Every collection starts
                // empty and stays empty when its sub-object is absent.
                JSONObject quic = root.optJSONObject("quic");
                Map<String, Boolean> quicSwitchMap = new HashMap<>();
                List<String> quicOnly = new ArrayList<>();
                Map<String, String> quicHostsMap = new HashMap<>();
                Map<String, Boolean> pathPrefixSwitchMap = new HashMap<>();
                Map<String, Boolean> hostFilterMap = new HashMap<>();
                Map<String, Boolean> quicBizMap = new HashMap<>();
                Map<String, Boolean> converge = new HashMap<>();
                List<String> blackBizList = new ArrayList<>();

                // Declared without values because each branch of the quic check below assigns all
                // seven. Java's definite-assignment rule makes this necessary, so a new flag added
                // here needs a value in both branches.
                boolean isH2Support;
                boolean isSendTcpShadow;
                boolean canQuic0rtt;
                boolean canD2c;
                boolean isClose;
                boolean isUdpGro;
                int maxCacheSize;
                if (quic != null) {
                    String quicSwitch = quic.optString("quic_switch", "0");
                    // quic_switch ends up in useHttp2 and ccdn_ppush_close in useHttps; both fall
                    // back to "0" when missing inside quic.
                    isH2Support = g1_2.f(DeviceInfoUtil.getDeviceId2(), quicSwitch);
                    String ppushClose = quic.optString("ccdn_ppush_close", "0");
                    isSendTcpShadow = g1_2.f(DeviceInfoUtil.getDeviceId2(), ppushClose);
                    JSONObject quicSupport = quic.optJSONObject("quic_support");
                    if (quicSupport != null) {
                        // Keys are read in JSONObject iteration order but stored in a HashMap, so
                        // the order is not kept. Each non-empty name with a non-empty value gets
                        // one boolean, produced by g1_2.f from the device id and that value.
                        Iterator<String> keys = quicSupport.keys();

                        while (keys.hasNext()) {
                            String name = keys.next();
                            if (!TextUtils.isEmpty(name)) {
                                // optString returns "" for a missing value and the string form for
                                // numbers or booleans. An entry written as 1 is therefore
                                // evaluated as "1", while an empty string is dropped and never
                                // reaches g1_2.f.
                                String conf = quicSupport.optString(name);
                                if (!TextUtils.isEmpty(conf)) {
                                    quicSwitchMap.put(name, g1_2.f(DeviceInfoUtil.getDeviceId2(), conf));
                                }
                            }
                        }
                    }

                    JSONArray quicOnlyArray = quic.optJSONArray("quic_only");
                    if (quicOnlyArray != null) {
                        int i = 0;

                        while (i < quicOnlyArray.length()) {
                            String item = quicOnlyArray.optString(i);
                            if (!TextUtils.isEmpty(item)) {
                                quicOnly.add(item);
                            }

                            ++i;
                        }
                    }

                    // Unlike the other maps, tran_url values are kept as raw strings and are not
                    // evaluated through g1_2.f.
                    JSONObject tranUrl = quic.optJSONObject("tran_url");
                    if (tranUrl != null) {
                        Iterator<String> keys = tranUrl.keys();

                        while (keys.hasNext()) {
                            String name = keys.next();
                            if (!TextUtils.isEmpty(name)) {
                                String conf = tranUrl.optString(name);
                                if (!TextUtils.isEmpty(conf)) {
                                    quicHostsMap.put(name, conf);
                                }
                            }
                        }
                    }

                    // These four keys share the same fallback string when missing inside quic.
                    // Their results go to enableConnectionReuse, enableSessionResume,
                    // enableDnsCache and enableRetry, in the order quic_0_rtt_enable,
                    // d_quic_udp_gro, channel_select, dtn_sos.
                    String zeroRtt = quic.optString("quic_0_rtt_enable", "64,64,64");
                    canQuic0rtt = g1_2.f(DeviceInfoUtil.getDeviceId2(), zeroRtt);
                    String udpGro = quic.optString("d_quic_udp_gro", "64,64,64");
                    canD2c = g1_2.f(DeviceInfoUtil.getDeviceId2(), udpGro);
                    String channelSelect = quic.optString("channel_select", "64,64,64");
                    isClose = g1_2.f(DeviceInfoUtil.getDeviceId2(), channelSelect);
                    String dtnSos = quic.optString("dtn_sos", "64,64,64");
                    isUdpGro = g1_2.f(DeviceInfoUtil.getDeviceId2(), dtnSos);
                    // mode becomes maxCacheSize. optInt gives -1 when the key is missing or not
                    // numeric, which is the same value used when quic itself is absent. A numeric
                    // string such as "5" is coerced to 5.
                    maxCacheSize = quic.optInt("mode", -1);
                    JSONObject pathPrefix = quic.optJSONObject("path_prefix");
                    if (pathPrefix != null) {
                        Iterator<String> keys = pathPrefix.keys();

                        while (keys.hasNext()) {
                            String name = keys.next();
                            if (!TextUtils.isEmpty(name)) {
                                String conf = pathPrefix.optString(name);
                                if (!TextUtils.isEmpty(conf)) {
                                    pathPrefixSwitchMap.put(name, g1_2.f(DeviceInfoUtil.getDeviceId2(), conf));
                                }
                            }
                        }
                    }

                    JSONObject pathSuffix = quic.optJSONObject("path_suffix");
                    if (pathSuffix != null) {
                        Iterator<String> keys = pathSuffix.keys();

                        while (keys.hasNext()) {
                            String name = keys.next();
                            if (!TextUtils.isEmpty(name)) {
                                String conf = pathSuffix.optString(name);
                                if (!TextUtils.isEmpty(conf)) {
                                    hostFilterMap.put(name, g1_2.f(DeviceInfoUtil.getDeviceId2(), conf));
                                }
                            }
                        }
                    }

                    // Keys are split two ways by the rule inside the loop. With
                    // {"a*":"1","a":"1","*":"0"}, converge gets the key a, and quicBizMap gets a
                    // and *. A bare "*" always stays in quicBizMap under its own name.
                    JSONObject biz = quic.optJSONObject("biz");
                    if (biz != null) {
                        Iterator<String> keys = biz.keys();

                        while (keys.hasNext()) {
                            String name = keys.next();
                            if (!TextUtils.isEmpty(name)) {
                                String conf = biz.optString(name);
                                if (!TextUtils.isEmpty(conf)) {
                                    // a key ending in '*' (other than "*" itself) is a prefix rule
                                    if (!TextUtils.equals(name, "*") && name.endsWith("*")) {
                                        // substring removes exactly one trailing '*', so a key
                                        // written as "ab**" is stored as "ab*". Because the bare
                                        // "*" is excluded above, the stored prefix here is never
                                        // empty.
                                        converge.put(name.substring(0, name.length() - 1), g1_2.f(DeviceInfoUtil.getDeviceId2(), conf));
                                    } else {
                                        quicBizMap.put(name, g1_2.f(DeviceInfoUtil.getDeviceId2(), conf));
                                    }
                                }
                            }
                        }
                    }

                    // blackbizs becomes trustedIpList. It is a plain list of names, with no g1_2.f
                    // evaluation.
                    JSONArray blackBizs = quic.optJSONArray("blackbizs");
                    if (blackBizs != null) {
                        int i = 0;

                        while (i < blackBizs.length()) {
                            String item = blackBizs.optString(i);
                            if (!TextUtils.isEmpty(item)) {
                                blackBizList.add(item);
                            }

                            ++i;
                        }
                    }
                } else {
                    // Without a quic object these values are set directly here instead of going
                    // through g1_2.f: maxCacheSize is -1, the four flags that fall back to
                    // "64,64,64" inside quic are true, and the two flags that fall back to "0" are
                    // false.
                    maxCacheSize = -1;
                    canQuic0rtt = true;
                    canD2c = true;
                    isUdpGro = true;
                    isClose = true;
                    isSendTcpShadow = false;
                    isH2Support = false;
                }

                // Only h2_support is read from http2; its map becomes clientSwitchMap. Any other
                // key under http2 is ignored, and a missing section leaves the map empty.
                JSONObject http2 = root.optJSONObject("http2");
                Map<String, Boolean> h2SwitchMap = new HashMap<>();
                if (http2 != null) {
                    JSONObject h2Support = http2.optJSONObject("h2_support");
                    if (h2Support != null) {
                        Iterator<String> keys = h2Support.keys();

                        while (keys.hasNext()) {
                            String name = keys.next();
                            if (!TextUtils.isEmpty(name)) {
                                String conf = h2Support.optString(name);
                                if (!TextUtils.isEmpty(conf)) {
                                    h2SwitchMap.put(name, g1_2.f(DeviceInfoUtil.getDeviceId2(), conf));
                                }
                            }
                        }
                    }
                }

                // h5 has the same layout as quic, minus the flags. host goes to h2SwitchMap,
                // path_prefix to quicSwitchMap and path_suffix to tlsSwitchMap. Plain biz keys,
                // held in the local convergeSwitchMap, are written to the ipv6SwitchMap field.
                // Star-suffixed keys, held in the local ipv6SwitchMap, are written to the
                // convergeSwitchMap field.
                JSONObject h5 = root.optJSONObject("h5");
                Map<String, Boolean> h5HostMap = new HashMap<>();
                Map<String, Boolean> h5PathPrefixMap = new HashMap<>();
                Map<String, Boolean> tlsSwitchMap = new HashMap<>();
                Map<String, Boolean> convergeSwitchMap = new HashMap<>();
                Map<String, Boolean> ipv6SwitchMap = new HashMap<>();
                int retryCountLimit;
                if (h5 != null) {
                    // mode becomes retryCountLimit, with 0 when the key is missing or not numeric.
                    // The else branch gives 0 when h5 is absent, so the two cases cannot be told
                    // apart afterwards.
                    retryCountLimit = h5.optInt("mode", 0);
                    JSONObject host = h5.optJSONObject("host");
                    if (host != null) {
                        Iterator<String> keys = host.keys();

                        while (keys.hasNext()) {
                            String name = keys.next();
                            if (!TextUtils.isEmpty(name)) {
                                String conf = host.optString(name);
                                if (!TextUtils.isEmpty(conf)) {
                                    h5HostMap.put(name, g1_2.f(DeviceInfoUtil.getDeviceId2(), conf));
                                }
                            }
                        }
                    }

                    JSONObject pathPrefix = h5.optJSONObject("path_prefix");
                    if (pathPrefix != null) {
                        Iterator<String> keys = pathPrefix.keys();

                        while (keys.hasNext()) {
                            String name = keys.next();
                            if (!TextUtils.isEmpty(name)) {
                                String conf = pathPrefix.optString(name);
                                if (!TextUtils.isEmpty(conf)) {
                                    h5PathPrefixMap.put(name, g1_2.f(DeviceInfoUtil.getDeviceId2(), conf));
                                }
                            }
                        }
                    }

                    JSONObject pathSuffix = h5.optJSONObject("path_suffix");
                    if (pathSuffix != null) {
                        Iterator<String> keys = pathSuffix.keys();

                        while (keys.hasNext()) {
                            String name = keys.next();
                            if (!TextUtils.isEmpty(name)) {
                                String conf = pathSuffix.optString(name);
                                if (!TextUtils.isEmpty(conf)) {
                                    tlsSwitchMap.put(name, g1_2.f(DeviceInfoUtil.getDeviceId2(), conf));
                                }
                            }
                        }
                    }

                    JSONObject biz = h5.optJSONObject("biz");
                    if (biz != null) {
                        Iterator<String> keys = biz.keys();

                        while (keys.hasNext()) {
                            String name = keys.next();
                            if (!TextUtils.isEmpty(name)) {
                                String conf = biz.optString(name);
                                if (!TextUtils.isEmpty(conf)) {
                                    // Same prefix rule as quic biz: a name with a trailing '*',
                                    // other than the bare "*", loses the star and goes into the
                                    // prefix map; every other name is stored as written.
                                    if (!TextUtils.equals(name, "*") && name.endsWith("*")) {
                                        ipv6SwitchMap.put(name.substring(0, name.length() - 1), g1_2.f(DeviceInfoUtil.getDeviceId2(), conf));
                                    } else {
                                        convergeSwitchMap.put(name, g1_2.f(DeviceInfoUtil.getDeviceId2(), conf));
                                    }
                                }
                            }
                        }
                    }
                } else {
                    retryCountLimit = 0;
                }

                // download follows the h5 layout. host goes to dtnSwitchMap, path_prefix to
                // ldnsFilterMap, path_suffix to rangeSwitchMap, plain biz keys to ssidFilterMap
                // and star-suffixed biz keys, with the star removed, to gmCaSwitchMap.
                JSONObject download = root.optJSONObject("download");
                Map<String, Boolean> downgrade = new HashMap<>();
                Map<String, Boolean> downloadPathPrefixMap = new HashMap<>();
                Map<String, Boolean> downloadPathSuffixMap = new HashMap<>();
                Map<String, Boolean> netChangeMap = new HashMap<>();
                Map<String, Boolean> downloadBizPrefixMap = new HashMap<>();
                int errorCountLimit;
                if (download != null) {
                    // mode becomes errorCountLimit, with 0 when it is missing or not numeric and 0
                    // again when download is absent.
                    errorCountLimit = download.optInt("mode", 0);
                    JSONObject host = download.optJSONObject("host");
                    if (host != null) {
                        Iterator<String> keys = host.keys();

                        while (keys.hasNext()) {
                            String name = keys.next();
                            if (!TextUtils.isEmpty(name)) {
                                String conf = host.optString(name);
                                if (!TextUtils.isEmpty(conf)) {
                                    downgrade.put(name, g1_2.f(DeviceInfoUtil.getDeviceId2(), conf));
                                }
                            }
                        }
                    }

                    JSONObject pathPrefix = download.optJSONObject("path_prefix");
                    if (pathPrefix != null) {
                        Iterator<String> keys = pathPrefix.keys();

                        while (keys.hasNext()) {
                            String name = keys.next();
                            if (!TextUtils.isEmpty(name)) {
                                String conf = pathPrefix.optString(name);
                                if (!TextUtils.isEmpty(conf)) {
                                    downloadPathPrefixMap.put(name, g1_2.f(DeviceInfoUtil.getDeviceId2(), conf));
                                }
                            }
                        }
                    }

                    JSONObject pathSuffix = download.optJSONObject("path_suffix");
                    if (pathSuffix != null) {
                        Iterator<String> keys = pathSuffix.keys();

                        while (keys.hasNext()) {
                            String name = keys.next();
                            if (!TextUtils.isEmpty(name)) {
                                String conf = pathSuffix.optString(name);
                                if (!TextUtils.isEmpty(conf)) {
                                    downloadPathSuffixMap.put(name, g1_2.f(DeviceInfoUtil.getDeviceId2(), conf));
                                }
                            }
                        }
                    }

                    JSONObject biz = download.optJSONObject("biz");
                    if (biz != null) {
                        Iterator<String> keys = biz.keys();

                        while (keys.hasNext()) {
                            String name = keys.next();
                            if (!TextUtils.isEmpty(name)) {
                                String conf = biz.optString(name);
                                if (!TextUtils.isEmpty(conf)) {
                                    if (!TextUtils.equals(name, "*") && name.endsWith("*")) {
                                        downloadBizPrefixMap.put(name.substring(0, name.length() - 1), g1_2.f(DeviceInfoUtil.getDeviceId2(), conf));
                                    } else {
                                        netChangeMap.put(name, g1_2.f(DeviceInfoUtil.getDeviceId2(), conf));
                                    }
                                }
                            }
                        }
                    }
                } else {
                    errorCountLimit = 0;
                }

                // log has no mode and no flags, so no else branch is needed. host goes to
                // prefetchSwitchMap, plain biz keys to uploadSwitchMap, star-suffixed biz keys to
                // reportSwitchMap and blackbizs to gmHostList.
                JSONObject log = root.optJSONObject("log");
                Map<String, Boolean> logHostMap = new HashMap<>();
                Map<String, Boolean> logBizMap = new HashMap<>();
                Map<String, Boolean> ldnsSwitch = new HashMap<>();
                List<String> logBlackBizList = new ArrayList<>();
                if (log != null) {
                    JSONObject host = log.optJSONObject("host");
                    if (host != null) {
                        Iterator<String> keys = host.keys();

                        while (keys.hasNext()) {
                            String name = keys.next();
                            if (!TextUtils.isEmpty(name)) {
                                String conf = host.optString(name);
                                if (!TextUtils.isEmpty(conf)) {
                                    logHostMap.put(name, g1_2.f(DeviceInfoUtil.getDeviceId2(), conf));
                                }
                            }
                        }
                    }

                    JSONObject biz = log.optJSONObject("biz");
                    if (biz != null) {
                        Iterator<String> keys = biz.keys();

                        while (keys.hasNext()) {
                            String name = keys.next();
                            if (!TextUtils.isEmpty(name)) {
                                String conf = biz.optString(name);
                                if (!TextUtils.isEmpty(conf)) {
                                    if (!TextUtils.equals(name, "*") && name.endsWith("*")) {
                                        ldnsSwitch.put(name.substring(0, name.length() - 1), g1_2.f(DeviceInfoUtil.getDeviceId2(), conf));
                                    } else {
                                        logBizMap.put(name, g1_2.f(DeviceInfoUtil.getDeviceId2(), conf));
                                    }
                                }
                            }
                        }
                    }

                    JSONArray blackBizs = log.optJSONArray("blackbizs");
                    if (blackBizs != null) {
                        int i = 0;

                        while (i < blackBizs.length()) {
                            String item = blackBizs.optString(i);
                            if (!TextUtils.isEmpty(item)) {
                                logBlackBizList.add(item);
                            }

                            ++i;
                        }
                    }
                }

                // Routing of third: h1 goes to reqRetryHostList, h12 to stayConnectionList, h123
                // to netChangeList, black_host to enabledBizList, appid to timeoutSwitchMap, hosts
                // to thirdHosts and happid to sessionSwitchMap. save_ticket is split between
                // convergeHostList and sessionAliveList.
                JSONObject third = root.optJSONObject("third");
                List<String> h1Hosts = new ArrayList<>();
                List<String> trustedHostList = new ArrayList<>();
                List<String> convergeHostList = new ArrayList<>();
                List<String> sessionAliveList = new ArrayList<>();
                Map<String, Boolean> blockedHostList = new HashMap<>();
                List<String> thirdHosts = new ArrayList<>();
                Map<String, Boolean> reqRetryHostList = new HashMap<>();
                List<String> stayConnectionList = new ArrayList<>();
                List<String> netChangeList = new ArrayList<>();
                // Starts as "h1", and "h1" is also the optString fallback. The protocol is
                // therefore "h1" whether third is missing or only its protocol key is, and it
                // becomes defaultProtocolName.
                String protocolName = "h1";
                boolean isJsAllow;
                if (third != null) {
                    protocolName = third.optString("protocol", "h1");
                    JSONArray array = third.optJSONArray("h1");
                    if (array != null) {
                        int i = 0;

                        while (i < array.length()) {
                            String item = array.optString(i);
                            if (!TextUtils.isEmpty(item)) {
                                h1Hosts.add(item);
                            }

                            ++i;
                        }
                    }

                    array = third.optJSONArray("h12");
                    if (array != null) {
                        int i = 0;

                        while (i < array.length()) {
                            String item = array.optString(i);
                            if (!TextUtils.isEmpty(item)) {
                                trustedHostList.add(item);
                            }

                            ++i;
                        }
                    }

                    array = third.optJSONArray("h123");
                    if (array != null) {
                        int i = 0;

                        while (i < array.length()) {
                            String item = array.optString(i);
                            if (!TextUtils.isEmpty(item)) {
                                convergeHostList.add(item);
                            }

                            ++i;
                        }
                    }

                    array = third.optJSONArray("black_host");
                    if (array != null) {
                        int i = 0;

                        while (i < array.length()) {
                            String item = array.optString(i);
                            if (!TextUtils.isEmpty(item)) {
                                sessionAliveList.add(item);
                            }

                            ++i;
                        }
                    }

                    JSONObject appIds = third.optJSONObject("appid");
                    if (appIds != null) {
                        Iterator<String> keys = appIds.keys();

                        while (keys.hasNext()) {
                            String name = keys.next();
                            if (!TextUtils.isEmpty(name)) {
                                String conf = appIds.optString(name);
                                if (!TextUtils.isEmpty(conf)) {
                                    blockedHostList.put(name, g1_2.f(DeviceInfoUtil.getDeviceId2(), conf));
                                }
                            }
                        }
                    }

                    array = third.optJSONArray("hosts");
                    if (array != null) {
                        int i = 0;

                        while (i < array.length()) {
                            String item = array.optString(i);
                            if (!TextUtils.isEmpty(item)) {
                                thirdHosts.add(item);
                            }

                            ++i;
                        }
                    }

                    // Reuses the appIds variable for happid. The appid results are already stored
                    // in blockedHostList, so nothing is lost.
                    appIds = third.optJSONObject("happid");
                    if (appIds != null) {
                        Iterator<String> keys = appIds.keys();

                        while (keys.hasNext()) {
                            String name = keys.next();
                            if (!TextUtils.isEmpty(name)) {
                                String conf = appIds.optString(name);
                                if (!TextUtils.isEmpty(conf)) {
                                    reqRetryHostList.put(name, g1_2.f(DeviceInfoUtil.getDeviceId2(), conf));
                                }
                            }
                        }
                    }

                    // Routing example: ".x.y" goes to netChangeList and ends up in
                    // convergeHostList, while "x.y" goes to stayConnectionList and ends up in
                    // sessionAliveList. Empty entries are skipped before the check.
                    array = third.optJSONArray("save_ticket");
                    if (array != null) {
                        int i = 0;

                        while (i < array.length()) {
                            String item = array.optString(i);
                            if (!TextUtils.isEmpty(item)) {
                                // entries starting with '.' are domain suffixes
                                if (item.startsWith(".")) {
                                    netChangeList.add(item);
                                } else {
                                    stayConnectionList.add(item);
                                }
                            }

                            ++i;
                        }
                    }

                    // js_allow becomes jsAllowed. It is false when third is absent and evaluated
                    // from "0" when only the key is missing.
                    String jsAllow = third.optString("js_allow", "0");
                    isJsAllow = g1_2.f(DeviceInfoUtil.getDeviceId2(), jsAllow);
                } else {
                    isJsAllow = false;
                }

                // times_per_hour becomes timesPerHour, with 0 when it is missing, not numeric, or
                // when shadow is absent. shadow.host becomes gwHttpsSwitchMap.
                JSONObject shadow = root.optJSONObject("shadow");
                Map<String, Boolean> gwHttpsSwitchMap = new HashMap<>();
                int times;
                if (shadow != null) {
                    times = shadow.optInt("times_per_hour", 0);
                    JSONObject host = shadow.optJSONObject("host");
                    if (host != null) {
                        Iterator<String> keys = host.keys();

                        while (keys.hasNext()) {
                            String name = keys.next();
                            if (!TextUtils.isEmpty(name)) {
                                String conf = host.optString(name);
                                if (!TextUtils.isEmpty(conf)) {
                                    gwHttpsSwitchMap.put(name, g1_2.f(DeviceInfoUtil.getDeviceId2(), conf));
                                }
                            }
                        }
                    }
                } else {
                    times = 0;
                }

                // Unlike other sections, every key directly under ccdn is treated as a switch;
                // there is no nested host or biz object. The map becomes cdnConvergeSwitchMap.
                JSONObject ccdn = root.optJSONObject("ccdn");
                Map<String, Boolean> cdnIpMap = new HashMap<>();
                if (ccdn != null) {
                    Iterator<String> cdnBlackMapKeys = ccdn.keys();

                    while (cdnBlackMapKeys.hasNext()) {
                        String cdnKey = cdnBlackMapKeys.next();
                        if (!TextUtils.isEmpty(cdnKey)) {
                            String cdnStr = ccdn.optString(cdnKey);
                            if (!TextUtils.isEmpty(cdnStr)) {
                                cdnIpMap.put(cdnKey, g1_2.f(DeviceInfoUtil.getDeviceId2(), cdnStr));
                            }
                        }
                    }
                }

                JSONObject downgradeConf = root.optJSONObject("downgrade");
                boolean isShadow;
                int downgradeMaxErr;
                if (downgradeConf != null) {
                    // switch becomes enableHostFix, evaluated from "0" when missing.
                    String downgradeSwitch = downgradeConf.optString("switch", "0");
                    isShadow = g1_2.f(DeviceInfoUtil.getDeviceId2(), downgradeSwitch);
                    // The value is stored in maxErrCount. A missing downgrade section
                    // gives 0 for it and false for the switch.
                    downgradeMaxErr = downgradeConf.optInt("max_err_count", 0);
                } else {
                    isShadow = false;
                    downgradeMaxErr = 0;
                }

                // The remaining keys are read straight from root, each one independently, with
                // conf reused as scratch. Local names do not follow the JSON keys, so match them
                // by key and by field name in the writes below. For example, perf_not_sampling2
                // becomes perfNotSampling, raise_thread_priority becomes enableRaisePriority,
                // preconnection_when_init becomes preconnectWhenInit, preconnection becomes
                // enableDtnUpload and print_info_log becomes printInfoLog.
                String conf = root.optString("perf_not_sampling2", "0");
                boolean sessionAliveTimeSec = g1_2.f(DeviceInfoUtil.getDeviceId2(), conf);
                // group has no fallback, so a missing key gives "", which is stored as is in
                // mdnConvergeHost. It is kept raw, not evaluated.
                String mdnConvergeHost = root.optString("group");
                conf = root.optString("raise_thread_priority", "0");
                boolean enableNetInfo = g1_2.f(DeviceInfoUtil.getDeviceId2(), conf);
                conf = root.optString("preconnection_when_init", "0");
                boolean isNetInfo = g1_2.f(DeviceInfoUtil.getDeviceId2(), conf);
                conf = root.optString("preconnection", "0");
                boolean isEnableReqWaitQueue = g1_2.f(DeviceInfoUtil.getDeviceId2(), conf);
                conf = root.optString("print_info_log", "64,64,64");
                boolean isEnableDtnUpload = g1_2.f(DeviceInfoUtil.getDeviceId2(), conf);
                // start_timeout becomes defaultTimeoutMs, with 7000 when the key is missing or not
                // numeric.
                int timeout = root.optInt("start_timeout", 7000);
                conf = root.optString("dtn_use_net_source", "64,64,64");
                // Every key from dtn_use_net_source onward becomes the config field of the
                // matching name, for example dtn_more_main_ip becomes moreMainIp,
                // dtn_enable_tlsv1_3 becomes tls13Enabled and system_cert_verify becomes
                // systemCertVerify.
                boolean isGwForceHttps = g1_2.f(DeviceInfoUtil.getDeviceId2(), conf);
                conf = root.optString("dtn_more_main_ip", "0");
                boolean isTls13 = g1_2.f(DeviceInfoUtil.getDeviceId2(), conf);
                conf = root.optString("dtn_clean_ipv6", "0");
                boolean isTls13ZeroRtt = g1_2.f(DeviceInfoUtil.getDeviceId2(), conf);
                // dtn_ldns_filter and stay_connections fall back to "64", which differs from both
                // the "0" and the "64,64,64" fallbacks used elsewhere.
                conf = root.optString("dtn_ldns_filter", "64");
                boolean enableQuicRecord = g1_2.f(DeviceInfoUtil.getDeviceId2(), conf);
                conf = root.optString("dtn_enable_tlsv1_3", "0");
                boolean isEnableRangeRequest = g1_2.f(DeviceInfoUtil.getDeviceId2(), conf);
                conf = root.optString("dtn_tlsv1_3_0rtt", "0");
                boolean isEnableUnknownSsidIgnore = g1_2.f(DeviceInfoUtil.getDeviceId2(), conf);
                conf = root.optString("dtn_disable_quic_record", "64,64,64");
                boolean isEnableLinkPerfLog = g1_2.f(DeviceInfoUtil.getDeviceId2(), conf);
                conf = root.optString("dtn_enable_range", "0");
                boolean isEnableSystemCertVerify = g1_2.f(DeviceInfoUtil.getDeviceId2(), conf);
                conf = root.optString("dtn_ignore_unknown_ssid", "0");
                boolean enableGmCa = g1_2.f(DeviceInfoUtil.getDeviceId2(), conf);
                conf = root.optString("dtn_report_link_perf_log", "0");
                boolean isEnableBodyFix = g1_2.f(DeviceInfoUtil.getDeviceId2(), conf);
                conf = root.optString("system_cert_verify", "0");
                boolean isEnableMultiHeadFix = g1_2.f(DeviceInfoUtil.getDeviceId2(), conf);
                conf = root.optString("dtn_enable_gm_ca", "0");
                boolean isEnableDtnDump = g1_2.f(DeviceInfoUtil.getDeviceId2(), conf);
                String maxRetryConf = root.optString("stay_connections", "64");
                // Despite its local name, this result is written to stayConnections, while
                // systemCertVerify is filled from system_cert_verify above.
                boolean systemCertVerify = g1_2.f(DeviceInfoUtil.getDeviceId2(), maxRetryConf);
                // The value is stored raw in gmHosts. It is "" when the key is missing and is not
                // evaluated by g1_2.f.
                String errMsg = root.optString("dtn_gm_host_list");
                conf = root.optString("netchange_optim", "0");
                boolean isEnableDownToDtn = g1_2.f(DeviceInfoUtil.getDeviceId2(), conf);
                // Parsing is finished, and from here on config is written in place. If config is
                // null, the first write throws, the catch path runs and nothing is changed.
                // Otherwise these plain field assignments cannot throw, so either every field is
                // updated or none is.
                DtnSettings dtnSettings = this.config;
                dtnSettings.dtnEnabled = isContain;
                dtnSettings.defaultSwitchValue = dtnSwitch;
                // Collections are stored by reference, not copied. Each call builds new ones, so
                // code holding a map or list from an earlier update keeps the old contents.
                dtnSettings.allowedHosts = blackHosts;
                dtnSettings.blockedHosts = blackPathPrefixes;
                dtnSettings.preferredHosts = blackPathSuffixes;
                dtnSettings.useHttp2 = isH2Support;
                dtnSettings.useHttps = isSendTcpShadow;
                dtnSettings.hostSwitchMap = quicSwitchMap;
                dtnSettings.quicHosts = quicOnly;
                dtnSettings.cdnHostReplaceMap = quicHostsMap;
                dtnSettings.enableConnectionReuse = canQuic0rtt;
                dtnSettings.enableSessionResume = canD2c;
                dtnSettings.enableDnsCache = isClose;
                dtnSettings.enableRetry = isUdpGro;
                // maxCacheSize is -1 whenever quic is absent or its mode key is missing or not
                // numeric.
                dtnSettings.maxCacheSize = maxCacheSize;
                dtnSettings.pathPrefixSwitchMap = pathPrefixSwitchMap;
                dtnSettings.hostFilterMap = hostFilterMap;
                dtnSettings.bizSwitchMap = quicBizMap;
                dtnSettings.downgradeMap = converge;
                dtnSettings.trustedIpList = blackBizList;
                dtnSettings.clientSwitchMap = h2SwitchMap;
                dtnSettings.retryCountLimit = retryCountLimit;
                dtnSettings.h2SwitchMap = h5HostMap;
                dtnSettings.quicSwitchMap = h5PathPrefixMap;
                dtnSettings.tlsSwitchMap = tlsSwitchMap;
                dtnSettings.ipv6SwitchMap = convergeSwitchMap;
                dtnSettings.convergeSwitchMap = ipv6SwitchMap;
                dtnSettings.errorCountLimit = errorCountLimit;
                dtnSettings.dtnSwitchMap = downgrade;
                dtnSettings.ldnsFilterMap = downloadPathPrefixMap;
                dtnSettings.rangeSwitchMap = downloadPathSuffixMap;
                dtnSettings.ssidFilterMap = netChangeMap;
                dtnSettings.gmCaSwitchMap = downloadBizPrefixMap;
                dtnSettings.prefetchSwitchMap = logHostMap;
                dtnSettings.uploadSwitchMap = logBizMap;
                dtnSettings.reportSwitchMap = ldnsSwitch;
                dtnSettings.gmHostList = logBlackBizList;
                // Comes from third.protocol and is "h1" unless that key gives another value.
                dtnSettings.defaultProtocolName = protocolName;
                dtnSettings.reqRetryHostList = h1Hosts;
                dtnSettings.stayConnectionList = trustedHostList;
                dtnSettings.netChangeList = convergeHostList;
                dtnSettings.timeoutSwitchMap = blockedHostList;
                dtnSettings.enabledBizList = sessionAliveList;
                dtnSettings.thirdHosts = thirdHosts;
                dtnSettings.sessionSwitchMap = reqRetryHostList;
                dtnSettings.convergeHostList = netChangeList;
                dtnSettings.sessionAliveList = stayConnectionList;
                dtnSettings.jsAllowed = isJsAllow;
                dtnSettings.timesPerHour = times;
                dtnSettings.gwHttpsSwitchMap = gwHttpsSwitchMap;
                dtnSettings.cdnConvergeSwitchMap = cdnIpMap;
                dtnSettings.enableHostFix = isShadow;
                dtnSettings.maxErrCount = downgradeMaxErr;
                dtnSettings.perfNotSampling = sessionAliveTimeSec;
                dtnSettings.mdnConvergeHost = mdnConvergeHost;
                dtnSettings.enableRaisePriority = enableNetInfo;
                dtnSettings.preconnectWhenInit = isNetInfo;
                dtnSettings.enableDtnUpload = isEnableReqWaitQueue;
                dtnSettings.printInfoLog = isEnableDtnUpload;
                // defaultTimeoutMs is the only top-level number in the settings, and the rest of
                // the top-level keys are booleans.
                dtnSettings.defaultTimeoutMs = timeout;
                dtnSettings.useNetSource = isGwForceHttps;
                dtnSettings.moreMainIp = isTls13;
                dtnSettings.cleanIpv6 = isTls13ZeroRtt;
                dtnSettings.ldnsFilter = enableQuicRecord;
                dtnSettings.tls13Enabled = isEnableRangeRequest;
                dtnSettings.tls13ZeroRtt = isEnableUnknownSsidIgnore;
                dtnSettings.disableQuicRecord = isEnableLinkPerfLog;
                dtnSettings.rangeEnabled = isEnableSystemCertVerify;
                dtnSettings.ignoreUnknownSsid = enableGmCa;
                dtnSettings.reportLinkPerfLog = isEnableBodyFix;
                dtnSettings.systemCertVerify = isEnableMultiHeadFix;
                dtnSettings.gmCaEnabled = isEnableDtnDump;
                // Raw and possibly empty, as noted at its parse; unlike gmCaEnabled it does not go
                // through g1_2.f.
                dtnSettings.gmHosts = errMsg;
                dtnSettings.stayConnections = systemCertVerify;
                dtnSettings.netChangeOptim = isEnableDownToDtn;
            } catch (Throwable e) {
                b0_2.f(TAG, "parse config failed, key: " + key + ", value:" + value, e);
                // Cleared on failure as well, so pending only tells that a non-empty value was
                // processed, not that it parsed.
                this.pending = false;
                return;
            }

            // Runs only after every field has been written and outside the try. If it throws, the
            // exception leaves this method and pending is not cleared.
            this.onConfigUpdated();
            this.pending = false;
        }
    }

    /**
     * Called from configChangedEvent after a successful parse, on the same thread and after all
     * fields of config have been written.
     */
    public abstract void onConfigUpdated();
}
