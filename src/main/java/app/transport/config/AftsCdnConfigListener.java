/*
 * Holds the afts_cdn configuration in one process-wide listener and answers two yes/no questions
 * from it: whether a url qualifies for high-availability handling for a given business, and
 * whether it qualifies for mdn convergence. configChangedEvent parses the whole JSON value into
 * locals and new maps first, then swaps every field in one block synchronized on this object. Both
 * check methods are synchronized on the same object, so they see either the old settings or the
 * new ones, never a mix. Until a valid value arrives the maps stay empty, so both checks return
 * false.
 */
package app.transport.config;

import android.text.TextUtils;

import app.device.DeviceInfoUtil;

import com.alipay.mobile.common.transport.config.ConfigChangedListener;
import com.alipay.mobile.common.transport.utils.b0_2;
import com.alipay.mobile.common.transport.utils.d0_2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AftsCdnConfigListener implements ConfigChangedListener {
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built object.
     */
    public static volatile AftsCdnConfigListener instance;
    /**
     * Switch strings are never compared directly; each is passed with the device id to d0_2.D, and
     * a check only goes on when that call returns true.
     */
    public volatile String mdnConvergeSwitch = "0";
    public volatile String mdnConvergeTargetHost = "mdn.alipayobjects.com";
    /**
     * Maps a host prefix to its own switch string; replaced as a whole on each config update,
     * never changed in place.
     */
    public volatile Map<String, String> mdnConvergeHosts = new HashMap();
    public volatile String highAvailSwitch = "0";
    /**
     * Defaults to 10 until high_avail.scws is read; only exposed through getHighAvailScws.
     */
    public volatile int highAvailScws = 10;
    public volatile String highAvailTargetHost = "mass.alipay.com";
    /**
     * Maps a business name to its switch string.
     */
    public volatile Map<String, String> highAvailBizs = new HashMap();
    public volatile Map<String, String> highAvailHosts = new HashMap();

    public static AftsCdnConfigListener getInstance() {
        if (instance == null) {
            synchronized (AftsCdnConfigListener.class) {
                if (instance == null) {
                    instance = new AftsCdnConfigListener();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when all of these hold: biz and url are non-empty, the global switch
     * passes, and the target host is set. The biz must also have an entry whose switch passes, and
     * some non-empty host key must be a prefix of the url without its scheme, with its own switch
     * passing. Every other path, including an exception, falls through to false.
     */
    public synchronized boolean checkHighAvailSwitch(String biz, String url) {
        try {
            if (!TextUtils.isEmpty(biz)) {
                if (!TextUtils.isEmpty(url)) {
                    if (!d0_2.D(DeviceInfoUtil.getDeviceId2(), this.highAvailSwitch)) {
                        b0_2.h("AftsCdnConfigChangedListener", "high avail switch is off, " + this.highAvailSwitch);
                        return false;
                    } else if (TextUtils.isEmpty(this.highAvailTargetHost)) {
                        b0_2.h("AftsCdnConfigChangedListener", "high avail target host is empty");
                        return false;
                    } else {
                        // Map keys are unique, so at most one entry can equal biz; only that entry
                        // can start the host search.
                        Iterator bizIterator = this.highAvailBizs.entrySet().iterator();

                        Map.Entry hostEntry;
                        while (bizIterator.hasNext()) {
                            Map.Entry<String, String> entry = (Map.Entry) bizIterator.next();
                            if (TextUtils.equals(biz, entry.getKey())
                                    && d0_2.D(DeviceInfoUtil.getDeviceId2(), entry.getValue())) {
                                // Host prefixes are matched against the url without its scheme
                                int index = url.indexOf("://");
                                String urlTail;
                                if (index < 0) {
                                    urlTail = url;
                                } else {
                                    urlTail = url.substring(index + 3);
                                }

                                Iterator hostIterator = this.highAvailHosts.entrySet().iterator();

                                while (hostIterator.hasNext()) {
                                    hostEntry = (Map.Entry) hostIterator.next();
                                    // Empty keys are skipped because every string starts with the
                                    // empty string, so such a key would match any url.
                                    if (!TextUtils.isEmpty((CharSequence) hostEntry.getKey())
                                            && urlTail.startsWith((String) hostEntry.getKey())
                                            && d0_2.D(DeviceInfoUtil.getDeviceId2(),
                                            (String) hostEntry.getValue())) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    b0_2.e("AftsCdnConfigChangedListener", "biz or url is empty");
                }
            } else {
                b0_2.e("AftsCdnConfigChangedListener", "biz or url is empty");
            }
        } catch (Throwable e) {
            // The exception is handed to b0_2.f and the method returns false rather than throwing.
            b0_2.f("AftsCdnConfigChangedListener", "checkHighAvailSwitch failed, error msg: " + e.toString(), e);
        }
        return false;
    }

    /**
     * Same url stripping as checkHighAvailSwitch but with no business level: the mdn switch must
     * pass, the target host must be set, then one host entry must match.
     */
    public synchronized boolean checkMdnConvergeSwitch(String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                b0_2.e("AftsCdnConfigChangedListener", "url is empty");
                return false;
            }
            if (!d0_2.D(DeviceInfoUtil.getDeviceId2(), this.mdnConvergeSwitch)) {
                b0_2.h("AftsCdnConfigChangedListener",
                        "mdn converge switch is off, " + this.mdnConvergeSwitch);
                return false;
            }
            if (TextUtils.isEmpty(this.mdnConvergeTargetHost)) {
                b0_2.e("AftsCdnConfigChangedListener", "mdn converge target host is empty");
                return false;
            }
            // Host prefixes are matched against the url without its scheme
            int index = url.indexOf("://");
            String str = url;
            if (index >= 0) {
                str = str.substring(index + 3);
            }
            Iterator hostIterator = this.mdnConvergeHosts.entrySet().iterator();

            Map.Entry entry;
            // The inner loop skips entries with empty keys; the outer loop skips entries whose key
            // is not a prefix of the stripped url or whose switch fails. Running out of entries
            // returns false, so reaching the return below means a match.
            do {
                do {
                    if (!hostIterator.hasNext()) {
                        return false;
                    }

                    entry = (Map.Entry) hostIterator.next();
                } while (TextUtils.isEmpty((CharSequence) entry.getKey()));
            } while (!str.startsWith((String) entry.getKey()) ||
                    !d0_2.D(DeviceInfoUtil.getDeviceId2(), (String) entry.getValue()));

            return true;
        } catch (Throwable e) {
            b0_2.f("AftsCdnConfigChangedListener", "checkMdnConvergeSwitch failed, error msg: " + e.toString(),
                    e);
            return false;
        }
    }

    /**
     * Not synchronized; the volatile read returns the last committed value.
     */
    public String getHighAvailTargetHost() {
        return this.highAvailTargetHost;
    }

    @Override
    public void configChangedEvent(String confKey, String value) {
        // Only the afts_cdn key is accepted, and an empty value leaves the current settings as
        // they are.
        if (!TextUtils.equals("afts_cdn", confKey)) {
            b0_2.e("AftsCdnConfigChangedListener", "wrong config key, expect key:afts_cdn, real key: " + confKey);
        } else if (TextUtils.isEmpty(value)) {
            b0_2.l("AftsCdnConfigChangedListener", "Key:" + confKey + ", value is empty");
        } else {
            try {
                // Both sections and all their keys are required, e.g.
                // {"mdn_converge":{"switch","target_host","hosts":{}},"high_avail":{"switch","scws","target_host","bizs":{},"hosts":{}}}.
                // A missing one makes getJSONObject, getString or getInt throw JSONException,
                // which reaches the catch before any field is changed.
                JSONObject jsonObj = new JSONObject(value);
                JSONObject mdnConverge = jsonObj.getJSONObject("mdn_converge");
                String mdnConvergeSwitch = mdnConverge.getString("switch");
                String mdnConvergeTargetHost = mdnConverge.getString("target_host");
                JSONObject mdnConvergeHosts = mdnConverge.getJSONObject("hosts");
                Iterator it = mdnConvergeHosts.keys();

                Map<String, String> configMdnConvergeHosts;
                String mdnConvergeHost;
                // The put sits in the for-update clause, so each key taken from the iterator is
                // stored with its string value before the next key is read.
                for (configMdnConvergeHosts = new HashMap();
                        it.hasNext(); configMdnConvergeHosts.put(mdnConvergeHost, mdnConvergeHosts.getString(mdnConvergeHost))) {
                    mdnConvergeHost = (String) it.next();
                }

                JSONObject highAvail = jsonObj.getJSONObject("high_avail");
                String highAvailSwitch = highAvail.getString("switch");
                int highAvailScws = highAvail.getInt("scws");
                String highAvailTargetHost = highAvail.getString("target_host");
                JSONObject highAvailBizs = highAvail.getJSONObject("bizs");
                it = highAvailBizs.keys();

                Map<String, String> configHighAvailBizs;
                String highAvailBiz;
                for (configHighAvailBizs = new HashMap();
                        it.hasNext(); configHighAvailBizs.put(highAvailBiz, highAvailBizs.getString(highAvailBiz))) {
                    highAvailBiz = (String) it.next();
                }

                JSONObject highAvailHosts = highAvail.getJSONObject("hosts");
                it = highAvailHosts.keys();

                Map<String, String> configHighAvailHosts;
                String highAvailHost;
                for (configHighAvailHosts = new HashMap();
                        it.hasNext(); configHighAvailHosts.put(highAvailHost, highAvailHosts.getString(highAvailHost))) {
                    highAvailHost = (String) it.next();
                }

                // All eight fields change under the lock the check methods hold, so a check never
                // runs against half-applied settings.
                synchronized (this) {
                    this.mdnConvergeSwitch = mdnConvergeSwitch;
                    this.mdnConvergeTargetHost = mdnConvergeTargetHost;
                    this.mdnConvergeHosts = configMdnConvergeHosts;
                    this.highAvailSwitch = highAvailSwitch;
                    this.highAvailScws = highAvailScws;
                    this.highAvailTargetHost = highAvailTargetHost;
                    this.highAvailBizs = configHighAvailBizs;
                    this.highAvailHosts = configHighAvailHosts;
                }
            } catch (Throwable e) {
                // On any parse failure the previous configuration stays in force.
                b0_2.f("AftsCdnConfigChangedListener",
                        "parse config failed, key: " + confKey + ", value:" + value, e);
            }
        }
    }

    public String getMdnConvergeTargetHost() {
        return this.mdnConvergeTargetHost;
    }

    public int getHighAvailScws() {
        return this.highAvailScws;
    }

    @Override
    public String getKey() {
        return "afts_cdn";
    }
}
