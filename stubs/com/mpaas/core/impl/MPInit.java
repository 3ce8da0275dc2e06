// Stand-in for the mPaaS core's init parameters (com.mpaas.core.impl.MPInit): the component parameters the host
// application added at MP.init, by name.
package com.mpaas.core.impl;

import com.mpaas.core.ComponentInitParam;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MPInit {
    private static final MPInit PARAM = new MPInit();

    private final Map<String, ComponentInitParam> params = new ConcurrentHashMap<>();

    public static MPInit getMPInitParam() { return PARAM; }

    public MPInit addComponentInitParam(ComponentInitParam param) {
        params.put(param.getName(), param);
        return this;
    }

    public ComponentInitParam getComponentInitParam(String name) { return params.get(name); }
}
