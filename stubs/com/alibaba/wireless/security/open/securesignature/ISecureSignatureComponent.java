// Stand-in for the SecurityGuard SDK's request-signing component (see SecurityGuardManager).
package com.alibaba.wireless.security.open.securesignature;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardParamContext;

public interface ISecureSignatureComponent {
    String signRequest(SecurityGuardParamContext param, String authCode) throws SecException;
}
