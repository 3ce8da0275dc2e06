// Stand-in for the mPaaS dynamic-release service (host framework): called members only.
package com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.process;

import android.content.Context;

import app.cyneno.ValraTecContext;

/**
 * A connection to the main process's release processor: c(context) connects, a() gives the processor, b(context,
 * connection) lets it go. In one process the processor is the app's ValraTecContext.
 */
public class a_2 {
    private final IDynamicReleaseProcessor processor;

    private a_2(IDynamicReleaseProcessor processor) { this.processor = processor; }

    public static a_2 c(Context context) { return new a_2(ValraTecContext.getInstance(context)); }

    public IDynamicReleaseProcessor a() { return processor; }

    public static void b(Context context, a_2 connection) { }
}
