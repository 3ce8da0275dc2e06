// Stand-in for Honor's network QoS service (com.hihonor.android.emcom.EmcomManagerEx, the "LinkTurbo" kit), a vendor
// OS service reached by reflection. An app registers a Handler and is told the result (message 0, arg1 1, result 0);
// the QoE of the active network is level 4 while it is connected, else 0.
package com.hihonor.android.emcom;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

public final class EmcomManagerEx {
    private static volatile Handler registered;

    private EmcomManagerEx() {}

    public static String getDraroToVersion() { return "1.0"; }

    public static int getDraroToEnableState(int uid) { return registered != null ? 1 : 0; }

    public static int registerApp(int capabilities, int mode, int scene, Handler handler) {
        registered = handler;
        handler.obtainMessage(0, 1, 0, Integer.valueOf(0)).sendToTarget();
        return 0;
    }

    public static int unregisterApp() {
        registered = null;
        return 0;
    }

    public static Bundle getNetworkQoE(int uid) {
        Bundle qoe = new Bundle();
        Context context = com.alipay.mobile.common.transport.utils.l1_2.a();
        ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm == null ? null : cm.getActiveNetwork();
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        qoe.putInt("netIfaceId", network == null ? -1 : (int) network.getNetworkHandle());
        qoe.putInt("qoeLevel", connected ? 4 : 0);
        return qoe;
    }
}
