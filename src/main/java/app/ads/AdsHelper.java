/*
 * A thin facade that the rest of the app calls for ads. Each init, load, resume and destroy call
 * is forwarded to the CalreTraManager singleton, which owns the live ad objects. The two show
 * methods decide, per event, whether to draw a supplied image with the image loader or to request
 * an SDK ad. They switch visibility so that only one of the image view and the container is shown,
 * and they skip any view passed as null.
 */
package app.ads;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sollator.sdk.databean.KlAdsEvent;
import com.sollator.sdk.utils.GlideLoadUtils;

/**
 * 广告helper
 */
public class AdsHelper {

    /**
     * Lazily created facade; every call is delegated to the CalreTraManager singleton.
     */
    public static  AdsHelper instance = null;

    /**
     * Double-checked lazy creation: the lock is taken only while instance is still null.
     */
    public static  AdsHelper getInstance() {
        if (instance == null) {
            synchronized (AdsHelper.class) {
                if (instance == null) {
                    instance = new AdsHelper();
                }
            }
        }
        return instance;
    }
    /**
     * 初始化sdk
     */
    public void initSdk(Application application) {
        // Hands the SDK the application context, which outlives any single Activity.
        CalreTraManager.getInstance().initSdk(application.getApplicationContext());
    }

    /**
     * 销毁插屏广告
     */
    public void destroyInterstitialAd() {
        CalreTraManager.getInstance().destroyInterstitial();
    }

    /**
     * 销毁信息流广告
     */
    public void destroyNativeAd() {
        CalreTraManager.getInstance().destroyNative();
    }

    /**
     * 显示闪屏广告
     */
    public void showSplashAd(Activity activity, ViewGroup splashContainer, ImageView splashImg, KlAdsEvent adsEvent) {
        // An event with a non-empty image URL shows that image and hides the container. A null
        // event or an empty URL hides the image and loads a native ad into the container, which is
        // made visible.
        if (adsEvent != null && !TextUtils.isEmpty(adsEvent.getAdsImgUrl())) {
            if (splashContainer != null) {
                splashContainer.setVisibility(View.GONE);
            }

            if (splashImg != null) {
                splashImg.setVisibility(View.VISIBLE);
                GlideLoadUtils.getInstance().glideLoad(activity, adsEvent.getAdsImgUrl(), splashImg);
            }
        } else {
            if (splashImg != null) {
                splashImg.setVisibility(View.GONE);
            }

            if (splashContainer != null) {
                splashContainer.setVisibility(View.VISIBLE);
                loadNativeAd(activity, splashContainer);
            }
        }
    }

    /**
     * 显示插屏图片
     */
    public void showInterstitialImage(final Activity activity, final ImageView interstitialImg, KlAdsEvent adsEvent, int adType) {

        // Only events of type 1 are handled; a null event or any other type leaves the image view
        // untouched and requests nothing.
        if (adsEvent != null && adsEvent.getType() == 1) {

            // With no image URL, the image view is hidden and an interstitial is requested, which
            // shows itself once loaded. Otherwise the URL is drawn into the image view and no ad
            // is requested.
            if (TextUtils.isEmpty(adsEvent.getAdsImgUrl())) {
                if (interstitialImg != null) {
                    interstitialImg.setVisibility(View.GONE);
                }

                loadInterstitial(activity, adType);

            } else {
                if (interstitialImg != null) {
                    interstitialImg.setVisibility(View.VISIBLE);
                    GlideLoadUtils.getInstance().glideLoad(activity, adsEvent.getAdsImgUrl(), interstitialImg);

                }
            }
        }
    }

    /**
     * 加载插屏广告
     */
    public final void loadInterstitial(Activity activity, int adType) {
        // The manager destroys any earlier interstitial before issuing the new request.
        CalreTraManager.getInstance().loadInterstitial(activity);

    }

    /**
     * 加载信息流广告
     */
    public final void loadNativeAd(Activity activity, ViewGroup splashContainer) {
        CalreTraManager.getInstance().loadNativeAd(activity,splashContainer);
    }

    /**
     * 恢复信息流广告
     */
    public void resumeNativeAd() {
        CalreTraManager.getInstance().resumeNativeAd();
    }
}
