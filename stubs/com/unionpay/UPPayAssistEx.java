/*
 * Stand-in for the UnionPay payment SDK (com.unionpay): payments can't be had here. startPay answers unpaid: the
 * result comes back to the activity's onActivityResult with "pay_result" = "cancel", as when the user backs out.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;

public class UPPayAssistEx {
    public static final int PLUGIN_VALID = 0;
    public static final int PLUGIN_NOT_FOUND = -1;

    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        return PLUGIN_NOT_FOUND;
    }
}
