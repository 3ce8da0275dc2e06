/*
 * Stand-in for mPaaS's MP (framework start-up). init starts each component added to the MPInitParam, in order,
 * then calls the param's callback; a second init does nothing.
 */
package com.mpaas.core;

import android.app.Application;

public class MP {
    private static Application application;

    public static synchronized boolean hasInit() {
        return application != null;
    }

    public static synchronized void init(Application app, MPInitParam param) {
        if (application != null) {
            return;
        }
        application = app;
        for (ComponentInitParam component : param.components) {
            component.onMPInit(app);
        }
        if (param.callback != null) {
            param.callback.onInit();
        }
    }

    public static synchronized Application getApplication() {
        return application;
    }
}
