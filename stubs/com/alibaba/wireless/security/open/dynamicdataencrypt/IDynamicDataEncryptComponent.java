// Stand-in for the SecurityGuard SDK's dynamic encryption component (see SecurityGuardManager).
package com.alibaba.wireless.security.open.dynamicdataencrypt;

import com.alibaba.wireless.security.open.SecException;

public interface IDynamicDataEncryptComponent {
    String dynamicEncryptDDp(String data) throws SecException;

    String dynamicDecryptDDp(String data) throws SecException;

    String dynamicDecrypt(String data) throws SecException;
}
