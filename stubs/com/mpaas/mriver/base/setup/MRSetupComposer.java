/*
 * Stand-in for Mriver's setup composer: the current setup, which holds the Application mPaaS was started with.
 */
package com.mpaas.mriver.base.setup;

import android.content.Context;

import com.mpaas.core.MP;

public class MRSetupComposer {
    private static final MRSetupComposer CURRENT = new MRSetupComposer();

    public static MRSetupComposer current() {
        return CURRENT;
    }

    public Context getApplicationContext() {
        return MP.getApplication();
    }
}
