// Stand-in for the mPaaS DeviceInfo (host): the device's values as Android gives them; the client id and the
// device id are made once and kept in the shared preferences "mpaas_device".
package com.alipay.mobile.common.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.UUID;

public class DeviceInfo {
    private static DeviceInfo instance;
    private final Context context;
    private String vmType;

    private DeviceInfo(Context context) { this.context = context.getApplicationContext(); }

    public static synchronized DeviceInfo createInstance(Context context) {
        if (instance == null) instance = new DeviceInfo(context);
        return instance;
    }

    public static synchronized DeviceInfo getInstance() { return instance; }

    public static synchronized DeviceInfo getSecurityInstance() { return instance; }

    public static synchronized void forceRefreashInstance() {
        if (instance != null) instance = new DeviceInfo(instance.context);
    }

    private SharedPreferences prefs() { return context.getSharedPreferences("mpaas_device", Context.MODE_PRIVATE); }

    private String kept(String key) {
        String v = prefs().getString(key, null);
        if (v == null) {
            v = UUID.randomUUID().toString().replace("-", "");
            prefs().edit().putString(key, v).apply();
        }
        return v;
    }

    public void refreashUtDid() { prefs().edit().remove("utdid").apply(); }

    public String getmDid() { return kept("utdid"); }
    public String getClientId() { return kept("client_id"); }

    public String getAccessPoint() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? "" : String.valueOf(info.getTypeName()).toLowerCase();
    }

    public String getCellInfo() { return ""; }
    public String getImei() { return ""; }
    public String getImsi() { return ""; }
    public String getLatitude() { return ""; }
    public String getLongitude() { return ""; }
    public String getmMobileBrand() { return Build.BRAND; }
    public String getmMobileModel() { return Build.MODEL; }
    public String getOsVersion() { return Build.VERSION.RELEASE; }
    public String getmSystemVersion() { return Build.VERSION.RELEASE; }
    public String getUserAgent() { return System.getProperty("http.agent", ""); }

    private DisplayMetrics metrics() { return context.getResources().getDisplayMetrics(); }
    public int getScreenWidth() { return metrics().widthPixels; }
    public int getScreenHeight() { return metrics().heightPixels; }

    public boolean ismRooted() {
        for (String p : new String[] {"/system/bin/su", "/system/xbin/su", "/sbin/su"}) {
            if (new File(p).exists()) return true;
        }
        return false;
    }

    public String getVmType() { return vmType; }
    public void setVmType(String vmType) { this.vmType = vmType; }
}
