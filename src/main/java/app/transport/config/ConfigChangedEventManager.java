/*
 * Keeps a fixed set of config listeners in step with configuration values. init, which runs once,
 * registers a broadcast receiver, builds the listener list and gives each listener its value from
 * o0_2.k. Listeners with no such value may fall back to the config service. updateConfig pulls
 * fresh values from ConfigServiceUtil, hands them to the listeners, passes them to o0_2.w and
 * sends them in a package-scoped broadcast, which ConfigChangeReceiver turns back into listener
 * calls. d0_2.U(context) decides which receiver is installed: a local one that triggers a full
 * update, or a platform one that applies the broadcast's extras.
 */
package app.transport.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alipay.mobile.common.transport.config.ConfigChangedListener;
import com.alipay.mobile.common.transport.utils.b0_2;
import com.alipay.mobile.common.transport.utils.d0_2;
import com.alipay.mobile.common.transport.utils.k0_2;
import com.alipay.mobile.common.transport.utils.o0_2;

import configservice.ConfigServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConfigChangedEventManager {
    public static ConfigChangedEventManager instance;
    /**
     * Set up by registerDefaultListeners, which init calls; null before that.
     */
    public List<ConfigChangedListener> listeners;
    /**
     * Set only after loadCachedConfig returns, so init repeats nothing on later calls.
     */
    public boolean initialized = false;

    /**
     * With checkIfEmpty false, listeners whose new value is empty are skipped and keep their
     * state. With true, every listener is called even with an empty value, and the result is
     * flagged as a full report. An exception from any listener or call ends the rest of the pass
     * and is handed to b0_2.f.
     */
    public static void updateConfig(Context context, List<ConfigChangedListener> listeners, boolean checkIfEmpty) {
        try {
            Map<String, String> updates = new HashMap();
            Iterator listenerIterator = listeners.iterator();

            while (true) {
                String newValue;
                // The nested loops act as one pass over the listeners: both loop conditions only
                // send control back to the hasNext check.
                do {
                    if (!listenerIterator.hasNext()) {
                        // Nothing is handed to o0_2.w or broadcast when no listener took a value.
                        if (!updates.isEmpty()) {
                            o0_2.w(context, "sdkSharedSwitch", updates);
                            // The flag is put after o0_2.w was called. A receiver that sees it
                            // calls every listener, including those with no extra, matching the
                            // checkIfEmpty pass.
                            if (checkIfEmpty) {
                                updates.put("FWK_CONFIG_CHANGE_FULL_REPORT", "true");
                            }

                            sendConfigChangeBroadcast(context, updates);
                        }
                        return;
                    }

                    ConfigChangedListener listener = (ConfigChangedListener) listenerIterator.next();
                    newValue = ConfigServiceUtil.getConfigValue(listener.getKey());

                    if (!checkIfEmpty && TextUtils.isEmpty(newValue)) {
                        b0_2.l("ConfigChangedEventManager",
                                "updateConfig, key: " + listener.getKey() + ", value is empty");
                    } else {
                        listener.configChangedEvent(listener.getKey(), newValue);
                        // The map is keyed by listener key, so two listeners sharing a key would
                        // leave only the later value in it.
                        updates.put(listener.getKey(), newValue);
                    }
                } while (!checkIfEmpty && TextUtils.isEmpty(newValue));
            }
        } catch (Throwable e) {
            b0_2.f("ConfigChangedEventManager", "updateConfig exception", e);
        }

    }

    /**
     * Each entry becomes a string extra named by its config key, and setPackage limits delivery to
     * this app's own package. An empty map sends nothing.
     */
    public static void sendConfigChangeBroadcast(Context context, Map<String, String> updates) {
        if (!updates.isEmpty()) {
            Intent intent = new Intent("com.alipay.mobile.common.transport.CONFIG_CHANGE");
            intent.setPackage(context.getPackageName());
            Iterator entryIterator = updates.entrySet().iterator();

            while (entryIterator.hasNext()) {
                Map.Entry<String, String> e = (Map.Entry) entryIterator.next();
                intent.putExtra((String) e.getKey(), (String) e.getValue());
            }

            context.sendBroadcast(intent);
        }
    }

    public static ConfigChangedEventManager getInstance() {
        if (instance == null) {
            synchronized (ConfigChangedEventManager.class) {
                if (instance == null) {
                    instance = new ConfigChangedEventManager();
                }
            }
        }

        return instance;
    }

    /**
     * Appends the four listener singletons in a fixed order, which is the order every update
     * visits them; a second call would add duplicates, so only init's guarded path calls it.
     */
    public final void registerDefaultListeners() {
        if (this.listeners == null) {
            this.listeners = new ArrayList();
        }

        this.listeners.add(AftsCdnConfigListener.getInstance());
        this.listeners.add(DtnConfigListener2.getInstance());
        this.listeners.add(TransportConfigListener.getInstance());
        this.listeners.add(StreamRpcConfigListener.getInstance());
    }

    /**
     * In this mode the broadcast carries no values: its extras are ignored and every key is
     * re-read through scheduleFullUpdate.
     */
    public final void registerLocalReceiver(final Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                if (intent != null && TextUtils
                        .equals("com.alipay.mobile.client.CONFIG_CHANGE", intent.getAction())) {
                    ConfigChangedEventManager.this.scheduleFullUpdate(ctx);
                }

            }
        }, new IntentFilter("com.alipay.mobile.client.CONFIG_CHANGE"));
    }

    /** Applies stored values; listeners without one are refreshed from the config service. */
    public final void loadCachedConfig(Context context) {
        List<ConfigChangedListener> emptyListeners = new ArrayList();
        Iterator listenerIterator = this.listeners.iterator();

        while (listenerIterator.hasNext()) {
            ConfigChangedListener listener = (ConfigChangedListener) listenerIterator.next();
            String syncValue = o0_2.k(context, listener.getKey());
            // A listener with no value from o0_2.k is kept for the fallback instead of being
            // called with nothing.
            if (TextUtils.isEmpty(syncValue)) {
                emptyListeners.add(listener);
            } else {
                listener.configChangedEvent(listener.getKey(), syncValue);
            }
        }

        // The config service fallback runs only when d0_2.U(context) is true. It uses checkIfEmpty
        // false, so listeners still without a value keep their defaults.
        if (!emptyListeners.isEmpty() && d0_2.U(context)) {
            updateConfig(context, emptyListeners, false);
        }

    }

    public final void scheduleFullUpdate(final Context context) {
        // The pass goes to k0_2.e instead of running inline, with checkIfEmpty true so every
        // listener is called.
        k0_2.e(new Runnable() {
            @Override
            public void run() {
                ConfigChangedEventManager.updateConfig(context, ConfigChangedEventManager.this.listeners, true);
            }
        });
    }

    public void init(Context context) {
        if (!this.initialized) {
            // Double-checked on the class lock, so concurrent callers perform the setup once.
            synchronized (ConfigChangedEventManager.class) {
                if (!this.initialized) {
                    if (d0_2.U(context)) {
                        this.registerLocalReceiver(context);
                    } else {
                        // From API 33 the flags overload is used, where 4 is
                        // Context.RECEIVER_NOT_EXPORTED. Older versions instead require senders to
                        // hold the app's own CONFIG_CHANGE permission.
                        if (Build.VERSION.SDK_INT >= 33) {
                            context.registerReceiver(new ConfigChangedEventManager.ConfigChangeReceiver(),
                                    new IntentFilter("com.alipay.mobile.common.transport.CONFIG_CHANGE"), 4);
                        } else {
                            context.registerReceiver(new ConfigChangedEventManager.ConfigChangeReceiver(),
                                    new IntentFilter("com.alipay.mobile.common.transport.CONFIG_CHANGE"),
                                    context.getPackageName() + ".permission.CONFIG_CHANGE", null);
                        }
                    }

                    // Listeners must exist before loadCachedConfig, which iterates this.listeners.
                    this.registerDefaultListeners();
                    b0_2.b("ConfigChangedEventManager", "initializing, load config");
                    this.loadCachedConfig(context);
                    this.initialized = true;
                }
            }
        }

    }

    /**
     * Applies a transport CONFIG_CHANGE broadcast: each listener reads the extra named by its key.
     * Without the full-report flag, listeners with a missing or empty extra are skipped; with it,
     * all are called, possibly with null.
     */
    public class ConfigChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context ctx, final Intent intent) {
            if (intent != null && TextUtils
                    .equals("com.alipay.mobile.common.transport.CONFIG_CHANGE", intent.getAction())) {
                // The listener calls run in a Runnable handed to k0_2.e rather than inside
                // onReceive; the final intent is captured for it.
                k0_2.e(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            boolean full = TextUtils
                                    .equals(intent.getStringExtra("FWK_CONFIG_CHANGE_FULL_REPORT"), "true");
                            Iterator listenerIterator = ConfigChangedEventManager.this.listeners.iterator();

                            while (listenerIterator.hasNext()) {
                                ConfigChangedListener listener = (ConfigChangedListener) listenerIterator.next();
                                String value = intent.getStringExtra(listener.getKey());
                                if (full || !TextUtils.isEmpty(value)) {
                                    listener.configChangedEvent(listener.getKey(), value);
                                } else {
                                    b0_2.l("ConfigChangedEventManager",
                                            "NetConfigChangeReceiver#onReceive, key: " + listener.getKey() + ", value is empty");
                                }
                            }
                        } catch (Throwable e) {
                            b0_2.f("ConfigChangedEventManager", "NetConfigChangeReceiver#onReceive exception", e);
                        }

                    }
                });
            }
        }
    }
}
