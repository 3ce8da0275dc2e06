/*
 * Receives events for one file upload: start, progress, and finish or error. Each carries the task
 * info, and finish and error also carry a FileTaskResult.
 */
package com.mpaas.multimedia.adapter.api.file;

import multimedia.MultimediaTaskInfo;

import filetask.FileTaskResult;

public interface MPFileUploadCallback {
    void onStart(MultimediaTaskInfo multimediaTaskInfo);

    void onProgress(MultimediaTaskInfo multimediaTaskInfo, int progress);

    void onFinish(MultimediaTaskInfo multimediaTaskInfo, FileTaskResult fileTaskResult);

    void onError(MultimediaTaskInfo multimediaTaskInfo, FileTaskResult fileTaskResult);

}
