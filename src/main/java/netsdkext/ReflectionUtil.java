/*
 * Builds an object reflectively from its class name. ServiceHolder logs to this class's shared
 * logger.
 */
package netsdkext;

import java.util.logging.Logger;

/**
 * Makes an implementation from its class name.
 */
public final class ReflectionUtil {
    public static final Logger logger = Logger.getLogger("netsdkext");

    private ReflectionUtil() {
    }

    public static <T> T createInstance(String className, Class<T> type)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        // The class needs a public no-argument constructor; an object of the wrong type fails the
        // cast.
        return type.cast(Class.forName(className).newInstance());
    }
}
