/*
 * Caches one KeyValueStore per preferences name for the whole process, so callers asking for the
 * same name share one store and its pending editor; the first caller's context opens the
 * private-mode preferences.
 */
package storage;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * One KeyValueStore per name, over the app's SharedPreferences of that name.
 */
public class KeyValueStoreProvider {

    private static final Map<String, KeyValueStore> STORES = new HashMap<>();

    public static synchronized KeyValueStore getStore(Context context, String name) {
        KeyValueStore store = STORES.get(name);
        if (store == null) {
            store = new KeyValueStore(context.getSharedPreferences(name, Context.MODE_PRIVATE));
            STORES.put(name, store);
        }
        return store;
    }
}
