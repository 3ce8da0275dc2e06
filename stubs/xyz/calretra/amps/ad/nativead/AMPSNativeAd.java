/*
 * Stand-in for the AMPS ad SDK (xyz.calretra.amps, AdScope AMPS renamed): no ads are served here;
 * loads report "no ad" through the listener.
 */
package xyz.calretra.amps.ad.nativead;

import android.app.Activity;

import xyz.calretra.amps.common.AMPSError;
import xyz.calretra.amps.config.AMPSRequestParameters;

public class AMPSNativeAd {
    private final AMPSNativeLoadEventListener listener;

    public AMPSNativeAd(Activity activity, AMPSRequestParameters parameters, AMPSNativeLoadEventListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        listener.onAmpsAdFailed(new AMPSError(-1, "no ad"));
    }

    public void resume() {
    }

    public void destroy() {
    }
}
