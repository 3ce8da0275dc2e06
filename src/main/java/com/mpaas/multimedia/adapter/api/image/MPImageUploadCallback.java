/*
 * Receives events for one image upload: start, progress, the compressed image, and finish or
 * error. Finish and error carry the task info and an ImageTaskResult.
 */
package com.mpaas.multimedia.adapter.api.image;

import android.graphics.drawable.Drawable;

import multimedia.MultimediaTaskInfo;

import imagetask.ImageTaskResult;

public interface MPImageUploadCallback {

    void onStart(MultimediaTaskInfo multimediaTaskInfo);

    void onProgress(MultimediaTaskInfo multimediaTaskInfo, int progress);

    void onCompress(Drawable drawable);

    void onFinish(MultimediaTaskInfo multimediaTaskInfo, ImageTaskResult result);

    void onError(MultimediaTaskInfo multimediaTaskInfo, ImageTaskResult result);

}
