/*
 * Stand-in for the Nebula container's file chooser params.
 */
package com.alipay.mobile.nebula.webview;

import android.content.Intent;

public interface APFileChooserParams {
    Intent createIntent();

    String[] getAcceptTypes();

    String getFilenameHint();

    int getMode();

    CharSequence getTitle();

    boolean isCaptureEnabled();
}
