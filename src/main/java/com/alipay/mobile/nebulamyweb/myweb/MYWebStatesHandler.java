/*
 * Keeps process-wide static state about MYWeb events: the set of event codes seen, the last and
 * previous state codes, whether an event was handled, and a pending redirect URL. Every field is
 * public and can be written directly. reset returns all fields to their initial values, while
 * clearRedirect drops only the redirect pair.
 */
package com.alipay.mobile.nebulamyweb.myweb;

import com.alipay.mobile.nebula.util.H5Log;

import java.util.HashSet;
import java.util.Set;

public final class MYWebStatesHandler {

    public static final String TAG = "MYWebStatesHandler";

    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_DONE = 2;
    public static final int STATE_ERROR = 3;

    public static final int ERROR_CODE_TIMEOUT = 1001;

    public static Set<Integer> eventCodes = new HashSet<>();

    /**
     * -1 means no state code has been recorded yet. reset restores this value.
     */
    public static int lastStateCode = -1;

    public static int previousStateCode = -1;

    public static boolean hasRedirectUrl = false;
    public static String redirectUrl = "";
    public static boolean eventHandled = false;

    public static void reset() {
        eventCodes.clear();
        lastStateCode = -1;
        previousStateCode = -1;
        hasRedirectUrl = false;
        redirectUrl = "";
        eventHandled = false;
    }

    public static void clearRedirect() {
        hasRedirectUrl = false;
        redirectUrl = "";
    }

    public static void onEventHandler(int code, String message) {
        H5Log.d(TAG, "onEventHandler code: " + code + ", message: " + message);
        // Codes are kept in a set, so a repeated code is stored once and arrival order is lost.
        eventCodes.add(code);
    }

    public static void setRedirectUrl(String url) {
        // hasRedirectUrl and redirectUrl are always set together here, in reset and in
        // clearRedirect.
        hasRedirectUrl = true;
        redirectUrl = url;
    }

}
