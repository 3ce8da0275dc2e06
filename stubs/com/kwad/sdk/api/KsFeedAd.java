/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): ads can't be had here; the types the vivo ad wrappers in ad/ implement. */
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

import com.kwad.sdk.api.model.AdExposureFailedReason;

import java.util.Map;

public interface KsFeedAd {
    interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onDislikeClicked();

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();
    }

    interface AdRenderListener {
        void onAdRenderSuccess(View view);

        void onAdRenderFailed(int code, String msg);
    }

    int getECPM();

    View getFeedView(Context context);

    int getInteractionType();

    int getMaterialType();

    Map<String, Object> getMediaExtraInfo();

    void render(AdRenderListener listener);

    void reportAdExposureFailed(int status, AdExposureFailedReason reason);

    void setAdInteractionListener(AdInteractionListener listener);

    void setBidEcpm(int ecpm);

    void setBidEcpm(long ecpm, long highestLossEcpm);

    void setVideoPlayConfig(KsAdVideoPlayConfig config);

    void setVideoSoundEnable(boolean enable);
}
