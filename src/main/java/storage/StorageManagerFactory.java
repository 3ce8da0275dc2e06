package storage;

import com.alipay.mobile.common.netsdkextdependapi.storager.StorageManager;

import x4.ImplClassNames;
import x4.ReflectionUtil;
import x4.ServiceHolder;

public class StorageManagerFactory extends ServiceHolder<StorageManager> {

    public static StorageManagerFactory instance;

    /**
     * Creates the shared factory lazily. The second null check under the lock stops two racing
     * threads from each creating an instance.
     */
    public static final StorageManagerFactory getInstance() {
        if (instance != null)
            return instance;
        synchronized (StorageManagerFactory.class) {
            if (instance == null)
                instance = new StorageManagerFactory();
            return instance;
        }
    }

    @Override
    public StorageManager createFallback() {
        return new NoOpStorageManager();
    }

    @Override
    public StorageManager loadImplementation() throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        return ReflectionUtil.newInstance(ImplClassNames.STORAGE_MANAGER, StorageManager.class);
    }
}
