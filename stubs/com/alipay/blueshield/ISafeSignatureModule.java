// Stand-in for the blueshield signing module (see TrustedTerminalManager).
package com.alipay.blueshield;

public interface ISafeSignatureModule {
    String signString(int type, String appKey, String content);
}
