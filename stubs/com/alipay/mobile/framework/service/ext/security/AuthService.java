// Stand-in for the mPaaS sign-in service (not rebuilt): nobody is signed in, so an RPC auth fails.
package com.alipay.mobile.framework.service.ext.security;

import android.os.Bundle;

public class AuthService {
    public boolean rpcAuth(Bundle extraInfo) { return false; }
}
