// Stand-in for the mPaaS framework's MicroApplicationContext: the service registry. A service is looked up by
// its interface name and made once, from the framework's stand-in class of that name.
package com.alipay.mobile.framework;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class MicroApplicationContext {
    private final Map<String, Object> services = new HashMap<>();

    public Application getApplicationContext() { return LauncherApplicationAgent.getInstance().getApplicationContext(); }

    public synchronized Object findServiceByInterface(String name) {
        Object service = services.get(name);
        if (service == null) {
            try {
                service = Class.forName(name).getConstructor().newInstance();
                services.put(name, service);
            } catch (Exception e) {
                return null;
            }
        }
        return service;
    }

    public Object getExtServiceByInterface(String name) { return findServiceByInterface(name); }

    /** The host loads a bundle's code; here every bundle is in the app's own class loader. */
    public void loadBundle(String bundleName) { }
}
