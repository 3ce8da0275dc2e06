/*
 * Adapts the SDK's download callback to an APDownloadListener. When the web view starts a
 * download, onDownloadStart passes all five arguments unchanged to the wrapped listener, or does
 * nothing if the listener is null.
 */
package app.webview.adapter;

import com.alipay.mobile.nebula.webview.APDownloadListener;
import com.alipay.mywebview.sdk.DownloadListener;

public class DownloadListenerAdapter implements DownloadListener {

    public APDownloadListener listener;

    public DownloadListenerAdapter(APDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        if (listener != null) {
            listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
        }
    }
}
