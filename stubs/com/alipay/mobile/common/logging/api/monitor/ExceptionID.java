// Stand-in for the mPaaS monitor's exception points (ExceptionID).
package com.alipay.mobile.common.logging.api.monitor;

public enum ExceptionID {
    MONITORPOINT_CONNECTERR
}
