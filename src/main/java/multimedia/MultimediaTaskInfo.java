/*
 * Holds a plain, mutable snapshot of a multimedia task's id, status, timestamps and sizes.
 * fromModel copies these field by field from an APMultimediaTaskModel, and the snapshot keeps no
 * link to that model afterwards.
 */
package multimedia;

import com.alipay.android.phone.mobilecommon.multimedia.api.data.APMultimediaTaskModel;

public class MultimediaTaskInfo {
    /**
     * These are status codes 0 to 4, but fromModel copies the model's int status without checking
     * it against them.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_COMPLETED = 3;
    public static final int STATUS_FAILED = 4;

    public String taskId;
    public int    status;
    public long   createTime;
    public long   updateTime;
    /**
     * The size fields are copied exactly as reported, and no relation between currentSize and
     * totalSize is enforced here.
     */
    public long   totalSize;
    public long   currentSize;

    /**
     * Each model getter is read once, so later changes to the model are not reflected; a null task
     * throws NullPointerException on the first getter.
     */
    public static MultimediaTaskInfo fromModel( APMultimediaTaskModel task ) {
        MultimediaTaskInfo info = new MultimediaTaskInfo();

        info.taskId = task.getTaskId();
        info.status = task.getStatus();
        info.createTime = task.getCreatTime();
        info.updateTime = task.getUpdateTime();
        info.totalSize = task.getTotalSize();
        info.currentSize = task.getCurrentSize();

        return info;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public int getStatus() {
        return status;
    }

    public String getTaskId() {
        return taskId;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
