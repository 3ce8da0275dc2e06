/*
 * Creates each holder's service once, under double-checked locking: it tries createService, falls
 * back to createDefaultService, and then keeps returning that object.
 */
package netsdkext;

/**
 * Holds one service: the implementation named for it when that class loads, else the default.
 */
public abstract class ServiceHolder<T> {
    /**
     * Volatile, so the unlocked check sees a fully built service.
     */
    public volatile T service;

    public T getService() {
        if (service == null) {
            synchronized (this) {
                if (service == null) {
                    T impl = null;
                    try {
                        impl = createService();
                    } catch (Throwable e) {
                        // Any Throwable, including a missing class, is only logged, and the
                        // default is used instead.
                        ReflectionUtil.logger.info(getClass().getSimpleName() + " no implementation: " + e);
                    }
                    service = impl != null ? impl : createDefaultService();
                }
            }
        }
        return service;
    }

    public abstract T createDefaultService();

    public abstract T createService() throws ClassNotFoundException, IllegalAccessException, InstantiationException;
}
