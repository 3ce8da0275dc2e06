/*
 * Compresses and decompresses byte arrays in gzip format in memory, copying through a 4096-byte
 * buffer between byte-array streams. Both methods log any IOException and rethrow it unchanged
 * through sneakyThrow, so callers get the original checked exception without a throws clause. Both
 * close each stream they opened in finally, logging close failures instead of propagating them.
 */
package com.alipay.mobile.common.transport.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip压缩工具类
 */
public class GzipUtils {

    /**
     * 对给定的数据进行gz压缩
     */
    public static byte[] compress(byte[] data) {
        ByteArrayInputStream bais = null;
        ByteArrayOutputStream baos = null;
        GZIPOutputStream gos = null;
        try {
            bais = new ByteArrayInputStream(data);
            baos = new ByteArrayOutputStream();
            gos = new GZIPOutputStream(baos);
            // Input is copied in chunks of up to 4096 bytes; an empty array skips the loop and
            // still yields a gzip header and trailer.
            byte[] buff = new byte[4096];
            int count = 0;
            while ((count = bais.read(buff)) != -1) {
                gos.write(buff, 0, count);
            }
            gos.flush();
            // finish() must run before toByteArray so the remaining deflated data and the CRC and
            // size trailer are in baos; without it the returned bytes would be truncated.
            gos.finish();
            return baos.toByteArray();
        } catch (IOException e) {
            LogUtil2.e("GzipUtils", "toGzip ex:" + e.toString());
            // The throw lets the compiler treat this path as ending; sneakyThrow itself throws the
            // original IOException.
            throw sneakyThrow(e);
        } finally {
            if (bais != null) {
                try {
                    bais.close();
                } catch (Throwable e) {
                    LogUtil2.i("GzipUtils", e);
                }
            }

            if (baos != null) {
                try {
                    baos.close();
                } catch (Throwable e) {
                    LogUtil2.i("GzipUtils", e);
                }
            }

            if (gos != null) {
                try {
                    gos.close();
                } catch (Throwable e) {
                    LogUtil2.i("GzipUtils", e);
                }
            }
        }
    }

    /**
     * 对给定的数据进行gz压缩的数据进行解压缩
     */
    public static byte[] decompress(byte[] data) {
        ByteArrayInputStream bais = null;
        GZIPInputStream gzis = null;
        ByteArrayOutputStream baos = null;
        try {
            bais = new ByteArrayInputStream(data);
            // The constructor reads the gzip header at once, so non-gzip input fails here and goes
            // to the catch below.
            gzis = new GZIPInputStream(bais);
            byte[] buff = new byte[4096];
            int count = 0;
            baos = new ByteArrayOutputStream();
            // Truncated input ends in an EOFException rather than -1.
            while ((count = gzis.read(buff, 0, buff.length)) != -1) {
                baos.write(buff, 0, count);
            }
            byte[] retVal = baos.toByteArray();
            baos.flush();
            return retVal;
        } catch (IOException e) {
            LogUtil2.e("GzipUtils", "unGzip ex:" + e.toString());
            throw sneakyThrow(e);
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (Throwable e) {
                    LogUtil2.i("GzipUtils", e);
                }
            }

            if (gzis != null) {
                try {
                    gzis.close();
                } catch (Throwable e) {
                    LogUtil2.i("GzipUtils", e);
                }
            }

            if (bais != null) {
                try {
                    bais.close();
                } catch (Throwable e) {
                    LogUtil2.i("GzipUtils", e);
                }
            }
        }
    }

    /**
     * 不声明受检异常而重新抛出
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at each call and the cast is erased, so any
        // Throwable, checked ones included, leaves here as is; the return type only lets callers
        // write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
