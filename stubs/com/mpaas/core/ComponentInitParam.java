/*
 * Stand-in for mPaaS's ComponentInitParam: the init parameters of one mPaaS component, which MP.init hands to
 * that component.
 */
package com.mpaas.core;

import android.app.Application;

public abstract class ComponentInitParam {
    public abstract String getName();

    /** Called by MP.init to start the component. */
    protected void onMPInit(Application application) {
    }
}
