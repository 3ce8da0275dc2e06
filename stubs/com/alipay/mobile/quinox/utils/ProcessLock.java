// Stand-in for the quinox ProcessLock: a lock across threads and processes, over a lock file.
package com.alipay.mobile.quinox.utils;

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

    public ProcessLock(File file) { this.file = file; }

    public void lock() {
        threadLock.lock();
        if (threadLock.getHoldCount() > 1) return;
        try {
            File parent = file.getParentFile();
            if (parent != null) parent.mkdirs();
            raf = new RandomAccessFile(file, "rw");
            fileLock = raf.getChannel().lock();
        } catch (IOException e) {
            fileLock = null;
        }
    }

    public void unlock() {
        if (threadLock.getHoldCount() == 1) {
            try {
                if (fileLock != null) fileLock.release();
                if (raf != null) raf.close();
            } catch (IOException ignored) {
            }
            fileLock = null;
            raf = null;
        }
        threadLock.unlock();
    }
}
