// Stand-in for the mPaaS logging categories (LogCategory).
package com.alipay.mobile.common.logging.api;

public final class LogCategory {
    public static final String CATEGORY_NETWORK = "network";
    public static final String CATEGORY_FOOTPRINT = "footprint";

    private LogCategory() {}
}
