/*
 * Keeps process-wide static state for MYWeb events. onEventHandler logs each event and records its
 * code, and onCallbackHandler stores the latest callback message. reset and clearMessage return
 * the fields to their initial values. All fields are plain statics with no synchronization, so
 * every caller shares one set of state.
 */
package com.alipay.mobile.nebulax.integration.mpaas.myweb;

import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds received MYWeb event codes and callback message state.
 */
public final class MYWebStatesHandler {
    public static final String TAG = "MYWebStatesHandler";
    public static final int codeZero = 0;
    public static final int codeOne = 1;
    public static final int codeTwo = 2;
    public static final int codeThree = 3;
    public static final int codeUnknown = 1001;

    /**
     * Because this is a set, a repeated code is kept once and the order of arrival is lost.
     */
    public static Set<Integer> eventCodes = new HashSet<>();
    public static int lastEventCode = -1;
    public static int previousEventCode = -1;
    public static boolean hasMessage = false;
    public static String message = "";
    public static boolean handled = false;

    /**
     * Restores every field to its declared initial value, where -1 means no event code.
     */
    public static void reset() {
        eventCodes.clear();
        lastEventCode = -1;
        previousEventCode = -1;
        hasMessage = false;
        message = "";
        handled = false;
    }

    public static void clearMessage() {
        hasMessage = false;
        message = "";
    }

    public static void onEventHandler(int code, String msg) {
        RVLogger.d(TAG, new StringBuilder().append("onEventHandler code: ").append(code).append(", message: ").append(msg).toString());

        eventCodes.add(code);
    }

    /**
     * Overwrites any earlier message. hasMessage stays true until clearMessage or reset is called.
     */
    public static void onCallbackHandler(String msg) {
        hasMessage = true;
        message = msg;
    }
}
