// Stand-in for the mPaaS framework's ActivityApplication: a micro application the framework starts by id and
// drives through onCreate/onStart/onRestart/onStop/onDestroy.
package com.alipay.mobile.framework.app;

import android.os.Bundle;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;

public abstract class ActivityApplication {
    public abstract void onCreate(Bundle bundle);
    public abstract void onStart();
    public abstract void onStop();
    public abstract void onDestroy(Bundle bundle);
    public abstract void onRestart(Bundle bundle);
    public abstract String getEntryClassName();

    public MicroApplicationContext getMicroApplicationContext() {
        return LauncherApplicationAgent.getInstance().getMicroApplicationContext();
    }
}
