package service;

import java.util.logging.Level;

/**
 * Holds one service of type T: the implementation named in ImplClassNames when it loads, else the default.
 * Made on first use.
 */
public abstract class ServiceHolder<T> {
    private volatile T service;

    public abstract T createDefault();

    public abstract T createImpl() throws ClassNotFoundException, IllegalAccessException, InstantiationException;

    public T getService() {
        if (service == null) {
            synchronized (this) {
                if (service == null) {
                    T made = null;
                    try {
                        made = createImpl();
                    } catch (Throwable t) {
                        ReflectionUtil.log(Level.INFO, "[" + getClass().getSimpleName() + "] no implementation: " + t);
                    }
                    service = made != null ? made : createDefault();
                }
            }
        }
        return service;
    }
}
