package com.jaltetia.zhixiaole;

import android.app.Application;

import virtualcard.VirtualCardUtils;

/**
 * The application: the channels and helpers reach the process-wide context through it; it sets up the virtual
 * card SDK, which the virtualcard channel opens.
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
        VirtualCardUtils.getInstance().initVirtualCard(this, false);
    }
}
