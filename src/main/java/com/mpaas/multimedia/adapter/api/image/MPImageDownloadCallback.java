/*
 * Receives the outcome of one image download through finish or error, each with the task info and
 * an ImageTaskResult, and gets progress values through onProcess.
 */
package com.mpaas.multimedia.adapter.api.image;

import multimedia.MultimediaTaskInfo;

import imagetask.ImageTaskResult;

public interface MPImageDownloadCallback {

    void onFinish(MultimediaTaskInfo multimediaTaskInfo, ImageTaskResult result);

    void onError(MultimediaTaskInfo multimediaTaskInfo, ImageTaskResult result);

    void onProcess(int progress);

}
