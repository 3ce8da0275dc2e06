package netqos;

import netmanager.VendorNetManager;

/**
 * The network quality as the phone maker's network service reports it: its QoS level and its network score.
 */
public final class NetQosMonitor {
    public static final NetQosMonitor instance = new NetQosMonitor();

    public static NetQosMonitor getInstance() {
        return instance;
    }

    public int getQosLevel() {
        return VendorNetManager.getInstance().getNetQosLevel();
    }

    public int getSysQosLevel() {
        return VendorNetManager.getInstance().getNetworkScore();
    }
}
