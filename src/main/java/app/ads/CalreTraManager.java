/*
 * Owns the ad SDK session. initSdk configures the SDK, and each load method keeps at most one
 * interstitial and one native ad in the instance fields, destroying the previous one before
 * creating its replacement. An interstitial shows itself as soon as it loads, provided the
 * Activity it was requested for still exists. A native ad is rendered and put into the caller's
 * container, replacing what was there. Load failures go through reportError to the error log,
 * while init failures go to a separate info log.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sollator.sdk.utils.LogUtils;
import com.sollator.sdk.utils.MyActivityManager;

import java.util.List;

import xyz.calretra.amps.AMPSSDK;
import xyz.calretra.amps.ad.interstitial.AMPSInterstitialAd;
import xyz.calretra.amps.ad.interstitial.AMPSInterstitialLoadEventListener;
import xyz.calretra.amps.ad.nativead.AMPSNativeAd;
import xyz.calretra.amps.ad.nativead.AMPSNativeLoadEventListener;
import xyz.calretra.amps.ad.nativead.adapter.AMPSNativeAdExpressListener;
import xyz.calretra.amps.ad.nativead.inter.AMPSNativeAdExpressInfo;
import xyz.calretra.amps.common.AMPSError;
import xyz.calretra.amps.config.AMPSPrivacyConfig;
import xyz.calretra.amps.config.AMPSRequestParameters;
import xyz.calretra.amps.init.AMPSInitConfig;
import xyz.calretra.amps.init.inter.IAMPSInitCallback;
import xyz.calretra.amps.tool.util.AMPSScreenUtil;
import xyz.calretra.common.tool.LogUtil;

/**
 * 广告类
 * <p>
 * 单例模式  ---------------------------------------------
 */
public class CalreTraManager {

    public static final String TAG = "CalreTraAdv";
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String NATIVE_SPACE_ID = "YOUR_NATIVE_SPACE_ID";
    public static final String INTERSTITIAL_SPACE_ID = "YOUR_INTERSTITIAL_SPACE_ID";
    public static CalreTraManager instance = null;
    /**
     * The current interstitial; null before the first load and after destroyInterstitial.
     */
    public AMPSInterstitialAd interstitialAd;
    /**
     * The current native ad, managed by loadNativeAd and destroyNative in the same way.
     */
    public AMPSNativeAd nativeAd;

    /**
     * Same double-checked lazy creation as AdsHelper; all ad state lives on this one instance.
     */
    public static CalreTraManager getInstance() {
        if (instance == null) {
            synchronized (CalreTraManager.class) {
                if (instance == null) {
                    instance = new CalreTraManager();
                }
            }
        }
        return instance;
    }

