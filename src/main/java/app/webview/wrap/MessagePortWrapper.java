/*
 * Bridges an SDK WebMessagePort to the APWebMessagePort type. Outgoing messages are rebuilt as SDK
 * WebMessage objects, and incoming ones are turned back into a MessagePortWrapper and an
 * APWebMessage for the callback. Only getData() is copied in either direction.
 */
package app.webview.wrap;

import android.os.Handler;

import com.alipay.mobile.nebula.webview.APWebMessage;
import com.alipay.mobile.nebula.webview.APWebMessagePort;
import com.alipay.mywebview.sdk.WebMessage;
import com.alipay.mywebview.sdk.WebMessagePort;

public class MessagePortWrapper extends APWebMessagePort {

    public WebMessagePort port;

    public MessagePortWrapper(WebMessagePort port) {
        this.port = port;
    }

    public void closePort() {
        this.port.close();
    }

    public WebMessagePort getPort() {
        return port;
    }

    public void sendMessage(APWebMessage message) {
        this.port.postMessage(new WebMessage(message.getData()));
    }

    public void setMessageCallback(final APWebMessageCallback callback) {
        // A null Handler leaves the delivery thread to the SDK's setWebMessageCallback.
        setMessageCallbackOnHandler(callback, null);
    }

    public void setMessageCallbackOnHandler(final APWebMessageCallback callback, Handler handler) {
        this.port.setWebMessageCallback(new WebMessagePort.WebMessageCallback() {
            @Override
            public void onMessage(WebMessagePort port, WebMessage message) {
                // A new wrapper is made for each message, so the callback gets a different port
                // object every time, even for the same SDK port.
                callback.onMessage(new MessagePortWrapper(port), new APWebMessage(message.getData()));
            }
        }, handler);
    }

}
