package method;

import org.apache.http.client.methods.HttpRequestBase;

import java.net.URI;

/**
 * A request of a custom method without a body.
 */
public class CustomMethodRequest extends HttpRequestBase {
    public final String method;

    public CustomMethodRequest(URI uri, String method) {
        this.method = method;
        setURI(uri);
    }

    @Override
    public String getMethod() {
        return method;
    }
}
