/*
 * Thin static wrappers over the Umeng share API and MobclickAgent. Sign-in picks a platform from
 * LOGIN_PLATFORMS by index. Sharing builds a media object, adds title, description and thumbnail,
 * and sends it with a ShareAction. Analytics calls pass straight through. Every share API call
 * goes through UMShareAPI.get(activity); handleActivityResult hands the activity's results to that
 * API, and release2 releases it.
 */
package umengshare;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.jaltetia.zhixiaole.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMediaObject;

/**
 * Umeng sign-in, sharing and analytics for the umeng channel. Platforms come from Dart as an index (sign-in:
 * 0 WeChat, 1 QQ, 2 Weibo) or a name (sharing: "weixin", "weixin_circle", "qq", "qzone", "sina").
 */
public class UmengShareHelper {

    /**
     * The array order must match the index the caller sends; adding a platform at the end keeps
     * the existing indexes valid.
     */
    private static final SHARE_MEDIA[] LOGIN_PLATFORMS = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA};

    public static void init(BaseActivity activity) {
        UMShareAPI.get(activity);
    }

    public static void getUserInfo(Activity activity, Integer platformType, UMAuthListener listener) {
        // A null index counts as 0, and any index outside 0..2 falls back to WEIXIN, so
        // getUserInfo(activity, 5, l) signs in with WeChat rather than throwing.
        int index = platformType == null ? 0 : platformType;
        SHARE_MEDIA platform = index >= 0 && index < LOGIN_PLATFORMS.length ? LOGIN_PLATFORMS[index] : SHARE_MEDIA.WEIXIN;
        UMShareAPI.get(activity).getPlatformInfo(activity, platform, listener);
    }

    public static void logEvent(Activity activity, String event, String label) {
        MobclickAgent.onEvent(activity, event, label);
    }

    public static void trackPageStart(Activity activity, String page) {
        MobclickAgent.onPageStart(page);
    }

    public static void trackPageEnd(Activity activity, String page) {
        MobclickAgent.onPageEnd(page);
    }

    /** Shares a web page, or the picture alone when there is no url. */
    public static void shareWebOrImage(Activity activity, String title, String url, String pic, String desc,
                                       String platform, UMShareListener listener) {
        // An empty or null url means the picture itself is shared as a UMImage; otherwise the page
        // link is shared and pic becomes its thumbnail in share().
        UMediaObject media = TextUtils.isEmpty(url) ? new UMImage(activity, pic) : new UMWeb(url);
        share(activity, media, title, pic, desc, platform, listener);
    }

    public static void shareVideo(Activity activity, String title, String url, String pic, String desc,
                                  String platform, UMShareListener listener) {
        share(activity, new UMVideo(url), title, pic, desc, platform, listener);
    }

    private static void share(Activity activity, UMediaObject media, String title, String pic, String desc,
                              String platform, UMShareListener listener) {
        media.setTitle(title);
        media.setDescription(desc);
        // A thumbnail is set only when pic is non-empty, so a web share without a picture goes out
        // with title and description alone.
        if (!TextUtils.isEmpty(pic)) {
            media.setThumb(new UMImage(activity, pic));
        }
        // convertToEmun maps the platform name; when it yields null, the share goes to WEIXIN.
        SHARE_MEDIA target = SHARE_MEDIA.convertToEmun(platform);
        new ShareAction(activity)
                .setPlatform(target != null ? target : SHARE_MEDIA.WEIXIN)
                .withMedia(media)
                .setCallback(listener)
                .share();
    }

    /**
     * Forwards the activity's onActivityResult arguments unchanged to the share API.
     */
    public static void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

    public static void release2(Activity activity) {
        UMShareAPI.get(activity).release();
    }
}
