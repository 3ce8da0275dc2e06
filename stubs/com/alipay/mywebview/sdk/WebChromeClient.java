/*
 * Stand-in for the MYWeb kernel's chrome client: the file chooser params it hands on, shaped as
 * android.webkit.WebChromeClient.FileChooserParams.
 */
package com.alipay.mywebview.sdk;

import android.content.Intent;

public abstract class WebChromeClient {
    public abstract static class FileChooserParams {
        public abstract int getMode();

        public abstract String[] getAcceptTypes();

        public abstract boolean isCaptureEnabled();

        public abstract CharSequence getTitle();

        public abstract String getFilenameHint();

        public abstract Intent createIntent();
    }
}
