// Stand-in for the mPaaS main-link recorder (MainLinkRecorder), a host: phases of a business code go to the log.
package com.alipay.mobile.performance.mainlink;

import android.util.Log;

public final class MainLinkRecorder {
    private static final MainLinkRecorder INSTANCE = new MainLinkRecorder();

    public static MainLinkRecorder getInstance() { return INSTANCE; }

    public void startLinkRecordPhase(String bizCode, String phase) { Log.i("MainLink", "start " + bizCode + " " + phase); }

    public void endLinkRecordPhase(String bizCode, String phase) { Log.i("MainLink", "end " + bizCode + " " + phase); }
}
