package app.webview.adapter;

import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.webview.APWebView;
import com.alipay.mobile.nebula.webview.APWebViewClient;
import com.alipay.mywebview.sdk.WebView;

import app.webview.wrap.UcRenderRestoreClient;

/**
 * The page client MYWebView installs: the render-restoring SDK client, with the page it serves and the
 * URL of the last page that finished loading, which MYWebView logs when a render process stops answering.
 */
public class WebViewClientWrapper extends UcRenderRestoreClient {

    private static volatile String lastResponsiveUrl;

    public H5Page page;

    public WebViewClientWrapper(APWebView webView, APWebViewClient webViewClient, H5Page page) {
        super(webView, webViewClient);
        this.page = page;
    }

    public static String getLastResponsiveUrl() {
        return lastResponsiveUrl;
    }

    public void setPage(H5Page page) {
        this.page = page;
    }

    public APWebViewClient getClient() {
        return webViewClient;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        lastResponsiveUrl = url;
        super.onPageFinished(view, url);
    }
}
