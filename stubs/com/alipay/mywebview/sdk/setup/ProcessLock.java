/*
 * Stand-in for the MYWeb SDK's cross-process lock: an exclusive file lock on a lock file, held between lock() and
 * unlock(); within this process a re-entrant lock guards it too.
 */
package com.alipay.mywebview.sdk.setup;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.concurrent.locks.ReentrantLock;

public class ProcessLock {
    private final File file;
    private final ReentrantLock threadLock = new ReentrantLock();
    private RandomAccessFile raf;
    private FileLock fileLock;

    public ProcessLock(File file) {
        this.file = file;
    }

    public void lock() {
        threadLock.lock();
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            raf = new RandomAccessFile(file, "rw");
            fileLock = raf.getChannel().lock();
        } catch (IOException e) {
            release();
        }
    }

    public void unlock() {
        if (threadLock.isHeldByCurrentThread()) {
            release();
            threadLock.unlock();
        }
    }

    private void release() {
        try {
            if (fileLock != null) {
                fileLock.release();
            }
            if (raf != null) {
                raf.close();
            }
        } catch (IOException ignored) {
        }
        fileLock = null;
        raf = null;
    }
}
