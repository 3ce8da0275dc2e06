/*
 * Stand-in for the Nebula container's H5KeyboardManager: which page keyboard is up. A page-rendered input marks
 * itself showing; hiding the native input drops that mark.
 */
package com.alipay.mobile.nebula.keyboard;

public class H5KeyboardManager {
    private static final H5KeyboardManager INSTANCE = new H5KeyboardManager();

    private volatile boolean inPageRenderInputShowing;

    public static H5KeyboardManager getInstance() {
        return INSTANCE;
    }

    public void setInPageRenderInputShowing(boolean showing) {
        inPageRenderInputShowing = showing;
    }

    public boolean isInPageRenderInputShowing() {
        return inPageRenderInputShowing;
    }

    public void hideNativeInput() {
        inPageRenderInputShowing = false;
    }
}
