// Stand-in for the mPaaS core's component init parameter (com.mpaas.core.ComponentInitParam): named by getName.
package com.mpaas.core;

public abstract class ComponentInitParam {
    public abstract String getName();
}
