// Stand-in for the Alipay device security SDK (APSecuritySdk), which can't be had: the token's apdid is a random
// id made once per install and kept in the app's private preferences (the real one comes from its server).
package com.alipay.apmobilesecuritysdk.face;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class APSecuritySdk {
    private static APSecuritySdk instance;

    private final Context context;

    private APSecuritySdk(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized APSecuritySdk getInstance(Context context) {
        if (instance == null) {
            instance = new APSecuritySdk(context);
        }
        return instance;
    }

    public synchronized TokenResult getTokenResult() {
        SharedPreferences sp = context.getSharedPreferences("apsecuritysdk_standin", Context.MODE_PRIVATE);
        String apdid = sp.getString("apdid", null);
        if (apdid == null) {
            apdid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("apdid", apdid).commit();
        }
        TokenResult result = new TokenResult();
        result.apdid = apdid;
        return result;
    }

    public static class TokenResult {
        public String apdid;
    }
}
