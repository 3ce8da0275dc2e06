/*
 * Stand-in for Ariver's SimpleBridgeExtension, the base of a JS bridge extension. The container stand-in
 * (com.mpaas.mriver.api.engine.MriverEngine) makes one instance of each registered extension, calls
 * onInitialized, routes each JS action to the @ActionFilter method of that name, and calls onFinalized when the
 * last app closes.
 */
package com.alibaba.ariver.kernel.api.extension.bridge;

import com.alibaba.ariver.kernel.api.security.Permission;

public abstract class SimpleBridgeExtension {
    public void onInitialized() {
    }

    public void onFinalized() {
    }

    public Permission permit() {
        return null;
    }
}
