/*
 * Finds a string resource ID for an exception by looking up its class in a registry, falling back
 * to the closest registered superclass. It also walks the cause chain until some link matches.
 * register fills the map and returns the mapper so registrations can be chained. findResourceId
 * calls lookupResourceId on each link and logs at FINE level when nothing matches.
 */
package app.errors;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.greenrobot.eventbus.Logger;

/**
 * Maps exceptions to string resource IDs.
 */
public class ErrorResourceMapper {
    public final Map<Class<? extends Throwable>, Integer> resourceIdByException = new HashMap<>();

    public ErrorResourceMapper register(Class<? extends Throwable> exception, int id) {
        resourceIdByException.put(exception, id);
        return this;
    }

    public Integer findResourceId(Throwable throwable) {
        // The walk is capped at 20 links, so a long or looping cause chain still ends; it also
        // stops when the cause is null or is the original throwable again.
        int chainSize = 20;
        Throwable t = throwable;
        do {
            Integer resourceId = lookupResourceId(t);
            if (resourceId != null) {
                return resourceId;
            }
            t = t.getCause();
        } while (--chainSize > 0 && t != throwable && t != null);
        Logger.Default.get().log(Level.FINE, "No specific message resource ID found for " + throwable);
        return null;
    }

    public Integer lookupResourceId(Throwable throwable) {
        Class<?> errorClass = throwable.getClass();
        Integer resourceId = resourceIdByException.get(errorClass);
        if (resourceId == null) {
            // check superclasses, preferring the most specific registered type
            Integer foundResId = null;
            Class<?> matchingClass = null;
            for (Map.Entry<Class<? extends Throwable>, Integer> entry : resourceIdByException.entrySet()) {
                Class<?> registeredType = entry.getKey();
                // A registered type matches when it is a superclass of the error; among matches,
                // the one that is a subclass of the current best wins. For a FileNotFoundException
                // with Exception and IOException registered, IOException is chosen whichever entry
                // the map yields first.
                if (registeredType.isAssignableFrom(errorClass)) {
                    if (matchingClass == null || matchingClass.isAssignableFrom(registeredType)) {
                        matchingClass = registeredType;
                        foundResId = entry.getValue();
                    }
                }
            }
            resourceId = foundResId;
        }
        return resourceId;
    }
}
