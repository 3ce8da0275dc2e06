/*
 * Stand-in for Mriver's MRAppUtil: the Application mPaaS was started with.
 */
package com.mpaas.mriver.resource.api.util;

import android.content.Context;

import com.mpaas.core.MP;

public class MRAppUtil {
    public static Context getAppContext() {
        return MP.getApplication();
    }
}
