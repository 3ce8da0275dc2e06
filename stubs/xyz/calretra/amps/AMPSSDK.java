/*
 * Stand-in for the AMPS ad SDK (xyz.calretra.amps, AdScope AMPS renamed): no ads are served here;
 * loads report "no ad" through the listener.
 */
package xyz.calretra.amps;

import android.content.Context;

import xyz.calretra.amps.init.AMPSInitConfig;
import xyz.calretra.amps.init.inter.IAMPSInitCallback;

public class AMPSSDK {
    public static void init(Context context, AMPSInitConfig config, IAMPSInitCallback callback) {
        callback.successCallback();
    }
}
