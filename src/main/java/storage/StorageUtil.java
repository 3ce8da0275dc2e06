/*
 * Static wrappers over the StorageManager returned by the factory singleton's getService, which is
 * looked up again on every call. Each wrapper catches any Throwable, logs it at WARNING through
 * ReflectionUtil.log, and returns the same fallback NoOpStorageManager gives.
 */
package storage;

import com.alipay.mobile.common.netsdkextdependapi.storager.StorageManager;

import java.io.Serializable;
import java.util.logging.Level;

import service.ReflectionUtil;

public class StorageUtil {
    public static final StorageManager getStorage() {
        return StorageManagerFactory.getInstance().getService();
    }

    public static final Serializable getSerializable2(final String key) {
        try {
            // The lookup sits inside the try, so a failure in getStorage itself is also caught.
            return getStorage().getSerializable(key);
        } catch (Throwable t) {
            ReflectionUtil.log(Level.WARNING, "[StorageUtil#getSerializable] Exception: " + t.toString(), t);
        }
        return null;
    }

    public static final boolean remove2(final String key) {
        try {
            return getStorage().remove(key);
        } catch (Throwable t) {
            ReflectionUtil.log(Level.WARNING, "[StorageUtil#remove] Exception: " + t.toString(), t);
        }
        // A failed remove still reports true, so callers cannot tell a thrown failure from
        // success.
        return true;
    }

    public static final boolean saveSerializable2(final String key, Serializable value, long expTime) {
        try {
            return getStorage().saveSerializable(key, value, expTime);
        } catch (Throwable t) {
            ReflectionUtil.log(Level.WARNING, "[StorageUtil#saveSerializable] Exception: " + t.toString(), t);
        }
        return false;
    }

}
