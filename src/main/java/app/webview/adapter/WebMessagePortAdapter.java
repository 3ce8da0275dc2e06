/*
 * Wraps an SDK WebMessagePort as an APWebMessagePort, and b exposes the raw port. Posted
 * APWebMessages are rebuilt as SDK WebMessages from their data. d and e register a callback on the
 * port. Each incoming message arrives with a new WebMessagePortAdapter around the port it came on,
 * and its data is placed in a new APWebMessage.
 */
package app.webview.adapter;

import android.os.Handler;

import com.alipay.mobile.nebula.webview.APWebMessage;
import com.alipay.mobile.nebula.webview.APWebMessagePort;
import com.alipay.mywebview.sdk.WebMessage;
import com.alipay.mywebview.sdk.WebMessagePort;

public class WebMessagePortAdapter extends APWebMessagePort {

    public WebMessagePort port;

    public WebMessagePortAdapter(WebMessagePort port) {
        this.port = port;
    }

    @Override
    public void close() {
        port.close();
    }

    // Returns the wrapped port
    @Override
    public WebMessagePort b() {
        return port;
    }

    @Override
    public void postMessage(APWebMessage message) {
        // Only the message data is carried over; nothing else from the APWebMessage reaches the
        // SDK.
        port.postMessage(new WebMessage(message.getData()));
    }

    // Sets the message callback without a handler
    @Override
    public void d(final APWebMessageCallback callback) {
        e(callback, null);
    }

    // Sets the message callback, delivered on the given handler
    @Override
    public void e(final APWebMessageCallback callback, Handler handler) {

        port.setWebMessageCallback(new WebMessagePort.WebMessageCallback() {
            @Override
            public void onMessage(WebMessagePort port, WebMessage message) {
                callback.onMessage(new WebMessagePortAdapter(port), new APWebMessage(message.getData()));
            }
        }, handler);
    }
}
