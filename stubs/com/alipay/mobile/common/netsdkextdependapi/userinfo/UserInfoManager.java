// Stand-in for the mPaaS netsdkextdepend API: the user info service.
package com.alipay.mobile.common.netsdkextdependapi.userinfo;

import android.os.Bundle;

public interface UserInfoManager {
    String getLastUserId();
    boolean login();
    boolean rpcAuth(Bundle bundle);
}
