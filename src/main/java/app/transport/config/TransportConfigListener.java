/*
 * Reacts to the config-changed event for "android_network_core". The value is parsed as JSON, and
 * each TransportConfigureItem whose name appears in it is set on the ConfigManager singleton, in
 * memory only.
 */
package app.transport.config;

import android.text.TextUtils;

import com.alipay.mobile.common.transport.config.ConfigChangedListener;
import com.alipay.mobile.common.transport.config.TransportConfigureItem;
import com.alipay.mobile.common.transport.utils.b0_2;

import org.json.JSONObject;

/**
 * Takes the "android_network_core" config, a JSON object of transport config names and values, into ConfigManager.
 */
public class TransportConfigListener implements ConfigChangedListener {
    public static final String CONFIG_KEY = "android_network_core";

    public static TransportConfigListener instance;

    public static TransportConfigListener getInstance() {
        if (instance == null) {
            synchronized (TransportConfigListener.class) {
                if (instance == null) {
                    instance = new TransportConfigListener();
                }
            }
        }
        return instance;
    }

    @Override
    public void configChangedEvent(String key, String value) {
        // Other keys and empty values are ignored, and the current settings stay as they are.
        if (!TextUtils.equals(CONFIG_KEY, key) || TextUtils.isEmpty(value)) {
            return;
        }
        try {
            // Parsing happens before any item is set, so malformed JSON changes nothing and is
            // only passed to b0_2.f.
            JSONObject json = new JSONObject(value);
            for (TransportConfigureItem item : TransportConfigureItem.values()) {
                // JSON names that match no item are skipped.
                if (json.has(item.getConfigName())) {
                    ConfigManager.getInstance().setValue(item, json.optString(item.getConfigName()));
                }
            }
        } catch (Throwable e) {
            b0_2.f("TransportConfigListener", "parse config exp, value: " + value, e);
        }
    }

    @Override
    public String getKey() {
        return CONFIG_KEY;
    }
}
