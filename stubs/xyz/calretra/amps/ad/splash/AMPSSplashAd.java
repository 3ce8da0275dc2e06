/* Stand-in for the AMPS ad SDK's splash ad (xyz.calretra.amps.ad.splash): the ad service can't be had, so none is ever ready. */
package xyz.calretra.amps.ad.splash;

import android.view.ViewGroup;

public class AMPSSplashAd {
    public boolean isReady() {
        return false;
    }

    public void show(ViewGroup container) {
    }

    public void destroy() {
    }
}
