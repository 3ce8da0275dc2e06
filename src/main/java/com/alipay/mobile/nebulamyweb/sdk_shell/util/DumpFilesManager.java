/*
 * Trims the app's private MYWeb crash and ANR dump directories in the background. cleanupDumpFiles
 * runs only in the main process with the "myweb_dump_files_clean" config enabled. It resets the
 * shared DeleteTask, gives it the configured deletion budget ("max", default 100), queues both
 * directories and hands the task to an executor. The task spends that budget across the queued
 * directories through deleteDumpFiles and deleteFilesUpTo, which delete entries one by one via
 * deleteEntry and recurse into subdirectories through deleteDirectory, each call receiving only
 * the part of the budget still left.
 */
package com.alipay.mobile.nebulamyweb.sdk_shell.util;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebulax.common.utils.ProcessUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import config.ConfigReader;

/**
 * 删除指定数量的 dump files
 */
public final class DumpFilesManager {
    public static final String TAG = "DumpFilesManager";

    public static final String CRASH_DIR_NAME = "myweb_crash";
    public static final String ANR_DIR_NAME = "myweb_anr";
    public static final int DEFAULT_MAX_COUNT = 100;
    /**
     * One task instance is shared by every cleanupDumpFiles call, so its queue and budget are
     * static state that each call resets.
     */
    public static DeleteTask cleaner = new DeleteTask();

    /**
     * 删除指定目录下的 dump files
     *
     * @param crashDir 目标目录
     * @return 删除文件个数
     */
    public static int deleteDumpFiles(File crashDir, int max) {
        return deleteFilesUpTo(crashDir, max);
    }

    /**
     * 删除指定目录下的部分文件
     *
     * @param dir 指定目录
     * @param max 删除数量
     * @return 已删除个数
     * @throws IOException 删除失败抛出异常
     */
    public static int deleteFilesUpTo(File dir, int max) {
        // Stops once max entries are deleted, taking them in listFiles order, which is
        // unspecified. Example: with max 100 and a subdirectory of 30 files listed first, the
        // subdirectory call gets 100 and deletes 30, and the next entry gets 70. A missing path, a
        // non-directory or a directory that cannot be listed throws.
        try {
            if (!dir.exists()) {
                throw new IllegalArgumentException(dir + " does not exist");
            }
            if (!dir.isDirectory()) {
                throw new IllegalArgumentException(dir + " is not a directory");
            }

            // Only the last IOException is kept; a failing entry does not stop the loop, but if
            // any entry failed the method throws instead of returning the count.
            IOException exception = null;
            int totalDeleted = 0;
            File[] files = dir.listFiles();
            if (files == null) {
                throw new IOException("Failed to list contents of " + dir);
            }

            for (int i = 0; i < files.length && totalDeleted < max; i++) {
                File file = files[i];
                try {
                    totalDeleted += deleteEntry(file, max - totalDeleted);
                } catch (IOException ex) {
                    exception = ex;
                }
            }

            if (exception != null) {
                throw exception;
            }
            return totalDeleted;
        } catch (Throwable t) {
            // rethrow unchanged without declaring checked exceptions
            throw sneakyThrow(t);
        }
    }

    /**
     * 在主进程中清除 dump files
     *
     * @param context Context
     */
    public static void cleanupDumpFiles(final Context context) {
        // A null context, or one without an application context, ends the call without queuing
        // anything.
        Context applicationContext = context != null ? context.getApplicationContext() : null;
        if (null == applicationContext) {
            H5Log.e(TAG, "applicationContext == null");
            return;
        }

        if (!ProcessUtils.isMainProcess()) {
            H5Log.e(TAG, "only main process can cleanup!!!");
            return;
        }

        JSONObject jsConfig = ConfigReader.getConfigJSON("myweb_dump_files_clean");
        if (!H5Utils.getBoolean(jsConfig, "enabled", false)) {
            H5Log.e(TAG, "myweb_dump_files_clean is not enabled");
            return;
        }

        // Clearing first keeps repeated calls from queuing the same directories twice.
        cleaner.clearPending();

        int max = H5Utils.getInt(jsConfig, "max", DEFAULT_MAX_COUNT);
        cleaner.setMaxCount(max);

        // getDir creates the directory when it is absent, so both queued directories exist when
        // the task is queued.
        File crashDirectory = applicationContext.getDir(CRASH_DIR_NAME, Context.MODE_PRIVATE).getAbsoluteFile();
        File anrDirectory = applicationContext.getDir(ANR_DIR_NAME, Context.MODE_PRIVATE).getAbsoluteFile();
        cleaner.addFile(crashDirectory);
        cleaner.addFile(anrDirectory);
        H5Utils.getExecutor("NORMAL").execute(cleaner);
    }

