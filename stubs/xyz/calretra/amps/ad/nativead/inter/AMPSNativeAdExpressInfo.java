/*
 * Stand-in for the AMPS ad SDK (xyz.calretra.amps, AdScope AMPS renamed): no ads are served here;
 * loads report "no ad" through the listener.
 */
package xyz.calretra.amps.ad.nativead.inter;

import xyz.calretra.amps.ad.nativead.adapter.AMPSNativeAdExpressListener;

public class AMPSNativeAdExpressInfo {
    private AMPSNativeAdExpressListener listener;

    public void setAMPSNativeAdExpressListener(AMPSNativeAdExpressListener listener) {
        this.listener = listener;
    }

    public void render() {
        listener.onRenderFail(null, "no ad", -1);
    }
}
