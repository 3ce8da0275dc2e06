/*
 * Wraps an interstitial load listener so that each loaded ad reaches the caller inside an
 * InterstitialAdWrapper carrying the same posId. Those ads then report clicks and shows through
 * InteractionListenerWrapper once a listener is set on them. Errors and request results pass
 * through unchanged.
 */
package ad.interstitial;

import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.vivo.mobilead.util.s0_2;

import java.util.ArrayList;
import java.util.List;

public class LoadListenerWrapper implements KsLoadManager.InterstitialAdListener {

    public KsLoadManager.InterstitialAdListener delegate;
    public String posId;

    public LoadListenerWrapper(KsLoadManager.InterstitialAdListener delegate, String posId) {
        this.delegate = delegate;
        this.posId = posId;
    }

    @Override
    public void onError(int i, String s) {
        if (delegate != null) {
            delegate.onError(i, s);
        }
    }

    @Override
    public void onInterstitialAdLoad(List<KsInterstitialAd> list) {
        // Runs for every load result, before the delegate check.
        s0_2.h(posId, 13);
        if (delegate != null) {
            // Wrapping happens only when there is a delegate to receive the list.
            list = wrapAds(list);
            delegate.onInterstitialAdLoad(list);
        }
    }

    public final List<KsInterstitialAd> wrapAds(List<KsInterstitialAd> list) {
        // Null or empty lists are returned as they are rather than copied.
        if (null == list || list.isEmpty()) {
            return list;
        }
        List<KsInterstitialAd> wraps = new ArrayList<>();
        for (KsInterstitialAd ad : list) {
            // Null entries stay null so positions match; for example, [a, null] becomes [wrapper
            // of a, null].
            wraps.add(ad != null ? new InterstitialAdWrapper(ad, posId) : null);
        }
        return wraps;
    }

    @Override
    public void onRequestResult(int i) {
        if (delegate != null) {
            delegate.onRequestResult(i);
        }
    }
}
