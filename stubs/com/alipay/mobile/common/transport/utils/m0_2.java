// Stand-in for the mPaaS transport core's network-state helper (obfuscated name m0_2), over ConnectivityManager and
// WifiManager. Types: 0 none, 1 2G, 2 3G, 3 Wi-Fi, 4 4G, 5 5G.
package com.alipay.mobile.common.transport.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public final class m0_2 {
    private m0_2() {}

    /** The active network, or null. */
    public static NetworkInfo c(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static int o(NetworkInfo info) {
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 3;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 1;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;
            default:
                return 2;
        }
    }

    /** The current network is Wi-Fi. */
    public static boolean E(Context context) {
        return o(c(context)) == 3;
    }

    /** The current network is cellular. */
    public static boolean z(Context context) {
        int type = o(c(context));
        return type != 0 && type != 3;
    }

    /** The SSID of the Wi-Fi in use, or null. */
    public static String f() {
        WifiInfo info = wifiInfo();
        return info == null ? null : info.getSSID();
    }

    /** The BSSID of the Wi-Fi in use, or null. */
    public static String g() {
        WifiInfo info = wifiInfo();
        return info == null ? null : info.getBSSID();
    }

    private static WifiInfo wifiInfo() {
        Context context = l1_2.a();
        WifiManager wm = context == null ? null : (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }
}
