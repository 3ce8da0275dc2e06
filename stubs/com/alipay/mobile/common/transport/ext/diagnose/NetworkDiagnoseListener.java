// Stand-in for the mPaaS transport core's diagnosis listener (NetworkDiagnoseListener).
package com.alipay.mobile.common.transport.ext.diagnose;

public interface NetworkDiagnoseListener {
}
