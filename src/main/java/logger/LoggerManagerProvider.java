/*
 * Provides the LoggerManager used by LoggerFacade through a lazily created singleton holder. It
 * gives ServiceHolder two factories: createImpl builds the class named by
 * ImplClassNames.loggerManager by reflection and throws when that class cannot be loaded or
 * instantiated, and createDefault returns the logcat logger.
 */
package logger;

import com.alipay.mobile.common.netsdkextdependapi.logger.LoggerManager;

import service.ImplClassNames;
import service.ReflectionUtil;
import service.ServiceHolder;

public class LoggerManagerProvider extends ServiceHolder<LoggerManager> {
    public static volatile LoggerManagerProvider instance;

    @Override
    public LoggerManager createDefault() {
        return new LogcatLoggerManager();
    }

    @Override
    public LoggerManager createImpl() throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        return ReflectionUtil.newInstance(ImplClassNames.loggerManager, LoggerManager.class);
    }

    /**
     * The volatile field lets the unlocked first check see a fully constructed provider, and the
     * re-check under the class lock keeps concurrent first callers to a single instance.
     */
    public static final LoggerManagerProvider getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (LoggerManagerProvider.class) {
            if (instance == null) {
                instance = new LoggerManagerProvider();
            }
        }
        return instance;
    }
}
