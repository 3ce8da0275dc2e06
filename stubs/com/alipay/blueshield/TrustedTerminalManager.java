// Stand-in for the Ant "blueshield" security SDK (com.alipay.blueshield.TrustedTerminalManager), which can't be
// had. It holds no security image, so its modules have no keys: signing and crypto give null.
package com.alipay.blueshield;

import android.content.Context;

public final class TrustedTerminalManager {
    private static TrustedTerminalManager instance;

    public static synchronized TrustedTerminalManager getInstance(Context context, String securityKey) {
        if (instance == null) {
            instance = new TrustedTerminalManager();
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <T> T getModule(Class<T> type) {
        if (type == ISafeSignatureModule.class) {
            return (T) (ISafeSignatureModule) (type1, appKey, content) -> null;
        }
        if (type == IStaticCryptoModule.class) {
            return (T) new IStaticCryptoModule() {
                @Override
                public String encryptStringBase64(int algorithm, String appKey, String data, String securityKey) {
                    return null;
                }

                @Override
                public String decryptStringBase64(int algorithm, String appKey, String data, String securityKey) {
                    return null;
                }

                @Override
                public byte[] encryptBase64(int algorithm, String appKey, byte[] data, String securityKey) {
                    return null;
                }

                @Override
                public byte[] decryptBase64(int algorithm, String appKey, byte[] data, String securityKey) {
                    return null;
                }
            };
        }
        return null;
    }
}
