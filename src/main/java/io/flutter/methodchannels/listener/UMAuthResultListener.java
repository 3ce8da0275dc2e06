/*
 * Turns share-SDK auth callbacks into one reply on a Flutter MethodChannel.Result. Completion
 * returns the SDK's own map, while an error or a cancel also returns through success, with "err"
 * set to -1 and a "desc". Dart therefore tells failure apart by the presence of "err", not through
 * an error reply.
 */
package io.flutter.methodchannels.listener;

import android.util.Log;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class UMAuthResultListener implements UMAuthListener {

    private static String TAG = "UMAuthResultListener";
    MethodChannel.Result result;

    public UMAuthResultListener(MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {
        Log.i(TAG, platform.getName() + ":开始");
    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int i, Map<String, String> map) {
        Log.i(TAG, platform.getName() + ":完成");
        // The SDK's map is handed to Dart unchanged.
        result.success(map);
    }

    @Override
    public void onError(SHARE_MEDIA platform, int i, Throwable throwable) {
        // getMessage may return null, in which case "desc" is null.
        Log.i(TAG, platform.getName() + ":错误_" + throwable.getMessage());
        Map<String, Object> map = new HashMap<>();
        map.put("err", -1);
        map.put("desc", throwable.getMessage());
        result.success(map);
    }

    @Override
    public void onCancel(SHARE_MEDIA platform, int i) {
        Log.i(TAG, platform.getName() + ":取消");
        Map<String, Object> map = new HashMap<>();
        map.put("err", -1);
        map.put("desc", "取消");
        result.success(map);
    }
}
