/*
 * Stand-in for mPaaS's MPInitParam: the components to start and the callback for when they are started.
 */
package com.mpaas.core;

import java.util.ArrayList;
import java.util.List;

public class MPInitParam {
    public interface MPCallback {
        void onInit();
    }

    final List<ComponentInitParam> components = new ArrayList<>();
    MPCallback callback;

    public static MPInitParam obtain() {
        return new MPInitParam();
    }

    public MPInitParam setCallback(MPCallback callback) {
        this.callback = callback;
        return this;
    }

    public MPInitParam addComponentInitParam(ComponentInitParam param) {
        components.add(param);
        return this;
    }
}
