// Stand-in for the mPaaS dynamic-release service (host framework): called members only.
package com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request;

import android.content.Context;

/** A connection to the release request service: e(context) connects, b() gives the service, d() lets it go. */
public class a_2 {
    private final IDynamicReleaseRequester requester;

    private a_2(IDynamicReleaseRequester requester) { this.requester = requester; }

    public static a_2 e(Context context) { return new a_2(new RequesterService(context)); }

    public IDynamicReleaseRequester b() { return requester; }

    public void d() { }
}
