/*
 * Stand-in for Ariver's remote debugging (IDE connection, debug panel). No IDE can connect to this host, so there
 * is never a session and a message has nowhere to go.
 */
package com.alibaba.ariver.remotedebug.utils;

import com.alibaba.ariver.app.api.Page;

public class RemoteDebugUtils {
    public static boolean isRemoteDebugConnected(Page page) {
        return false;
    }

    public static boolean isDebugPanelExists(Page page) {
        return false;
    }

    public static void sendMessageToRemoteDebugOrVConsole(Page page, String type, String message) {
    }
}
