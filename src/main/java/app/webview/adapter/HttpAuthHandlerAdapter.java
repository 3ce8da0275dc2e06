/*
 * Presents the SDK's HTTP auth handler as an APHttpAuthHandler by forwarding each call to the
 * delegate when one is set. With a null delegate, cancel and proceed do nothing.
 */
package app.webview.adapter;

import com.alipay.mobile.nebula.webview.APHttpAuthHandler;
import com.alipay.mywebview.sdk.HttpAuthHandler;

public class HttpAuthHandlerAdapter implements APHttpAuthHandler {

    public HttpAuthHandler delegate;

    public HttpAuthHandlerAdapter(HttpAuthHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public void cancel() {
        if (delegate != null) {
            delegate.cancel();
        }
    }

    @Override
    public void proceed(String username, String password) {
        if (delegate != null) {
            delegate.proceed(username, password);
        }
    }

    @Override
    public boolean useHttpAuthUsernamePassword() {
        if (delegate != null) {
            return delegate.useHttpAuthUsernamePassword();
        }
        // With no delegate, this reports that stored credentials should not be used.
        return false;
    }
}
