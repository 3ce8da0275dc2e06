package method;

import org.apache.http.client.methods.HttpPost;

import java.net.URI;

/**
 * A request of a custom method that carries a body.
 */
public class CustomMethodPost extends HttpPost {
    public final String method;

    public CustomMethodPost(URI uri, String method) {
        super(uri);
        this.method = method;
    }

    @Override
    public String getMethod() {
        return method;
    }
}
