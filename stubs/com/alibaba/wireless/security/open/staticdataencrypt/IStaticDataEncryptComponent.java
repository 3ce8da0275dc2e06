// Stand-in for the SecurityGuard SDK's static encryption component (see SecurityGuardManager).
package com.alibaba.wireless.security.open.staticdataencrypt;

import com.alibaba.wireless.security.open.SecException;

public interface IStaticDataEncryptComponent {
    String staticSafeEncrypt(int algorithm, String key, String data, String authCode) throws SecException;

    String staticSafeDecrypt(int algorithm, String key, String data, String authCode) throws SecException;

    byte[] staticBinarySafeEncrypt(int algorithm, String key, byte[] data, String authCode) throws SecException;

    byte[] staticBinarySafeDecrypt(int algorithm, String key, byte[] data, String authCode) throws SecException;
}
