/*
 * Wraps a response whose body is an InputStream, passing header, status code, reason and stream
 * unchanged to HttpResponse2.
 */
package response;

import com.alipay.mobile.common.transport.http.HttpUrlHeader;

import java.io.InputStream;

import response.HttpResponse2;

public class StreamHttpResponse extends HttpResponse2 {

    public StreamHttpResponse(HttpUrlHeader head, int statuscode, String statusReason, InputStream stream)
    {
        super(head, statuscode, statusReason, stream);
    }
}
