/*
 * Stand-in for Ariver's remote debugging (IDE connection, debug panel). No IDE can connect to this host, so there
 * is never a session and a message has nowhere to go. A debug or inspect version is a mini app started with
 * nbsource "debug" or "inspect".
 */
package com.alibaba.ariver.remotedebug.utils;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.common.utils.BundleUtils;

public class RemoteDebugUtils {
    public static boolean isRemoteDebugConnected(Page page) {
        return false;
    }

    public static boolean isDebugPanelExists(Page page) {
        return false;
    }

    public static void sendMessageToRemoteDebugOrVConsole(Page page, String type, String message) {
    }

    public static boolean isDebugVersion(Page page) {
        return "debug".equals(nbsource(page));
    }

    public static boolean isInspectVersion(Page page) {
        return "inspect".equals(nbsource(page));
    }

    private static String nbsource(Page page) {
        return page.getApp() == null ? null : BundleUtils.getString(page.getApp().getStartParams(), "nbsource");
    }
}
