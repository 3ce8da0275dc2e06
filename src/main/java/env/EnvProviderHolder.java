package env;

import com.alipay.android.phone.mobilecommon.dynamicrelease.provider.CustomEnvProvider;

/**
 * The environment provider the host app hands in; null when it has none.
 */
public final class EnvProviderHolder {
    public static volatile CustomEnvProvider envProvider;

    private EnvProviderHolder() {
    }

    public static CustomEnvProvider getEnvProvider() {
        return envProvider;
    }
}
