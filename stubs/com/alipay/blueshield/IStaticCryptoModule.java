// Stand-in for the blueshield static crypto module (see TrustedTerminalManager).
package com.alipay.blueshield;

public interface IStaticCryptoModule {
    String encryptStringBase64(int algorithm, String appKey, String data, String securityKey);

    String decryptStringBase64(int algorithm, String appKey, String data, String securityKey);

    byte[] encryptBase64(int algorithm, String appKey, byte[] data, String securityKey);

    byte[] decryptBase64(int algorithm, String appKey, byte[] data, String securityKey);
}
