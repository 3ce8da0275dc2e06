/*
 * Implements StorageManager with no storage behind it: reads return null, saves report false and
 * removals report true, whatever the key.
 */
package storage;

import com.alipay.mobile.common.netsdkextdependapi.storager.StorageManager;

import java.io.Serializable;

public class NoOpStorageManager implements StorageManager {

    @Override
    public Serializable getSerializable(String key) {
        return null;
    }

    @Override
    public boolean saveSerializable(final String key, Serializable value, long expTime) {
        return false;
    }

    @Override
    public boolean remove(final String key) {
        return true;
    }
}
