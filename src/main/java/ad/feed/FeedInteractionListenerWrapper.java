/*
 * Forwards feed-ad interaction callbacks to an optional listener. Clicks and shows first call
 * s0_2.e and s0_2.f with the slot id and 10, while dislike and download-dialog events pass
 * straight through.
 */
package ad.feed;

import com.kwad.sdk.api.KsFeedAd;
import com.vivo.mobilead.util.s0_2;

public class FeedInteractionListenerWrapper implements KsFeedAd.AdInteractionListener {

    public KsFeedAd.AdInteractionListener listener;
    public String slotId;

    public FeedInteractionListenerWrapper(KsFeedAd.AdInteractionListener listener, String slotId) {
        this.listener = listener;
        this.slotId = slotId;
    }

    @Override
    public void onAdClicked() {
        // The s0_2 call comes before the null check, so clicks are passed on even when no listener
        // is attached.
        s0_2.e(slotId, 10);
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    @Override
    public void onAdShow() {
        s0_2.f(slotId, 10);
        if (listener != null) {
            listener.onAdShow();
        }
    }

    /**
     * Unlike clicks and shows, this callback makes no s0_2 call.
     */
    @Override
    public void onDislikeClicked() {
        if (listener != null) {
            listener.onDislikeClicked();
        }
    }

    @Override
    public void onDownloadTipsDialogDismiss() {
        if (listener != null) {
            listener.onDownloadTipsDialogDismiss();
        }
    }

    @Override
    public void onDownloadTipsDialogShow() {
        if (listener != null) {
            listener.onDownloadTipsDialogShow();
        }
    }
}
