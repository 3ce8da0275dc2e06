/*
 * Wraps an interstitial ad, forwarding each call to the wrapped ad and keeping the position id so
 * that listeners set on it can be wrapped too. A null wrapped ad turns every void call into a
 * no-op, and makes getters return 0, false or null. The one changed behaviour is in
 * setAdInteractionListener, which hands the wrapped ad an InteractionListenerWrapper built from
 * the caller's listener and posId.
 */
package ad.interstitial;

import android.app.Activity;

import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.model.AdExposureFailedReason;

import java.util.Map;

public class InterstitialAdWrapper implements KsInterstitialAd {

    public KsInterstitialAd ad;
    public String posId;

    public InterstitialAdWrapper(KsInterstitialAd ad, String posId) {
        this.ad = ad;
        this.posId = posId;
    }

    @Override
    public int getECPM() {
        // Returns 0 when no ad is wrapped, which callers cannot tell apart from a wrapped ad
        // reporting 0.
        return ad != null ? ad.getECPM() : 0;
    }

    @Override
    public int getInteractionType() {
        return ad != null ? ad.getInteractionType() : 0;
    }

    @Override
    public int getMaterialType() {
        return ad != null ? ad.getMaterialType() : 0;
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        return ad != null ? ad.getMediaExtraInfo() : null;
    }

    @Override
    public boolean isVideo() {
        return ad != null ? ad.isVideo() : false;
    }

    @Override
    public void reportAdExposureFailed(int i, AdExposureFailedReason adExposureFailedReason) {
        if (ad != null) {
            ad.reportAdExposureFailed(i, adExposureFailedReason);
        }
    }

    @Override
    public void setAdInteractionListener(AdInteractionListener adInteractionListener) {
        if (ad != null) {
            // A new wrapper is built on each call, even for a null listener, since the wrapper
            // accepts a null delegate and still reports clicks and shows.
            ad.setAdInteractionListener(new InteractionListenerWrapper(adInteractionListener, posId));
        }
    }

    @Override
    public void setBidEcpm(int i) {
        if (ad != null) {
            ad.setBidEcpm(i);
        }
    }

    @Override
    public void showInterstitialAd(Activity activity, KsVideoPlayConfig videoPlayConfig) {
        if (ad != null) {
            ad.showInterstitialAd(activity, videoPlayConfig);
        }
    }

    @Override
    public void setBidEcpm(long l, long l1) {
        if (ad != null) {
            ad.setBidEcpm(l, l1);
        }
    }
}
