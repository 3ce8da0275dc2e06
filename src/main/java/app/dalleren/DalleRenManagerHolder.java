/*
 * Lazily created singleton ServiceHolder for NwThreadManager that offers two ways to build the
 * service: createImpl instantiates the class named by ImplClassNames.NW_THREAD_MANAGER_IMPL
 * through ReflectionUtil, and createDefault builds a fresh DalleRenPool.
 */
package app.dalleren;

import com.alipay.mobile.common.netsdkextdependapi.thread.NwThreadManager;

import service.ImplClassNames;
import service.ReflectionUtil;
import service.ServiceHolder;
import holderlock.HolderLock;

public class DalleRenManagerHolder extends ServiceHolder<NwThreadManager> {

    public static DalleRenManagerHolder instance;

    public static final DalleRenManagerHolder getInstance() {
        if (instance != null) {
            return instance;
        }

        // The lock is the shared HolderLock class, not this class, so creation is serialised with
        // any other code using that lock; the second null check stops a thread that waited here
        // from replacing an instance built meanwhile.
        synchronized (HolderLock.class) {
            if (instance != null) {
                return instance;
            }
            instance = new DalleRenManagerHolder();
            return instance;
        }
    }

    @Override
    public NwThreadManager createDefault() {
        return new DalleRenPool();
    }

    @Override
    public NwThreadManager createImpl() throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        String className = ImplClassNames.NW_THREAD_MANAGER_IMPL;
        // Any of the declared reflection exceptions propagates to the caller when the named class
        // cannot be found or instantiated.
        return ReflectionUtil.newInstance(className, NwThreadManager.class);
    }
}
