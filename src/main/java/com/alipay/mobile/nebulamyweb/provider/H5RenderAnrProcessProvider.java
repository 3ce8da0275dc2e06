package com.alipay.mobile.nebulamyweb.provider;

/**
 * Handles a hung render process when killing it is not possible (registered with H5Utils.setProvider under this
 * interface's name).
 */
public interface H5RenderAnrProcessProvider {
    void processRenderANR();
}
