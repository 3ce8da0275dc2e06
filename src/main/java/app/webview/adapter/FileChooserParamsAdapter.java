/*
 * Exposes the SDK's file-chooser parameters through the APFileChooserParams interface by handing
 * each getter and createIntent straight to the wrapped object. WebChromeClientAdapter builds one
 * for each onShowFileChooser call and gives it to its client.
 */
package app.webview.adapter;

import android.content.Intent;

import com.alipay.mobile.nebula.webview.APFileChooserParams;
import com.alipay.mywebview.sdk.WebChromeClient;

public class FileChooserParamsAdapter implements APFileChooserParams {

    public final WebChromeClient.FileChooserParams params;
    /**
     * Callers must pass non-null params, since every method dereferences the field without a
     * check.
     */
    public FileChooserParamsAdapter(WebChromeClient.FileChooserParams params) {
        this.params = params;
    }

    @Override
    public Intent createIntent() {
        return params.createIntent();
    }

    @Override
    public String[] getAcceptTypes() {
        return params.getAcceptTypes();
    }

    @Override
    public String getFilenameHint() {
        return params.getFilenameHint();
    }

    @Override
    public int getMode() {
        return params.getMode();
    }

    @Override
    public CharSequence getTitle() {
        return params.getTitle();
    }

    @Override
    public boolean isCaptureEnabled() {
        return params.isCaptureEnabled();
    }
}
