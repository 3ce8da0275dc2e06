package app.webview.wrap;

import com.alipay.mobile.nebula.webview.APWebView;

/**
 * A UC-kernel web view: told when a page starts, and whether it is the static (pre-created) view.
 */
public interface UcWebView extends APWebView {

    void onPageStart();

    boolean isStaticWebView();
}
