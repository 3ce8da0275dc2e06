/*
 * Stand-in for the AMPS ad SDK (xyz.calretra.amps, AdScope AMPS renamed): no ads are served here;
 * loads report "no ad" through the listener.
 */
package xyz.calretra.amps.ad.nativead.adapter;

import android.view.View;

public interface AMPSNativeAdExpressListener {
    void onRenderSuccess(View view, float width, float height);

    void onRenderFail(View view, String msg, int code);

    void onAdClicked();

    void onAdClosed(View view);

    void onAdShow();
}
