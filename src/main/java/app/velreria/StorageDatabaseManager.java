package app.velreria;

import android.content.Context;

import com.alibaba.ariver.commonability.file.MD5Util;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens one StorageDatabase per appId and userId, kept open for reuse (the database file is named by the MD5 of
 * the two, so ids need no escaping).
 */
public class StorageDatabaseManager {

    private static StorageDatabaseManager instance;

    private final Context context;
    private final Map<String, StorageDatabase> storages = new HashMap<>();

    private StorageDatabaseManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized StorageDatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new StorageDatabaseManager(context);
        }
        return instance;
    }

    public synchronized StorageDatabase getStorage(String appId, String userId) {
        String name = "velreria_" + MD5Util.getMD5String(appId + "\n" + userId) + ".db";
        StorageDatabase storage = storages.get(name);
        if (storage == null) {
            storage = new StorageDatabase(context, name);
            storages.put(name, storage);
        }
        return storage;
    }
}