    public void destroyInterstitial() {
        // Destroys and then clears the field, so repeated calls and calls before any load do
        // nothing.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    public void destroyNative() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    /**
     * 初始化SDK
     */
    public void initSdk(Context context) {
        // Only the Wi-Fi state answer of the privacy config is overridden, and it reports that
        // this state may not be used.
        AMPSInitConfig initConfig = new AMPSInitConfig.Builder().setAppId(APP_ID)
                .setAppName("智校乐")
                .setAMPSPrivacyConfig(new AMPSPrivacyConfig() {
                    @Override
                    public boolean isCanUseWifiState() {
                        return false;
                    }
                })
                .build();
        // Success does nothing and failure is only logged. Nothing records the outcome, so later
        // load calls run whether or not init succeeded.
        AMPSSDK.init(context, initConfig, new IAMPSInitCallback() {
            @Override
            public void successCallback() {

            }

            @Override
            public void failCallback(AMPSError ampsError) {
                LogUtil.i("amps_log_tag","initAMPSSDK failCallback ampsError : "+ampsError.toString());
            }
        });
    }

    /**
     * 插屏广告
     */
    public void loadInterstitial(final Activity activity) {
        // Releases any earlier interstitial first, so the field never holds more than one live ad.
        destroyInterstitial();
        AMPSRequestParameters amsRequestParameters = new AMPSRequestParameters.Builder()
                .setSpaceId(INTERSTITIAL_SPACE_ID).setTimeOut(5000).build();
        // The listener captures activity, which serves both as the host passed to show and as the
        // object checked for destruction when the ad loads.
        interstitialAd = new AMPSInterstitialAd(activity, amsRequestParameters, new AMPSInterstitialLoadEventListener() {
            @Override
            public void onAmpsAdFailed(AMPSError ampsError) {
                reportError(CalreTraManager.this, activity, "插屏广告加载失败：" + "onAdError code:" + ampsError.getCode() + "; message:" + ampsError.getMessage());
            }

            @Override
            public void onAmpsAdClicked() {

            }

            @Override
            public void onAmpsSkippedAd() {

            }

            @Override
            public void onAmpsAdDismiss() {

            }

            @Override
            public void onAmpsAdLoaded() {
                //广告加载后直接展示，先判断activity状态
                if (MyActivityManager.getInstance().isDestroy(activity)) {
                    //当前Activity已destroy，不能调用show
                    return;
                }
                // The field is read at callback time, so if destroyInterstitial cleared it after
                // the request, the null check skips showing.
                if (null != getInterstitialAd(CalreTraManager.this)) {
                    getInterstitialAd(CalreTraManager.this).show(activity);
                }
            }

            @Override
            public void onAmpsVideoPlayStart() {

            }

            @Override
            public void onAmpsVideoPlayEnd() {

            }

            @Override
            public void onAmpsAdShow() {

            }
        });
        interstitialAd.loadAd();
    }

    /**
     * Static bridge that lets the anonymous listener read the given manager's current
     * interstitial.
     */
    public static AMPSInterstitialAd getInterstitialAd(CalreTraManager adSope) {
        return adSope.interstitialAd;
    }

    /**
     * Routes a load-failure message to logError on the given manager.
     */
    public static void reportError(CalreTraManager adSope, Context context, String msg) {
        adSope.logError(context, msg);
    }

    public final void logError(Context context, String msg) {
        LogUtils.e(msg);
    }

    /**
     * 信息流广告
     */
    public void loadNativeAd(final Activity activity, final ViewGroup container) {
        // Requests one ad as wide as the screen; because the count is 1, the load callback reads
        // only the first list entry.
        AMPSRequestParameters amsRequestParameters = new AMPSRequestParameters.Builder()
                .setSpaceId(NATIVE_SPACE_ID)
                .setTimeOut(5000)
                .setWidth(AMPSScreenUtil.getScreenWidth(activity))
                .setHeight(0)
                .setAdCount(1).build();
        // Same replace-before-create rule as loadInterstitial.
        destroyNative();
        nativeAd = new AMPSNativeAd(activity, amsRequestParameters, new AMPSNativeLoadEventListener() {
            @Override
            public void onAmpsAdLoad(List<AMPSNativeAdExpressInfo> ampsNativeAdExpressInfoList) {
                AMPSNativeAdExpressInfo amsNativeAdExpressInfo = ampsNativeAdExpressInfoList.get(0);
                amsNativeAdExpressInfo.setAMPSNativeAdExpressListener(new AMPSNativeAdExpressListener() {

                    @Override
                    public void onRenderSuccess(View view, float v, float v1) {
                        // Clears the container first, so it holds only the newly rendered ad view
                        // even across repeated loads.
                        if (container.getChildCount() > 0) {
                            container.removeAllViews();
                        }
                        container.addView(view);
                    }

                    @Override
                    public void onRenderFail(View view, String renderMsg, int renderCode) {
                    }

                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onAdClosed(final View view) {
                        // Removes only the closed ad's view; the container's visibility is left
                        // unchanged.
                        if (container != null && container.getChildCount() > 0 && view != null) {
                            container.removeView(view);
                        }
                    }

                    @Override
                    public void onAdShow() {

                    }
                });

                // render is called after the express listener is attached, so its success and
                // failure callbacks reach that listener.
                amsNativeAdExpressInfo.render();
            }

            @Override
            public void onAmpsAdFailed(AMPSError ampsError) {
                reportError(CalreTraManager.this, activity, "信息流广告加载失败：" + "onAdError code:" + ampsError.getCode() + "; message:" + ampsError.getMessage());
            }
        });

        nativeAd.loadAd();
    }

    public void resumeNativeAd() {
        // Does nothing when no native ad is loaded or after destroyNative.
        if (null != nativeAd) {
            nativeAd.resume();
        }
    }
}
