// Stand-in for the mPaaS transport core's network diagnosis service interface (NetworkDiagnoseService).
package com.alipay.mobile.common.transport.ext.diagnose;

public interface NetworkDiagnoseService {
    void addDiagnoseListener(NetworkDiagnoseListener listener);

    void removeDiagnoseListener(NetworkDiagnoseListener listener);

    void cancel();

    boolean isCanDiagnose();

    void startDiagnose();
}
