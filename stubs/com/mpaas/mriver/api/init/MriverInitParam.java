/*
 * Stand-in for Mriver's init parameters (the mini-program component of mPaaS). When MP.init starts it, the mini
 * program engine is initialized and the callback's onInit is called, or onError if that fails.
 */
package com.mpaas.mriver.api.init;

import android.app.Application;

import com.mpaas.core.ComponentInitParam;
import com.mpaas.mriver.api.engine.MriverEngine;

public class MriverInitParam extends ComponentInitParam {
    public interface MriverInitCallback {
        void onInit();

        void onError(Exception e);
    }

    private MriverInitCallback callback;

    public static MriverInitParam getDefault() {
        return new MriverInitParam();
    }

    public MriverInitParam setMriverInitCallback(MriverInitCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public String getName() {
        return "com.mpaas.android.MRIVER";
    }

    @Override
    protected void onMPInit(Application application) {
        try {
            MriverEngine.init(application);
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
            return;
        }
        if (callback != null) {
            callback.onInit();
        }
    }
}
