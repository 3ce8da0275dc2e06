/*
 * Keeps one snapshot of the device's current network in a lazily created NetworkState, refreshed
 * on demand from a Context. refreshNetworkInfo clears the snapshot and stores the active
 * NetworkInfo. Then, depending on its type code, it stores either WifiInfo (type 3) or a freshly
 * filled ApInfo (any other non-zero type). getSsid and getSsidPair read that snapshot afterwards,
 * so they reflect the state as of the last refresh.
 */
package network;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;
import android.util.Pair;

import com.alipay.mobile.common.transport.utils.b0_2;
import com.alipay.mobile.common.transport.utils.m0_2;

public class NetworkInfoManager {

    public static NetworkInfoManager instance;

    public NetworkState networkState = null;

    /**
     * Inner class, so each instance belongs to a NetworkInfoManager; its fields are public and
     * written directly by refreshNetworkInfo.
     */
    public class NetworkState {
        public NetworkInfo networkInfo = null;
        public WifiInfo wifiInfo = null;
        public ApInfo apInfo = null;
        public String ssid = "";

        public NetworkState() {
        }

        public int getNetworkType() {
            if (this.networkInfo != null) {
                return m0_2.o(this.networkInfo);
            }
            return 0;
        }

        /**
         * apInfo is emptied in place rather than dropped, so after a refresh that stores WifiInfo
         * the old ApInfo remains with a blank ssid and bssid.
         */
        public void reset() {
            this.networkInfo = null;
            this.wifiInfo = null;
            if (this.apInfo != null) {
                this.apInfo.reset();
            }
            this.ssid = "";
        }

        public final Pair<String, String> getSsidPair() {
            Pair<String, String> pair = null;

            // Pairs come only from apInfo, which a refresh fills for non-zero types other than 3,
            // so types 0 and 3 both yield null. A missing ssid or bssid also yields null.
            if (getNetworkType() == 0) {
                return null;
            }

            try {
                if (getNetworkType() != 0 &&
                        getNetworkType() != 3) {
                    if (apInfo != null &&
                            !TextUtils.isEmpty(apInfo.ssid) &&
                            !TextUtils.isEmpty(apInfo.bssid)) {

                        pair = new Pair<String, String>(apInfo.ssid, apInfo.bssid);
                    }
                } else {
                    pair = null;
                }
            } catch (Throwable thr) {
                b0_2.f("APNetworkInfoManager", "getNetworkXSSID Exception = " + thr.toString(), thr);
            }
            return pair;
        }

        public String getSsid() {
            try {
                // A non-empty ssid is cached and returned without rechecking apInfo until reset
                // clears it.
                if (!TextUtils.isEmpty(ssid)) {
                    return ssid;
                }

                Pair<String, String> pair = getSsidPair();
                if (pair == null) {
                    return "";
                }

                ssid = (String) pair.first;

            } catch (Throwable thr) {
                b0_2.e("APNetworkInfoManager", "getNetworkSSID ex= " + thr.toString());
                return "";
            }
            return ssid;
        }
    }

    public class ApInfo {
        public String bssid = "";
        public String ssid = "";

        public ApInfo() {
        }

        public void reset() {
            this.bssid = "";
            this.ssid = "";
        }
    }

    public static NetworkInfoManager getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (NetworkInfoManager.class) {
            if (instance == null) {
                instance = new NetworkInfoManager();
            }
        }
        return instance;
    }

    public void refreshNetworkInfo(Context context) {
        if (context == null) {
            return;
        }
        try {
            // Reset happens first, so an early return below leaves an empty snapshot rather than
            // stale data from the previous network.
            getNetworkState().reset();
            NetworkInfo networkInfo = m0_2.c(context);
            if (networkInfo == null) {
                return;
            }

            getNetworkState().networkInfo = networkInfo;

            // Type 0 stops after storing NetworkInfo, so getNetworkType then reports 0 and neither
            // WifiInfo nor ApInfo is set.
            int netType = m0_2.o(networkInfo);
            if (netType == 0) {
                return;
            }

            if (netType == 3) {
                getNetworkState().wifiInfo = ApWifiManager.getInstance().getWifiInfo();
            } else {
                ApInfo apInfo = new ApInfo();
                apInfo.ssid = String.valueOf(m0_2.f());
                apInfo.bssid = m0_2.g();
                getNetworkState().apInfo = apInfo;
            }
        } catch (Throwable thr) {
            b0_2.f("APNetworkInfoManager", "fullAPNetworkInfos. Exception = " + thr.toString(), thr);
        }
    }

    public NetworkState getNetworkState() {
        if (this.networkState != null) {
            return this.networkState;
        }

        // Locks the class rather than this instance, which is the same lock getInstance uses.
        synchronized (NetworkInfoManager.class) {
            if (this.networkState == null) {
                this.networkState = new NetworkState();
            }
        }
        return this.networkState;
    }

    public int getNetworkType() {
        return this.getNetworkState().getNetworkType();
    }


}
