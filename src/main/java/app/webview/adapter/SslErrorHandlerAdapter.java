/*
 * Adapts the SDK's SSL error handler to APSslErrorHandler by forwarding cancel and proceed. The
 * delegate must be non-null, since both calls dereference it directly.
 */
package app.webview.adapter;

import com.alipay.mobile.nebula.webview.APSslErrorHandler;
import com.alipay.mywebview.sdk.SslErrorHandler;

public class SslErrorHandlerAdapter implements APSslErrorHandler {

    public SslErrorHandler delegate;

    public SslErrorHandlerAdapter(SslErrorHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public void cancel() {
        delegate.cancel();
    }

    @Override
    public void proceed() {
        delegate.proceed();
    }
}
