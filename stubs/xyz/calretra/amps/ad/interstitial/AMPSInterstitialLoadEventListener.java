/*
 * Stand-in for the AMPS ad SDK (xyz.calretra.amps, AdScope AMPS renamed): no ads are served here;
 * loads report "no ad" through the listener.
 */
package xyz.calretra.amps.ad.interstitial;

import xyz.calretra.amps.common.AMPSError;

public interface AMPSInterstitialLoadEventListener {
    void onAmpsAdFailed(AMPSError error);

    void onAmpsAdClicked();

    void onAmpsSkippedAd();

    void onAmpsAdDismiss();

    void onAmpsAdLoaded();

    void onAmpsVideoPlayStart();

    void onAmpsVideoPlayEnd();

    void onAmpsAdShow();
}
