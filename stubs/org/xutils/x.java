/*
 * Stand-in for xUtils3's entry class org.xutils.x (xUtils is an AAR not served as a jar): Ext.init keeps the
 * application, http() hands requests on to okhttp (see org.xutils.http.HttpManagerImpl).
 */
package org.xutils;

import android.app.Application;

import org.xutils.http.HttpManagerImpl;

public final class x {
    private static final HttpManagerImpl HTTP = new HttpManagerImpl();

    private x() {
    }

    public static HttpManagerImpl http() {
        return HTTP;
    }

    public static class Ext {
        private static Application app;
        private static boolean debug;

        public static void init(Application application) {
            app = application;
        }

        public static void setDebug(boolean value) {
            debug = value;
        }
    }
}
