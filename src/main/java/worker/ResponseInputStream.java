/*
 * Sits between the entity content and whoever reads an HttpResponse2 body. Both read forms add to
 * readCount only for real bytes, so -1 at end of stream changes nothing. close() is guarded by
 * closed, so readCount reaches i.d under RES_SIZE once and the inner stream is closed once.
 */
package worker;

import com.alipay.mobile.common.transport.http.o_2;
import com.alipay.mobile.common.transport.http.u_2;
import com.alipay.mobile.common.transport.utils.i;

import java.io.IOException;
import java.io.InputStream;

import context.RequestContext;

/**
 * The body of a response as the app reads it: counts the bytes read and records them (RES_SIZE) when closed.
 */
public class ResponseInputStream extends InputStream {
    public final InputStream in;
    public final RequestContext context;
    public final o_2 config;
    public final u_2 conn;
    public long readCount;
    public boolean closed;

    public ResponseInputStream(InputStream in, RequestContext context, o_2 config, u_2 conn) {
        this.in = in;
        this.context = context;
        this.config = config;
        this.conn = conn;
    }

    @Override
    public int read() throws IOException {
        int b = in.read();
        // A single-byte read returns -1 at the end, so only results of 0 to 255 are counted.
        if (b >= 0) {
            readCount++;
        }
        return b;
    }

    /** An I/O failure is recorded as the request's ERROR and then thrown on. */
    @Override
    public int read(byte[] b, int off, int len) {
        try {
            int r = in.read(b, off, len);
            // An r of 0 or -1 adds nothing; for example, reads of 8192, 8192 and 100 bytes leave
            // readCount at 16484.
            if (r > 0) {
                readCount += r;
            }
            return r;
        } catch (IOException e) {
            i.d(context.monitorData, "ERROR", e.toString());
            throw ResponseInputStream.<RuntimeException>sneakyThrow(e);
        }
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public void close() throws IOException {
        // Returning early keeps a second close from writing RES_SIZE again or closing in twice.
        if (closed) {
            return;
        }
        closed = true;
        i.d(context.monitorData, "RES_SIZE", String.valueOf(readCount));
        in.close();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
