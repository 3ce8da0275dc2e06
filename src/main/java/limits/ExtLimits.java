package limits;

import android.text.TextUtils;

import com.alipay.mobile.common.transport.config.TransportConfigureItem;

import app.transport.config.ConfigManager;

/**
 * The most bytes of extension values an RPC may carry: RPC_EXT_LEN_LIMIT of the transport config, else 2048.
 */
public final class ExtLimits {
    public static final int DEFAULT_LIMIT = 2048;

    private ExtLimits() {
    }

    public static int getExtLenLimit(String operationType) {
        String value = ConfigManager.getInstance().getStringValue(TransportConfigureItem.RPC_EXT_LEN_LIMIT);
        if (TextUtils.isEmpty(value)) {
            return DEFAULT_LIMIT;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return DEFAULT_LIMIT;
        }
    }
}
