/*
 * Holds one process-wide instance that picks a vendor network capability once, in its constructor,
 * and forwards QoS queries, socket priority and real-time event calls to it. The capability stays
 * null if the d0_2.P check on l1_2.a() fails or the device matches neither vendor. In that case
 * the getters return NetQosLevels.DEFAULT_VALUE and every other method does nothing. Listener
 * registration goes to vendor-specific callback objects rather than to the capability.
 */
package netmanager;

import app.draroto.DraroToHelper;
import app.tellalor.TellaLorHelper;
import app.tellalor.ScoreCallback;
import com.alipay.mobile.common.transport.utils.b0_2;
import com.alipay.mobile.common.transport.utils.d0_2;
import com.alipay.mobile.common.transport.utils.l1_2;
import com.alipay.mobile.common.transport.utils.vendors.base.VendorBaseNetCapability;
import netqos.NetQosLevels;
import galrerio.VendorUtils;

public class VendorNetManager {

    public static VendorNetManager instance;
    /**
     * Written only after instance is assigned, so a thread that reads true through this volatile
     * field also sees the constructed instance.
     */
    public static volatile boolean initialized;
    //VendorBaseNetCapability
    public VendorBaseNetCapability capability = null;

    public VendorNetManager() {
        if ( !d0_2.P(l1_2.a()) )
            return;

        // Oppo is checked first and returns early, so it wins if both vendor checks would match.
        if (VendorUtils.isOppo()) {
            capability = TellaLorHelper.getInstance();
            return;
        }
        if (VendorUtils.isHonor()) {
            capability = DraroToHelper.getInstance();
        }
    }

    public static VendorNetManager getInstance() {
        if (!initialized) {
            synchronized (VendorNetManager.class) {
                if (!initialized) {
                    instance = new VendorNetManager();
                    initialized = true;
                }
            }
        }
        return instance;
    }

    public void clearSocketPriority(String ip, int port, int src) {
        if (capability != null) {
            // The result code is only handed to b0_2.h with the address and port, never returned
            // to the caller.
            int res = capability.clearSocketPriority(ip, port, src);
            b0_2.h("VendorNetManager", "[clearSocketPriority] dstIp:"+ip +", dstPort:"+ port + ", res:"+res);
        }
    }

    public int getAppDenyFlag() {
        if (capability != null) {
            return capability.getAppDenyFlag();
        }
        return NetQosLevels.DEFAULT_VALUE;
    }

    public int getNetQosLevel() {
        if (capability != null) {
            return capability.getNetQosLevel();
        }
        return NetQosLevels.DEFAULT_VALUE;
    }

    public int getNetworkScore() {
        if (capability != null) {
            return capability.getNetworkScore();
        }
        return NetQosLevels.DEFAULT_VALUE;
    }

    public void enableApState() {
        if (capability != null) {
            capability.setApState(true);
        }
    }

    /**
     * A null capability blocks registration, yet the listener goes to ScoreCallback or
     * DraroToHelper, chosen by the same vendor order as the constructor.
     */
    public void registerListener(NetStateListener listener) {
        if (capability != null) {
            if (VendorUtils.isOppo()) {
                ScoreCallback.getInstance().registerListener(listener);
            } else if (VendorUtils.isHonor()) {
                DraroToHelper.getInstance().registerListener(listener);
            }
        }
    }

    public void setSocketPriority(String ip, int port, int src) {
        if (capability != null) {
            int res = capability.setSocketPriority(ip, port, src);
            b0_2.h("VendorNetManager", "[setSocketPriority] dstIp:"+ip +", dstPort:"+ port + ", res:"+res);
        }
    }

    /**
     * Start and stop differ only in the value passed to setRealTimeEvent: 1 here, 2 in
     * stopSmartBandWidth.
     */
    public void startSmartBandWidth() {
        if (capability != null) {
            int res = capability.setRealTimeEvent(1);
            b0_2.h("VendorNetManager", "[startSmartBandWidth] res:" + res);
        }
    }

    public void stopSmartBandWidth() {
        if (capability != null) {
            int res = capability.setRealTimeEvent(2);
            b0_2.h("VendorNetManager", "[stopSmartBandWidth] res:" + res);
        }
    }
}
