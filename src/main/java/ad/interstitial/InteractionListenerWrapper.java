/*
 * Wraps an interstitial ad interaction listener. Clicks and shows first pass posId and the
 * constant 13 to s0_2, and are then forwarded. Every other callback is forwarded unchanged. A null
 * delegate is allowed: each callback checks for it and skips forwarding, but the s0_2 calls still
 * run.
 */
package ad.interstitial;

import com.kwad.sdk.api.KsInterstitialAd;
import com.vivo.mobilead.util.s0_2;

public class InteractionListenerWrapper implements KsInterstitialAd.AdInteractionListener {

    public KsInterstitialAd.AdInteractionListener delegate;
    public String posId;

    public InteractionListenerWrapper(KsInterstitialAd.AdInteractionListener delegate, String posId) {
        this.delegate = delegate;
        this.posId = posId;
    }

    @Override
    public void onAdClicked() {
        // Runs before the null check, so it happens even when no delegate was given.
        s0_2.e(posId, 13);
        if (delegate != null) {
            delegate.onAdClicked();
        }
    }

    @Override
    public void onAdClosed() {
        if (delegate != null) {
            delegate.onAdClosed();
        }
    }

    @Override
    public void onAdShow() {
        // Like onAdClicked, this runs whether or not a delegate exists.
        s0_2.f(posId, 13);
        if (delegate != null) {
            delegate.onAdShow();
        }
    }

    @Override
    public void onPageDismiss() {
        if (delegate != null) {
            delegate.onPageDismiss();
        }
    }

    @Override
    public void onSkippedAd() {
        if (delegate != null) {
            delegate.onSkippedAd();
        }
    }

    @Override
    public void onVideoPlayEnd() {
        if (delegate != null) {
            delegate.onVideoPlayEnd();
        }
    }

    @Override
    public void onVideoPlayError(int i, int i1) {
        if (delegate != null) {
            delegate.onVideoPlayError(i, i1);
        }
    }

    @Override
    public void onVideoPlayStart() {
        if (delegate != null) {
            delegate.onVideoPlayStart();
        }
    }
}
