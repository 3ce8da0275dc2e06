/*
 * Holds transport settings in a concurrent map keyed by config name. The map is seeded once from
 * the "android_network_core" preferences when getInstance first runs. Reads fall back to each
 * item's default when nothing is stored. setValue changes memory only, while updateConfig also
 * writes the values to a preferences file.
 */
package app.transport.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alipay.mobile.common.transport.config.TransportConfigureItem;
import com.alipay.mobile.common.transport.utils.l1_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The transport config store: values by TransportConfigureItem, set in memory or by a persisted update. It starts
 * from the values persisted under "android_network_core".
 */
public class ConfigManager {
    public static final String PREFS_NAME = "android_network_core";

    public static ConfigManager instance;

    public final Map<String, String> values = new ConcurrentHashMap<>();

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    ConfigManager manager = new ConfigManager();
                    // Seeds from the preferences through the context l1_2.a() returns. A null
                    // context leaves the store empty, so only defaults come back.
                    manager.load(l1_2.a());
                    instance = manager;
                }
            }
        }
        return instance;
    }

    public void load(Context context) {
        if (context == null) {
            return;
        }
        for (Map.Entry<String, ?> e : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getAll().entrySet()) {
            // Only string entries are taken; booleans, numbers and string sets in the file are
            // ignored.
            if (e.getValue() instanceof String) {
                values.put(e.getKey(), (String) e.getValue());
            }
        }
    }

    /** The value set for item, else its default. */
    public String getStringValue(TransportConfigureItem item) {
        String value = values.get(item.getConfigName());
        return value != null ? value : item.getDefaultValue();
    }

    public boolean equalsString(TransportConfigureItem item, String expected) {
        return TextUtils.equals(getStringValue(item), expected);
    }

    public void setValue(TransportConfigureItem item, String value) {
        // Null clears the override, so getStringValue returns the item's default again.
        if (value == null) {
            values.remove(item.getConfigName());
        } else {
            values.put(item.getConfigName(), value);
        }
    }

    /** Takes the values (by config name) and persists them in the preferences file of that name. */
    public void updateConfig(Context context, Map<String, String> updates, String prefsName) {
        // getInstance reads back only the file named PREFS_NAME, so updates persisted under
        // another name last only in memory for this process.
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> e : updates.entrySet()) {
            if (e.getValue() == null) {
                values.remove(e.getKey());
            } else {
                values.put(e.getKey(), e.getValue());
            }
            // Null values are written too; SharedPreferences treats putString with null as
            // removing the key, which matches the in-memory removal.
            editor.putString(e.getKey(), e.getValue());
        }
        editor.commit();
    }
}
