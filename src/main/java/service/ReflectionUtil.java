package service;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Makes a service implementation by class name, and the log the service holders write to. */
public class ReflectionUtil {
    public static final Logger LOGGER = Logger.getLogger("netsdkextdepend");

    public static <T> T newInstance(String className, Class<T> type)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        return type.cast(Class.forName(className).newInstance());
    }

    public static boolean isLoggable(Level level) {
        return LOGGER.isLoggable(level);
    }

    public static void log(Level level, String msg) {
        LOGGER.log(level, msg);
    }

    public static void log(Level level, String msg, Throwable t) {
        LOGGER.log(level, msg, t);
    }
}
