// Stand-in for the mPaaS dynamic-release service (host framework): called members only.
package com.alipay.android.phone.mobilecommon.dynamicrelease.page;

/** Told how the service's bundle download page ended. */
public interface BundleDownloadPageCallback {
}
