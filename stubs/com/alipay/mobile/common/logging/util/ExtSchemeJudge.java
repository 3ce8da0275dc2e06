/*
 * Stand-in for mPaaS's launch-scheme judge: whether this launch asks for the UC kernel on the main render path.
 * No launch here does, so it stays false unless the host marks it.
 */
package com.alipay.mobile.common.logging.util;

public final class ExtSchemeJudge {
    private static final ExtSchemeJudge INSTANCE = new ExtSchemeJudge();
    private volatile boolean ucMainRender;

    private ExtSchemeJudge() {
    }

    public static ExtSchemeJudge getInstance() {
        return INSTANCE;
    }

    public boolean isUcMainRender() {
        return ucMainRender;
    }

    public void setUcMainRender(boolean ucMainRender) {
        this.ucMainRender = ucMainRender;
    }
}
