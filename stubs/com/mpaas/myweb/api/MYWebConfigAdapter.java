/*
 * Stand-in for the mPaaS MYWeb API's config adapter: a host hook that adds kernel command-line switches.
 */
package com.mpaas.myweb.api;

import com.alipay.mywebview.sdk.setup.MYWebViewSetupSettings;

import java.util.Map;

public interface MYWebConfigAdapter {
    void configCommandLineSwitch(MYWebViewSetupSettings settings, Map<String, String> cmdLineSwitch);
}
