package encrypt;

import android.net.Uri;
import android.text.TextUtils;

import com.alipay.mobile.common.transport.config.TransportConfigureItem;
import com.alipay.mobile.common.transport.http.s_2;

import app.transport.config.ConfigManager;

/**
 * The RPC self-encryption switches of the transport config: on ("T"), a key to encrypt with, the gateway hosts
 * that take it (comma-separated), and whether it is on by default for every RPC.
 */
public final class SelfEncryptSwitch {
    private SelfEncryptSwitch() {
    }

    public static boolean isRpcSelfEncryptOn() {
        return ConfigManager.getInstance().equalsString(TransportConfigureItem.RPC_SELF_ENCRYPT, "T");
    }

    public static boolean isNeedSelfEncrypt() {
        return isRpcSelfEncryptOn()
                && !TextUtils.isEmpty(ConfigManager.getInstance().getStringValue(TransportConfigureItem.RPC_SELF_ENCRYPT_KEY));
    }

    public static boolean isInGwWhiteList(s_2 request) {
        String hosts = ConfigManager.getInstance().getStringValue(TransportConfigureItem.SELF_ENCRYPT_GW_LIST);
        String host = request == null || request.a0() == null ? null : Uri.parse(request.a0()).getHost();
        if (TextUtils.isEmpty(hosts) || TextUtils.isEmpty(host)) {
            return false;
        }
        for (String h : hosts.split(",")) {
            if (host.equalsIgnoreCase(h.trim())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDefaultGlobalCrypt() {
        return ConfigManager.getInstance().equalsString(TransportConfigureItem.RPC_SELF_ENCRYPT_GLOBAL, "T");
    }
}
