// Stand-in for the mPaaS dynamic-release service (host framework): called members only.
package com.alipay.android.phone.mobilecommon.dynamicrelease.processor.download;

public class VerifyException extends Exception {
    public VerifyException(String message) { super(message); }
}
