// Stand-in for the constants of Honor's network QoS kit (see EmcomManagerEx).
package com.hihonor.android.emcom;

public final class DraroToKitConstants {
    public static final int CAPIBILITY_LAGS_PREDICTION_NOTIFY = 1;
    public static final int CAPIBILITY_QOE_INFO_NOTIFY = 2;
    public static final int COLLABORATIVE_MODE_APP_EXECUTE = 1;
    public static final int SCENE_SHORT_VIDEO = 1;

    private DraroToKitConstants() {}
}
