package transport;

import com.alipay.mobile.common.transport.http.s_2;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A transport request built by the app: URL, method, headers, body, tags and extra parameters, timeouts; after
 * the call, its statistics.
 */
public class BaseHttpRequest extends s_2 {
    public int requestType;
    public String extInfo;
    public final Map<String, String> extParams = new HashMap<>();

    public BaseHttpRequest(String url) {
        super(url);
        init();
    }

    public void init() {
        requestType = 0;
    }

    public String getUrl() {
        return url;
    }

    public ArrayList<Header> getHeaders() {
        return headers;
    }

    public void setHeaders(ArrayList<Header> headers) {
        this.headers = headers;
    }

    public void addHeader(String name, String value) {
        headers.add(new BasicHeader(name, value));
    }

    public void addTag(String name, String value) {
        tags.put(name, value);
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setBodyStream(InputStream bodyStream) {
        this.bodyStream = bodyStream;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setRequestId(String requestId) {
        this.C = requestId;
    }

    public void setRpcMode(boolean rpc) {
        this.rpc = rpc;
    }

    public void putExtParam(String name, String value) {
        extParams.put(name, value);
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    /** What the call recorded: its monitor values, once sent. */
    public Map<String, String> getStatistics() {
        return statistics;
    }

    /** Frees what the request holds once it is done: its body stream and the entity of the response it got. */
    public void release() {
        try {
            if (bodyStream != null) {
                bodyStream.close();
            }
            if (response != null) {
                EntityUtils.consume(response.getEntity());
            }
        } catch (IOException ignored) {
        }
        bodyStream = null;
    }
}
