/*
 * Wraps the media library's image service as a lazily created singleton, offering image loading
 * into an ImageView and image upload. getInstance runs the initializer once, before the first
 * instance is created. The service protocol is looked up on first use. Load and upload requests
 * are validated and translated into library requests. Callers' callbacks are wrapped so that
 * library responses arrive as MultimediaTaskInfo and ImageTaskResult. Invalid input is logged and
 * answered with null rather than an exception.
 */
package com.mpaas.multimedia.adapter.api.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import multimedia.MultimediaInitializer;
import multimedia.MultimediaTaskInfo;

import imagetask.ImageTaskResult;

import logging.MPLogger;

import com.alipay.android.phone.mobilecommon.multimedia.api.data.APMultimediaTaskModel;
import com.alipay.android.phone.mobilecommon.multimedia.api.interf.APMultimediaImageServiceProtocol;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageDownLoadCallback;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageUploadCallback;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageDownloadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageUpRequest;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageUploadRsp;
import com.alipay.android.phone.mobilecommon.multimediabiz.biz.service.NoAlipayFrameworkUtils;

public class MPImageService extends MultimediaInitializer {
    public static final String TAG = "MPImageService";


    /**
     * The field is volatile so the double-checked creation in getInstance publishes a fully
     * constructed instance to other threads.
     */
    public static volatile MPImageService instance;
    public APMultimediaImageServiceProtocol serviceProtocol;

    /**
     * The lookup is deferred to first use and guarded by the class lock. If it yields null, the
     * next call tries again.
     */
    public final APMultimediaImageServiceProtocol getServiceProtocol() {
        if (this.serviceProtocol == null) {
            synchronized (MPImageService.class) {
                if (this.serviceProtocol == null) {
                    this.serviceProtocol = NoAlipayFrameworkUtils.getMediaService(APMultimediaImageServiceProtocol.class);
                }
            }
        }
        return this.serviceProtocol;
    }

    /**
     * init(context) runs only once, on the call that creates the instance, so the Context of later
     * calls is ignored.
     */
    public static MPImageService getInstance(final Context context) {
        if (instance == null) {
            synchronized (MPImageService.class) {
                if (instance == null) {
                    init(context);
                    instance = new MPImageService();
                }
            }
        }
        return instance;
    }

    @Nullable
    public MultimediaTaskInfo loadImage2(final MPImageReq req, final ImageView imageView, final MPImageDownloadCallback callback, final MPImageDisplayOptions options) {
        APImageDownLoadCallback apImageDownLoadCallback = null;
        if (callback != null) {
            // Created only when a callback is given; otherwise the library receives a null
            // callback. The path argument of onProcess is dropped.
            apImageDownLoadCallback = new APImageDownLoadCallback() {
                public void onSucc(final APImageDownloadRsp apImageDownloadRsp) {
                    callback.onFinish(MultimediaTaskInfo.fromModel(apImageDownloadRsp.taskModel), ImageTaskResult.fromDownloadRsp(apImageDownloadRsp));
                }

                public void onError(final APImageDownloadRsp apImageDownloadRsp, final Exception ex) {
                    callback.onError(MultimediaTaskInfo.fromModel(apImageDownloadRsp.taskModel), ImageTaskResult.fromDownloadRsp(apImageDownloadRsp));
                }

                public void onProcess(final String path, final int progress) {
                    callback.onProcess(progress);
                }
            };
        }
        MPImageDisplayOptions build = null;
        if (options == null) {
            build = new MPImageDisplayOptions.Builder().build();
        } else {
            build = options;
        }
        APMultimediaTaskModel apMultimediaTaskModel = null;
        final MPImageReq.LoadType loadType = req.getLoadType();
        // Raw bytes go to the byte overload, which takes the loading image, width, height and
        // callback separately rather than a DisplayImageOptions.
        if (loadType == MPImageReq.LoadType.BYTES) {
            final byte[] bytes = req.getBytes();
            if (bytes == null || bytes.length == 0) {
                MPLogger.log(MPImageService.TAG, "load type is bytes but byte data is empty.");
                return null;
            }
            // Only the loading image, the size and the callback are used here. Scale type, plugin
            // and cache flag are not applied.
            apMultimediaTaskModel = this.getServiceProtocol().loadImage(bytes, imageView, build.getLoadingImage(), build.getWidth(), build.getHeight(), apImageDownLoadCallback, null, null);
        } else {
            // Every non-BYTES type, including a null load type, is handled as a path load.
            final String resolvedPath = req.getResolvedPath();
            if (TextUtils.isEmpty(resolvedPath)) {
                MPLogger.log(MPImageService.TAG, "load type is " + loadType + ", but image path is empty.");
                return null;
            }
            if (loadType == MPImageReq.LoadType.RES_ID) {
                MPLogger.log(MPImageService.TAG, "load type is RES_ID, should not call loadImage(), try loadDrawable() please.");
                return null;
            }
            // The options are converted with a null Context, so no context is set on the library
            // builder.
            apMultimediaTaskModel = this.getServiceProtocol().loadImage(resolvedPath, imageView, build.toDisplayImageOptions(null), apImageDownLoadCallback, null);
        }
        if (apMultimediaTaskModel == null) {
            return null;
        }
        return MultimediaTaskInfo.fromModel(apMultimediaTaskModel);
    }

