/*
 * Keeps one lazily created factory and gives ServiceHolder two builders: reflective loading of the
 * class named by ImplClassNames.STORAGE_MANAGER, or a NoOpStorageManager.
 */
package storage;

import com.alipay.mobile.common.netsdkextdependapi.storager.StorageManager;

import service.ImplClassNames;
import service.ReflectionUtil;
import service.ServiceHolder;

public class StorageManagerFactory extends ServiceHolder<StorageManager> {

    public static StorageManagerFactory instance;

    public static final StorageManagerFactory getInstance() {
        if (instance != null)
            return instance;
        synchronized (StorageManagerFactory.class) {
            // The check is repeated under the lock so that a thread which waited here does not
            // replace an instance another thread has just built.
            if (instance == null)
                instance = new StorageManagerFactory();
            return instance;
        }
    }

    @Override
    public StorageManager createDefault() {
        return new NoOpStorageManager();
    }

    @Override
    public StorageManager createImpl() throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        return ReflectionUtil.newInstance(ImplClassNames.STORAGE_MANAGER, StorageManager.class);
    }
}
