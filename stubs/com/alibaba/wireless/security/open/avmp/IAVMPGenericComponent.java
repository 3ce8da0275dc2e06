// Stand-in for the SecurityGuard SDK's AVMP component (see SecurityGuardManager): runs signing bytecode of the
// security image, which the stand-in lacks.
package com.alibaba.wireless.security.open.avmp;

import com.alibaba.wireless.security.open.SecException;

public interface IAVMPGenericComponent {
    IAVMPGenericInstance createAVMPInstance(String authCode, String name) throws SecException;

    interface IAVMPGenericInstance {
        Object invokeAVMP(String method, Class<?> returnType, Object[] args) throws SecException;
    }
}
