/*
 * Stand-in for the AMPS ad SDK (xyz.calretra.amps, AdScope AMPS renamed): no ads are served here;
 * loads report "no ad" through the listener.
 */
package xyz.calretra.amps.ad.nativead;

import java.util.List;

import xyz.calretra.amps.ad.nativead.inter.AMPSNativeAdExpressInfo;
import xyz.calretra.amps.common.AMPSError;

public interface AMPSNativeLoadEventListener {
    void onAmpsAdLoad(List<AMPSNativeAdExpressInfo> list);

    void onAmpsAdFailed(AMPSError error);
}
