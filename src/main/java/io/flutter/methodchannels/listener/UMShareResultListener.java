/*
 * Turns share-SDK share callbacks into one success reply on a Flutter MethodChannel.Result. A
 * finished share sends only a "desc", while an error or a cancel adds "err" set to -1. Dart
 * therefore tells failure apart by checking for "err", since no error reply is ever used.
 */
package io.flutter.methodchannels.listener;

import android.util.Log;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class UMShareResultListener implements UMShareListener {

    private static String TAG = "UMShareResultListener";
    MethodChannel.Result result;

    public UMShareResultListener(MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
        Log.i(TAG, share_media.getName() + ":开始");
    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        Log.i(TAG, share_media.getName() + ":完成");
        // No "err" key is set here, and that absence is what marks the share as finished.
        Map<String, Object> map = new HashMap<>();
        map.put("desc", "完成");
        result.success(map);
    }


    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        Log.i(TAG, share_media.getName() + ":错误");
        Map<String, Object> map = new HashMap<>();
        map.put("err", -1);
        // A throwable without a message leaves "desc" null.
        map.put("desc", throwable.getMessage());
        result.success(map);
    }


    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        Log.i(TAG, share_media.getName() + ":取消");
        Map<String, Object> map = new HashMap<>();
        map.put("err", -1);
        map.put("desc", "取消");
        result.success(map);
    }


}
