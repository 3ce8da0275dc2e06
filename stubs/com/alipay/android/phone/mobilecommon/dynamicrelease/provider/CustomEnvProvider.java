// Stand-in for the mPaaS dynamic-release environment provider interface (CustomEnvProvider): environment values by
// key, handed in by the host app.
package com.alipay.android.phone.mobilecommon.dynamicrelease.provider;

public interface CustomEnvProvider {
    String getEnv(String key);
}
