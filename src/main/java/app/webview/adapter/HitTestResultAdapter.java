/*
 * Wraps an SDK hit-test result as an APHitTestResult, passing getExtra and getType through to it.
 * The result must be non-null, since neither method checks it.
 */
package app.webview.adapter;

import com.alipay.mobile.nebula.webview.APHitTestResult;
import com.alipay.mywebview.sdk.intf.IWebView;

public class HitTestResultAdapter implements APHitTestResult {

    public IWebView.HitTestResult result;

    public HitTestResultAdapter(IWebView.HitTestResult result) {
        this.result = result;
    }

    @Override
    public String getExtra() {
        return result.getExtra();
    }

    @Override
    public int getType() {
        return result.getType();
    }

}
