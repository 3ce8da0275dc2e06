// Stand-in for the mPaaS dynamic-release service (host framework): called members only.
package com.alipay.android.phone.mobilecommon.dynamicrelease.page;

/** The settings of the service's bundle download page. */
public class BundleDownloadPageConfig {
}
