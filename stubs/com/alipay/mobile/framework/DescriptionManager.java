// Stand-in for the mPaaS framework's DescriptionManager (host): the registry of what each bundle declares; after
// a bundle update it re-reads the updated bundles' descriptions (logged here).
package com.alipay.mobile.framework;

import android.content.Context;
import android.util.Log;

import java.util.Collection;

public class DescriptionManager {
    private DescriptionManager() { }

    public static DescriptionManager createInstance(Context context) { return new DescriptionManager(); }

    public void updateDescriptionsFromMetaInfoCfg(Collection<String> removed, Collection<String> updated, boolean effective) {
        Log.i("DescriptionManager", "removed=" + removed + ", updated=" + updated + ", effective=" + effective);
    }
}
