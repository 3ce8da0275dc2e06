/*
 * Stand-in for the MYWeb kernel's render-process-gone detail.
 */
package com.alipay.mywebview.sdk;

public abstract class RenderProcessGoneDetail {
    public abstract boolean didCrash();

    public abstract int rendererPriorityAtExit();
}
