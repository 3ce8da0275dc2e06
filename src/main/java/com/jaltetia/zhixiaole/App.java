package com.jaltetia.zhixiaole;

import android.app.Application;

/**
 * The application: the channels and helpers reach the process-wide context through it.
 */
public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    public static Application getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
