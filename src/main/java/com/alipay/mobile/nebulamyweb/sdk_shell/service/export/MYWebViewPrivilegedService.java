/*
 * Six nested subclasses share one privileged-service implementation whose only override reports a
 * fixed inner service class name. Each nested class adds no members, so all six return the same
 * name.
 */
package com.alipay.mobile.nebulamyweb.sdk_shell.service.export;

import webview.loader.BaseWebViewService;

public class MYWebViewPrivilegedService extends BaseWebViewService {

    @Override
    public String getInnerServiceClassName() {
        return "com.alipay.mobile.nebulamyweb.sdk_shell.service.MYWebViewPrivilegedService0";
    }

    /**
     * These variants differ only by class name and inherit the same inner service class name.
     */
    public static class Main_0 extends MYWebViewPrivilegedService {}
    public static class Lite1 extends MYWebViewPrivilegedService {}
    public static class Lite2 extends MYWebViewPrivilegedService {}
    public static class Lite3 extends MYWebViewPrivilegedService {}
    public static class Lite4 extends MYWebViewPrivilegedService {}
    public static class Lite5 extends MYWebViewPrivilegedService {}
}
