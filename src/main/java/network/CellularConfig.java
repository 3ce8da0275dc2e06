package network;

import com.alipay.mobile.common.transport.config.TransportConfigureItem;
import com.alipay.mobile.common.transport.utils.i;

import app.transport.config.ConfigManager;
import context.RequestContext;

/**
 * Transport switches ("T" is on) and the protocol a request went over.
 */
public final class CellularConfig {
    private CellularConfig() {
    }

    public static boolean isSpdyLongLinkEnabled() {
        return ConfigManager.getInstance().equalsString(TransportConfigureItem.SPDY_LONG_LINK_SWITCH, "T");
    }

    public static boolean isRpcAttrEnabled() {
        return ConfigManager.getInstance().equalsString(TransportConfigureItem.RPC_ATTR_SWITCH, "T");
    }

    /** Records the protocol of the request; a secure one also as TLS. */
    public static void updateProtocol(boolean secure, String protocol, RequestContext context) {
        i.d(context.monitorData, "PROTOCOL", protocol);
        if (secure) {
            i.d(context.monitorData, "TLS", "T");
        }
    }
}
