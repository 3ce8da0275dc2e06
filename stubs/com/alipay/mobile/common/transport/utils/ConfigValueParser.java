// Stand-in for the mPaaS transport core's switch reader (ConfigValueParser): the perf-log switch, read from the
// shared switches ("perf_log_switch", on unless "F").
package com.alipay.mobile.common.transport.utils;

import android.content.Context;

public final class ConfigValueParser {
    private ConfigValueParser() {}

    public static boolean isPerfLogEnabled(Context context) {
        return context != null && !"F".equals(o0_2.k(context, "perf_log_switch"));
    }
}
