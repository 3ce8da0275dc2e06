// Stand-in for the SecurityGuard SDK's signing parameters (SecurityGuardParamContext).
package com.alibaba.wireless.security.open;

import java.util.Map;

public class SecurityGuardParamContext {
    public String appKey;
    public Map<String, String> paramMap;
    public int requestType;
}
