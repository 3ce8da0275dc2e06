/*
 * Decorates a KsFeedAd by forwarding each call to the wrapped ad. The one change is that the
 * interaction listener passed in is first wrapped in a FeedInteractionListenerWrapper carrying
 * this slot id, so click and show events reach s0_2 before the caller's listener. Every method
 * tolerates a null wrapped ad: it does nothing, or it returns 0 or null.
 */
package ad.feed;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.model.AdExposureFailedReason;

import java.util.Map;

public class FeedAdWrapper implements KsFeedAd {

    public String slotId;
    public KsFeedAd ad;

    public FeedAdWrapper(KsFeedAd ad, String slotId) {
        this.ad = ad;
        this.slotId = slotId;
    }

    /**
     * With no wrapped ad this returns 0, which a caller sees the same way as an ad whose ECPM
     * really is 0.
     */
    @Override
    public int getECPM() {
        if (ad != null) {
            return ad.getECPM();
        }
        return 0;
    }

    @Nullable
    @Override
    public View getFeedView(Context context) {
        if (ad != null) {
            return ad.getFeedView(context);
        }
        return null;
    }

    @Override
    public int getInteractionType() {
        if (ad != null) {
            return ad.getInteractionType();
        }
        return 0;
    }

    @Override
    public int getMaterialType() {
        if (ad != null) {
            return ad.getMaterialType();
        }
        return 0;
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        if (ad != null) {
            return ad.getMediaExtraInfo();
        }
        return null;
    }

    @Override
    public void render(AdRenderListener adRenderListener) {
        if (ad != null) {
            ad.render(adRenderListener);
        }
    }

    @Override
    public void reportAdExposureFailed(int i, AdExposureFailedReason adExposureFailedReason) {
        if (ad != null) {
            ad.reportAdExposureFailed(i, adExposureFailedReason);
        }
    }

    /**
     * The listener is wrapped even when it is null. The wrapper checks for null itself and still
     * calls s0_2 on clicks and shows.
     */
    @Override
    public void setAdInteractionListener(AdInteractionListener adInteractionListener) {
        if (ad != null) {
            ad.setAdInteractionListener(new FeedInteractionListenerWrapper(adInteractionListener, slotId));
        }
    }

    @Override
    public void setBidEcpm(int i) {
        if (ad != null) {
            ad.setBidEcpm(i);
        }
    }

    @Override
    public void setVideoPlayConfig(@Nullable KsAdVideoPlayConfig ksAdVideoPlayConfig) {
        if (ad != null) {
            ad.setVideoPlayConfig(ksAdVideoPlayConfig);
        }
    }

    @Override
    public void setVideoSoundEnable(boolean b) {
        if (ad != null) {
            ad.setVideoSoundEnable(b);
        }
    }

    /**
     * This two-argument overload of setBidEcpm passes both values to the wrapped ad in the same
     * order.
     */
    @Override
    public void setBidEcpm(long l, long l1) {
        if (ad != null) {
            ad.setBidEcpm(l, l1);
        }
    }
}