    /**
     * Runnable holding the directories still to clean and the deletion budget; both are concurrent
     * types because cleanupDumpFiles fills them on the caller's thread while run drains them on an
     * executor thread.
     */
    public static class DeleteTask implements Runnable {
        public final ConcurrentLinkedQueue<File> pendingFiles = new ConcurrentLinkedQueue<>();
        public final AtomicInteger maxCount = new AtomicInteger(DEFAULT_MAX_COUNT);

        public void clearPending() {
            pendingFiles.clear();
        }

        public void addFile(File file) {
            pendingFiles.add(file);
        }

        public void setMaxCount(int count) {
            maxCount.set(count);
        }

        @Override
        public void run() {
            try {
                // The budget is reread on each run, so a resubmitted run starts again from the
                // full configured count.
                int max = maxCount.get();
                if (max <= 0) {
                    // nothing may be deleted, so drop the queued directories
                    pendingFiles.clear();
                    return;
                }
                Iterator<File> iterator = pendingFiles.iterator();
                while (iterator.hasNext()) {
                    File file = iterator.next();
                    try {
                        // Example: with a budget of 100, if the crash directory yields 40
                        // deletions, the ANR directory is called with 60.
                        int deleteCount = deleteDumpFiles(file, max);
                        H5Log.d(TAG, "Deleted dump files count: " + deleteCount + ", in " + file.getCanonicalPath());

                        // When the budget is used up the loop leaves before remove, so this
                        // directory stays queued.
                        if (deleteCount >= max) {
                            // max is reached
                            break;
                        }

                        max = max - deleteCount;
                    } catch (Throwable e) {
                        H5Log.e(TAG, "delete failed: " + e.getMessage());
                    }

                    // Reached after both success and failure, so a directory that threw is dropped
                    // and not retried.
                    iterator.remove();
                }

                // Anything left queued, such as a directory kept when the budget ran out, is
                // handed to the "RPC" executor as another run of this same task.
                if (!pendingFiles.isEmpty()) {
                    H5Utils.getExecutor("RPC").execute(DeleteTask.this);
                }
            } catch (Throwable e) {
                H5Log.e(TAG, "unexpected error: ", e);
            }
        }
    }

    /**
     * Returns 0 for a missing directory. The count covers the entries inside it, not the directory
     * itself. The final delete succeeds only if every entry inside was removed, so a budget
     * smaller than its contents ends in IOException.
     */
    public static int deleteDirectory(File directory, int max) throws IOException {
        if (!directory.exists()) {
            return 0;
        }

        int deleted = deleteFilesUpTo(directory, max);
        if (!directory.delete()) {
            throw new IOException("Unable to delete directory " + directory + ".");
        }
        return deleted;
    }

    /**
     * Returns how many files were deleted: 1 for a plain file, or the nested count for a
     * directory. Existence is checked before deleting so that a failed delete can be reported as a
     * missing file rather than a generic I/O failure.
     */
    public static int deleteEntry(File file, int max) throws IOException {
        int totalDeleted;
        if (file.isDirectory()) {
            totalDeleted = deleteDirectory(file, max);
        } else {
            boolean exists = file.exists();
            if (!file.delete()) {
                if (!exists) {
                    throw new FileNotFoundException("File does not exist: " + file);
                }
                throw new IOException("Unable to delete file: " + file);
            }
            totalDeleted = 1;
        }
        return totalDeleted;
    }

    /**
     * T is inferred as RuntimeException at the call site, so a checked exception is thrown
     * unchanged without a throws clause. The method never returns; the caller's throw only
     * satisfies the compiler.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
