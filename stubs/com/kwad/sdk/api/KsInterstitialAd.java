/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): ads can't be had here; the types the vivo ad wrappers in ad/ implement. */
package com.kwad.sdk.api;

import android.app.Activity;

import com.kwad.sdk.api.model.AdExposureFailedReason;

import java.util.Map;

public interface KsInterstitialAd {
    interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onAdClosed();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onSkippedAd();
    }

    int getECPM();

    int getInteractionType();

    int getMaterialType();

    Map<String, Object> getMediaExtraInfo();

    boolean isVideo();

    void reportAdExposureFailed(int status, AdExposureFailedReason reason);

    void setAdInteractionListener(AdInteractionListener listener);

    void setBidEcpm(int ecpm);

    void setBidEcpm(long ecpm, long highestLossEcpm);

    void showInterstitialAd(Activity activity, KsVideoPlayConfig config);
}
