/*
 * Tees a response body into the cache: every byte the caller reads from the parent stream is also
 * handed to an NwCacheStreamWriter. The first writer failure sets cacheWriteFailed and stops
 * further writes, and a -1 from the source sets streamEnded. close() tells the writer whether the
 * copy is complete, then closes the parent.
 */
package net.dralafen;

import com.alipay.mobile.common.netsdkextdependapi.nwcache.NwCacheStreamWriter;
import com.alipay.mobile.common.transport.http.o_2;
import com.alipay.mobile.common.transport.http.u_2;
import com.alipay.mobile.common.transport.utils.b0_2;

import context.RequestContext;

import java.io.IOException;
import java.io.InputStream;

import worker.ResponseInputStream;

/**
 * 包裹网络输入流，读取数据的同时通过 NwCacheStreamWriter 写入缓存。
 */
public class CacheInputStream extends ResponseInputStream {

    /**
     * 若 cacheWriter 为 null，本类与父类行为完全一致。
     */
    public NwCacheStreamWriter cacheWriter;

    /**
     * 由于 NwCacheStreamWriter.writeContentSegment() 可能抛出异常，但并不影响正常的网络读取，
     * 因而将其保存在这个标志中，后续读取数据时将不再调用 NwCacheStreamWriter.writeContentSegment() 方法。
     */
    public boolean cacheWriteFailed;

    /**
     * 源数据流是否返回 -1 而结束。
     */
    public boolean streamEnded;

    /**
     * The writer may be null, and then reads only pass through; both flags start false.
     */
    public CacheInputStream(InputStream in, RequestContext context, o_2 config,
                            u_2 conn, NwCacheStreamWriter writer) {
        super(in, context, config, conn);
        this.cacheWriter = writer;
        this.cacheWriteFailed = false;
        this.streamEnded = false;
    }

    @Override
    public void close() throws IOException {
        NwCacheStreamWriter wr = cacheWriter;
        if (wr != null) {
            // The writer commits only when the body was read to -1 and no segment failed, so
            // closing after half the body passes false; errors are caught so super.close() still
            // runs.
            try {
                // 数据已读完且写缓存未失败时传入 true
                wr.close(streamEnded && (!cacheWriteFailed));
            } catch (Throwable ignored) {
                b0_2.f("RalleRelInputStreamWrapper",
                        "[close] cache writer close error: " + ignored.getMessage(), ignored);
            }
        }
        super.close();
    }

    /**
     * Callers check cacheWriter and cacheWriteFailed first; a writer throw is swallowed so the
     * reader still gets its data.
     */
    public final void writeToCache(byte[] b, int off, int len) {
        try {
            cacheWriter.writeContentSegment(b, off, len);
        } catch (Throwable ignored) {
            cacheWriteFailed = true;
            b0_2.f("RalleRelInputStreamWrapper",
                    "[tryUpdateCache] write cache segment error: " + ignored.getMessage(), ignored);
        }
    }

    @Override
    public synchronized int read() throws IOException {
        int b = super.read();
        if (b < 0) {
            // Only -1 marks the end; a data byte goes into a one-element array because the writer
            // takes a byte range.
            if (b == -1)
                streamEnded = true;
        } else if (cacheWriter != null && !cacheWriteFailed) {
            writeToCache(new byte[]{(byte) b}, 0, 1);
        }
        return b;
    }

    @Override
    public synchronized int read(byte[] b, int off, int len) {
        int r = super.read(b, off, len);
        // Only the r bytes actually filled are copied, e.g. asking for 8192 and getting 1500
        // writes b[off, off+1500); a result of 0 writes nothing and leaves streamEnded false.
        if (r > 0) {
            if (cacheWriter != null && !cacheWriteFailed)
                writeToCache(b, off, r);
        } else if (r == -1)
            streamEnded = true;
        return r;
    }

}
