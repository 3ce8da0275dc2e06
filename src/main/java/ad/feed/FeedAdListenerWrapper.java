/*
 * Wraps a feed-ad load listener so that each loaded KsFeedAd reaches the caller as a FeedAdWrapper
 * bound to the same slot id, and later interaction callbacks then carry that slot id too. Errors
 * pass through unchanged.
 */
package ad.feed;

import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsLoadManager;
import com.vivo.mobilead.util.s0_2;

import java.util.ArrayList;
import java.util.List;

public class FeedAdListenerWrapper implements KsLoadManager.FeedAdListener {
    public KsLoadManager.FeedAdListener listener;
    public String slotId;

    public FeedAdListenerWrapper(KsLoadManager.FeedAdListener listener, String slotId) {
        this.listener = listener;
        this.slotId = slotId;
    }

    @Override
    public void onError(int i, String s) {
        if (listener != null) {
            listener.onError(i, s);
        }
    }

    @Override
    public void onFeedAdLoad(List<KsFeedAd> list) {
        // This call comes before the listener null check, so s0_2.h gets the slot id on every load
        // result, even with no listener set.
        s0_2.h(slotId, 10);
        if (listener != null) {
            // A null input list stays null for the listener, and an empty list becomes an empty
            // wrapped list.
            List<KsFeedAd> adList = null;
            if (list != null) {
                adList = new ArrayList<>();
                for (KsFeedAd nativeAd : list) {
                    adList.add(new FeedAdWrapper(nativeAd, slotId));
                }
            }
            listener.onFeedAdLoad(adList);
        }
    }
}
