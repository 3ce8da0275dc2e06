/*
 * Connects a Flutter method channel to the share, analytics, mini-program and launcher helpers.
 * registrarMethodChannel creates the channel and dispatches incoming calls by name. The auth and
 * share calls hand result to listener objects that answer later, while the other named calls act
 * and never answer. In the other direction, invokeMethod_OpenNotification and invokeMethod_RegId
 * push events to Dart and ignore its reply. The activity given at construction is passed to every
 * helper call that takes a context, and registration must happen before either outgoing method is
 * used.
 */
package io.flutter.methodchannels;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.jaltetia.zhixiaole.App;
import com.jaltetia.zhixiaole.BaseActivity;
import com.jaltetia.zhixiaole.TestActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.methodchannels.listener.UMAuthResultListener;
import io.flutter.methodchannels.listener.UMShareResultListener;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import analytics.AnalyticsInitializer;

import miniprogram.MiniProgramHelper;

import sdk.init.MriverLauncher;

import umengshare.UmengShareHelper;

/**
 * Bridges the "com.jaltetia.thirdSdk/umeng" channel. Dart calls reach the share, analytics and
 * mini-program helpers, and notification and push-registration events are pushed back to Dart.
 */
@Keep
public class UmengMethodChannel {
    MethodChannel methodChannel;
    BaseActivity activity;

    public UmengMethodChannel(Activity activity) {
        // The activity passed in must be a BaseActivity, or this cast throws ClassCastException
        // during construction.
        this.activity = (BaseActivity) activity;
    }

    /**
     * Tells Dart that a notification was opened. It sends an empty map and ignores whatever Dart
     * replies.
     */
    public void invokeMethod_OpenNotification() {

        Map mapValues = new HashMap();
        methodChannel.invokeMethod("openNotification", mapValues, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object object) {

            }

            @Override
            public void error(String s, @Nullable String s1, @Nullable Object o) {

            }

            @Override
            public void notImplemented() {

            }
        });
    }

    /**
     * Forwards a push registration to Dart under the keys "manufacturer" and "registerId". The
     * reply is ignored.
     */
    public void invokeMethod_RegId(String manufacturer, String registerId) {
        Map mapValues = new HashMap();
        mapValues.put("manufacturer", manufacturer);
        mapValues.put("registerId", registerId);
        methodChannel.invokeMethod("regId", mapValues, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object object) {

            }

            @Override
            public void error(String s, @Nullable String s1, @Nullable Object o) {

            }

            @Override
            public void notImplemented() {

            }
        });
    }

    public void registrarMethodChannel(FlutterEngine flutterEngine) {
        methodChannel = new MethodChannel(flutterEngine.getDartExecutor(), "com.jaltetia.thirdSdk/umeng");
        methodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
                String methodName = methodCall.method;
                if (TextUtils.isEmpty(methodName)) {
                    return;
                }
                HashMap<String, Object> arguments = (HashMap<String, Object>) methodCall.arguments;

                switch (methodName) {
                    // The first three initializers receive the application instance, while the
                    // share helper receives the activity. No reply is sent.
                    case "init":
                        MriverLauncher.init(App.getInstance());
                        MiniProgramHelper.init(App.getInstance());
                        AnalyticsInitializer.initialize(App.getInstance());
                        UmengShareHelper.init(activity);
                        break;
                    case "getUserInfoForPlatform":
                        // "platformType" must be an integer. UMAuthResultListener answers result
                        // once the SDK reports completion, an error or a cancel.
                        UmengShareHelper.getUserInfo(activity, (Integer) arguments.get("platformType"),new UMAuthResultListener(result));
                        break;
                    // This case and the two page-tracking cases below only forward to the helper
                    // and leave result unanswered.
                    case "countEvent":
                        UmengShareHelper.logEvent(activity, (String) arguments.get("event"), (String) arguments.get("label"));
                        break;
                    case "pageOpen":
                        UmengShareHelper.trackPageStart(activity, (String) arguments.get("page"));
                        break;
                    case "pageClose":
                        UmengShareHelper.trackPageEnd(activity, (String) arguments.get("page"));
                        break;
                    case "shareUrl":
                        // The web or image share reads capitalised keys (Title, Url, Pic, Desc,
                        // Platform). The video share below reads video-prefixed keys but uses the
                        // same "Platform" key.
                        UmengShareHelper.shareWebOrImage(activity, (String) arguments.get("Title")
                                , (String) arguments.get("Url")
                                , (String) arguments.get("Pic")
                                , (String) arguments.get("Desc")
                                , (String) arguments.get("Platform")
                                , new UMShareResultListener(result));
                        break;
                    case "shareVideo":
                        UmengShareHelper.shareVideo(activity, (String) arguments.get("videoTitle")
                                , (String) arguments.get("videoUrl")
                                , (String) arguments.get("videoPic")
                                , (String) arguments.get("videoDesc")
                                , (String) arguments.get("Platform")
                                , new UMShareResultListener(result));
                        break;
                    case "launchMiniProgram":
                        String miniProgramId = (String) arguments.get("miniProgramId");
                        String miniProgramPath = (String) arguments.get("miniProgramPath");
                        // The Integer is passed through still boxed, so an absent key reaches the
                        // helper as null.
                        Integer miniprogramType = (Integer) arguments.get("miniprogramType");
                        MiniProgramHelper.launchMiniProgram(activity, miniProgramId, miniProgramPath, miniprogramType);
                        break;
                    case "jumpToBizProfile":
                        String jumpToBizProfileId = (String) arguments.get("bizProfileId");
                        MiniProgramHelper.jumpToBizProfile(activity, jumpToBizProfileId);
                        break;
                    case "testNative":
                        // Opens TestActivity from the current activity.
                        TestActivity.start(activity);
                        break;
                    default:
                        result.notImplemented();
                        break;
                }
            }
        });
    }
}
