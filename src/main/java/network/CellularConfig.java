package network;

import android.webkit.CookieManager;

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

    /** Sockets may be bound to the cellular network while on Wi-Fi. */
    public static boolean isSwitchOn() {
        return ConfigManager.getInstance().equalsString(TransportConfigureItem.BIND_CELLULAR_SWITCH, "T");
    }

    /** The host (or URL) contains one of the comma-separated BIND_CELLULAR_HOSTS. */
    public static boolean isHostAllowed(String host) {
        String hosts = ConfigManager.getInstance().getStringValue(TransportConfigureItem.BIND_CELLULAR_HOSTS);
        if (host == null || hosts == null) {
            return false;
        }
        for (String h : hosts.split(",")) {
            if (!h.trim().isEmpty() && host.contains(h.trim())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDelayedRegisterEnabled() {
        return ConfigManager.getInstance().equalsString(TransportConfigureItem.BIND_CELLULAR_DELAYED_REGISTER, "T");
    }

    public static boolean isCellularToastEnabled() {
        return ConfigManager.getInstance().equalsString(TransportConfigureItem.CELLULAR_TOAST_SWITCH, "T");
    }

    public static boolean isVendorNetCapabilityEnabled() {
        return ConfigManager.getInstance().equalsString(TransportConfigureItem.VENDOR_NET_CAPABILITY_SWITCH, "T");
    }

    /** The API is in the comma-separated RPC_EXT_BLACK_LIST, so its RPCs carry no extension envelope. */
    public static boolean isInRpcExtBlackList(String operationType) {
        String list = ConfigManager.getInstance().getStringValue(TransportConfigureItem.RPC_EXT_BLACK_LIST);
        if (list == null || operationType == null) {
            return false;
        }
        for (String api : list.split(",")) {
            if (api.trim().equals(operationType)) {
                return true;
            }
        }
        return false;
    }

    /** Removes every cookie of the app. */
    public static void clearCookies() {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    /** Records the protocol of the request; a secure one also as TLS. */
    public static void updateProtocol(boolean secure, String protocol, RequestContext context) {
        i.d(context.monitorData, "PROTOCOL", protocol);
        if (secure) {
            i.d(context.monitorData, "TLS", "T");
        }
    }
}
