/*
 * Stand-in for the mPaaS multimedia image service. A load decodes the local file or the bytes (sampled down to the
 * asked size), runs the options' processor, keeps the bitmap in memory when asked, shows it in the view on the
 * main thread and reports the result. Remote images and uploads need the mPaaS file server, which is not here: a
 * non-local path and every upload are answered with an error.
 */
package com.alipay.android.phone.mobilecommon.multimediabiz.biz.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.alipay.android.phone.mobilecommon.multimedia.api.data.APMultimediaTaskModel;
import com.alipay.android.phone.mobilecommon.multimedia.api.interf.APMultimediaImageServiceProtocol;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageDownLoadCallback;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageDownloadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageUpRequest;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageUploadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.load.DisplayImageOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class ImageServiceImpl implements APMultimediaImageServiceProtocol {
    private final Map<String, Bitmap> memoryCache = new ConcurrentHashMap<>();

    @Override
    public APMultimediaTaskModel loadImage(byte[] data, ImageView view, Drawable loading, int width, int height,
                                           APImageDownLoadCallback callback, DisplayImageOptions options,
                                           String business) {
        APMultimediaTaskModel task = new APMultimediaTaskModel(UUID.randomUUID().toString());
        BitmapFactory.Options bounds = sampling(width, height);
        if (bounds != null) {
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
            bounds = sample(bounds, width, height);
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        finish(task, bitmap, data.length, null, view, loading, options, callback);
        return task;
    }

    @Override
    public APMultimediaTaskModel loadImage(String path, ImageView view, DisplayImageOptions options,
                                           APImageDownLoadCallback callback, String business) {
        APMultimediaTaskModel task = new APMultimediaTaskModel(UUID.randomUUID().toString());
        Bitmap bitmap = memoryCache.get(path);
        File file = new File(path.startsWith("file://") ? path.substring(7) : path);
        if (bitmap == null && file.isFile()) {
            BitmapFactory.Options bounds = sampling(options.width, options.height);
            if (bounds != null) {
                BitmapFactory.decodeFile(file.getPath(), bounds);
                bounds = sample(bounds, options.width, options.height);
            }
            bitmap = BitmapFactory.decodeFile(file.getPath(), bounds);
        }
        finish(task, bitmap, file.length(), path, view, options.loadingImage, options, callback);
        return task;
    }

    @Override
    public int deleteCache(String path) {
        return path != null && memoryCache.remove(path) != null ? 1 : 0;
    }

    @Override
    public APMultimediaTaskModel uploadImage(APImageUpRequest request, String business) {
        APMultimediaTaskModel task = new APMultimediaTaskModel(UUID.randomUUID().toString());
        task.finish(APMultimediaTaskModel.STATUS_FAIL, 0);
        if (request.callback != null) {
            request.callback.onStartUpload(task);
            APImageUploadRsp rsp = new APImageUploadRsp(task);
            rsp.msg = "no multimedia file server";
            request.callback.onError(rsp, new IOException(rsp.msg));
        }
        return task;
    }

    private static BitmapFactory.Options sampling(int width, int height) {
        if (width <= 0 && height <= 0) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        return bounds;
    }

    private static BitmapFactory.Options sample(BitmapFactory.Options bounds, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while ((width > 0 && bounds.outWidth / (options.inSampleSize * 2) >= width)
                || (height > 0 && bounds.outHeight / (options.inSampleSize * 2) >= height)) {
            options.inSampleSize *= 2;
        }
        return options;
    }

    private void finish(APMultimediaTaskModel task, Bitmap bitmap, long size, String path, final ImageView view,
                        final Drawable loading, DisplayImageOptions options, APImageDownLoadCallback callback) {
        APImageDownloadRsp rsp = new APImageDownloadRsp();
        rsp.taskModel = task;
        rsp.sourcePath = path;
        if (bitmap == null) {
            task.finish(APMultimediaTaskModel.STATUS_FAIL, 0);
            if (view != null && loading != null) {
                onMain(() -> view.setImageDrawable(loading));
            }
            rsp.msg = "cannot decode " + (path == null ? "image data" : path);
            if (callback != null) {
                callback.onError(rsp, new FileNotFoundException(rsp.msg));
            }
            return;
        }
        if (options != null && options.processor != null) {
            bitmap = options.processor.process(task, bitmap);
        }
        if (path != null && options != null && options.cacheInMem) {
            memoryCache.put(path, bitmap);
        }
        final Bitmap shown = bitmap;
        if (view != null) {
            onMain(() -> view.setImageBitmap(shown));
        }
        task.finish(APMultimediaTaskModel.STATUS_SUCCESS, size);
        if (callback != null) {
            callback.onProcess(path, 100);
            callback.onSucc(rsp);
        }
    }

    private static void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
