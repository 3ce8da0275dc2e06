/*
 * Carries one HTTP response as a fixed status code, reason phrase and body stream. The headers are
 * passed to the parent constructor.
 */
package response;

import com.alipay.mobile.common.transport.http.HttpUrlHeader;
import com.alipay.mobile.common.transport.http.t_2;

import java.io.InputStream;

/**
 * An HTTP response: status, reason, headers and the body as a stream.
 */
public class HttpResponse2 extends t_2 {
    public final int statusCode;
    public final String reasonPhrase;
    public final InputStream bodyStream;

    public HttpResponse2(HttpUrlHeader head, int statusCode, String reasonPhrase, InputStream bodyStream) {
        super(head);
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
        this.bodyStream = bodyStream;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    public InputStream getBodyStream() {
        // The stream is handed out as is; this class neither reads nor closes it.
        return bodyStream;
    }

    public HttpUrlHeader getHeaders() {
        // Reads the header field inherited from the parent, not a field of this class.
        return header;
    }
}
