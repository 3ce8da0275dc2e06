/*
 * Stand-in for Ariver's RVProxy, the container's service locator: one instance of each service class asked for.
 */
package com.alibaba.ariver.kernel.common;

import java.util.HashMap;
import java.util.Map;

public class RVProxy {
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    public static synchronized <T> T get(Class<T> type) {
        Object service = SERVICES.get(type);
        if (service == null) {
            try {
                service = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                return null;
            }
            SERVICES.put(type, service);
        }
        return type.cast(service);
    }
}
