/*
 * Stand-in for the mPaaS multimedia service's task model: one load or upload task and its state.
 */
package com.alipay.android.phone.mobilecommon.multimedia.api.data;

public class APMultimediaTaskModel {
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_SUCCESS = 3;
    public static final int STATUS_FAIL = 4;

    private final String taskId;
    private final long creatTime;
    private int status = STATUS_RUNNING;
    private long updateTime;
    private long totalSize;
    private long currentSize;

    public APMultimediaTaskModel(String taskId) {
        this.taskId = taskId;
        this.creatTime = System.currentTimeMillis();
        this.updateTime = creatTime;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getStatus() {
        return status;
    }

    public long getCreatTime() {
        return creatTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    /** The service marks the task's end. */
    public void finish(int status, long size) {
        this.status = status;
        this.totalSize = size;
        this.currentSize = status == STATUS_SUCCESS ? size : 0;
        this.updateTime = System.currentTimeMillis();
    }
}