    /**
     * The cache entry is keyed by the resolved path. A BYTES request therefore uses whatever path
     * was stored before, or null.
     */
    public int deleteImageCache(final MPImageReq mpImageReq) {
        return this.getServiceProtocol().deleteCache(mpImageReq.getResolvedPath());
    }

    /**
     * With only the resolved path set, the load type stays null, so loadImage2 takes the path
     * branch. An empty path makes it return null.
     */
    public MultimediaTaskInfo loadImageByPath(final String path, final ImageView imageView, final MPImageDownloadCallback mpImageDownloadCallback, final MPImageDisplayOptions mpImageDisplayOptions) {
        final MPImageReq mpImageReq = new MPImageReq();
        mpImageReq.setResolvedPath(path);
        return this.loadImage2(mpImageReq, imageView, mpImageDownloadCallback, mpImageDisplayOptions);
    }

    /**
     * Null or empty bytes still set the BYTES type, so loadImage2 logs and returns null.
     */
    public MultimediaTaskInfo loadImageByBytes(final byte[] bytes, final ImageView imageView, final MPImageDownloadCallback mpImageDownloadCallback, final MPImageDisplayOptions mpImageDisplayOptions) {
        final MPImageReq mpImageReq = new MPImageReq();
        mpImageReq.setBytes(bytes);
        return this.loadImage2(mpImageReq, imageView, mpImageDownloadCallback, mpImageDisplayOptions);
    }

    public MultimediaTaskInfo uploadImageByPath(final String path, final MPImageUploadCallback mpImageUploadCallback, final MPImageUploadOptions mpImageUploadOptions) {
        return this.uploadImage2(path, null, mpImageUploadCallback, mpImageUploadOptions);
    }

    public MultimediaTaskInfo uploadImageByBytes(final byte[] bytes, final MPImageUploadCallback mpImageUploadCallback, final MPImageUploadOptions mpImageUploadOptions) {
        return this.uploadImage2(null, bytes, mpImageUploadCallback, mpImageUploadOptions);
    }

    @Nullable
    public final MultimediaTaskInfo uploadImage2(final String path, final byte[] fileData, final MPImageUploadCallback callback, final MPImageUploadOptions mpImageUploadOptions) {
        final APImageUpRequest apImageUpRequest = new APImageUpRequest();
        if (fileData != null && fileData.length > 0) {
            apImageUpRequest.fileData = fileData;
        } else {
            if (TextUtils.isEmpty(path)) {
                MPLogger.log(MPImageService.TAG, "try to upload image, but both image path and image data are empty.");
                return null;
            }
            apImageUpRequest.path = path;
        }
        if (callback != null) {
            apImageUpRequest.callback = new APImageUploadCallback() {
                public void onStartUpload(final APMultimediaTaskModel apMultimediaTaskModel) {
                    callback.onStart(MultimediaTaskInfo.fromModel(apMultimediaTaskModel));
                }

                public void onProcess(final APMultimediaTaskModel apMultimediaTaskModel, final int progress) {
                    callback.onProgress(MultimediaTaskInfo.fromModel(apMultimediaTaskModel), progress);
                }

                public void onCompressSucc(final Drawable drawable) {
                    // Exposes the compressed image produced before upload, as the library reports
                    // it.
                    callback.onCompress(drawable);
                }

                public void onSuccess(final APImageUploadRsp apImageUploadRsp) {
                    // The task info for success and error comes from the response's task status
                    // rather than a separate task model.
                    callback.onFinish(MultimediaTaskInfo.fromModel(apImageUploadRsp.getTaskStatus()), ImageTaskResult.fromUploadRsp(apImageUploadRsp));
                }

                public void onError(final APImageUploadRsp apImageUploadRsp, final Exception ex) {
                    callback.onError(MultimediaTaskInfo.fromModel(apImageUploadRsp.getTaskStatus()), ImageTaskResult.fromUploadRsp(apImageUploadRsp));
                }
            };
        }
        if (mpImageUploadOptions != null) {
            apImageUpRequest.option = mpImageUploadOptions.toUploadOption();
            final int timeout = mpImageUploadOptions.getTimeout();
            if (timeout > 0) {
                apImageUpRequest.setTimeout(timeout);
            }
        }
        return MultimediaTaskInfo.fromModel(this.getServiceProtocol().uploadImage(apImageUpRequest, null));
    }
}
