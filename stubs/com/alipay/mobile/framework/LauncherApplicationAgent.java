// Stand-in for the mPaaS framework's launcher agent (LauncherApplicationAgent), a host: its micro-application
// context finds the framework's services by interface name.
package com.alipay.mobile.framework;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LauncherApplicationAgent {
    private static final LauncherApplicationAgent INSTANCE = new LauncherApplicationAgent();

    private final MicroApplicationContext context = new MicroApplicationContext();

    public static LauncherApplicationAgent getInstance() { return INSTANCE; }

    public MicroApplicationContext getMicroApplicationContext() { return context; }

    public static final class MicroApplicationContext {
        private final Map<String, Object> services = new ConcurrentHashMap<>();

        public Object findServiceByInterface(String name) {
            Object service = services.get(name);
            if (service == null && name.equals("com.alipay.mobile.base.config.ConfigService")) {
                service = new com.alipay.mobile.base.config.ConfigService();
                services.put(name, service);
            }
            return service;
        }
    }
}
