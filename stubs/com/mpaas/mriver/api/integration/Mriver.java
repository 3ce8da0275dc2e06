/*
 * Stand-in for Mriver's integration entry. startApp runs a mini app in the container: its start params are the
 * given ones plus its appId, it goes on top of MriverApp's stack and its page host (MriverAppActivity) is started.
 * The mini app's package and renderer are not here; its JS API calls enter through MriverEngine.sendToNative.
 */
package com.mpaas.mriver.api.integration;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.ariver.app.api.App;
import com.mpaas.mriver.api.app.MriverApp;
import com.mpaas.mriver.api.engine.MriverEngine;

public class Mriver {
    public static App startApp(Context context, String appId, Bundle params) {
        if (!MriverEngine.isInited()) {
            throw new IllegalStateException("Mriver is not initialized");
        }
        Bundle startParams = params == null ? new Bundle() : new Bundle(params);
        startParams.putString("appId", appId);
        App app = MriverApp.push(appId, startParams);
        MriverAppActivity.show(context, app);
        return app;
    }
}
