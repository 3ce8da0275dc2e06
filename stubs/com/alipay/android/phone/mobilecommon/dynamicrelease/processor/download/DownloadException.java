// Stand-in for the mPaaS dynamic-release service (host framework): called members only.
package com.alipay.android.phone.mobilecommon.dynamicrelease.processor.download;

public class DownloadException extends Exception {
    public DownloadException(String message) { super(message); }

    public DownloadException(Throwable cause) { super(cause); }
}
