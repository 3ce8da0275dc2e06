/*
 * Fallback user info that reports an empty last user id and answers true to both login and RPC
 * auth without checking anything.
 */
package userinfo;

import android.os.Bundle;

import com.alipay.mobile.common.netsdkextdependapi.userinfo.UserInfoManager;

public class DefaultUserInfoManager implements UserInfoManager {

    @Override
    public String getLastUserId() {
        return "";
    }

    @Override
    public boolean login() {
        return true;
    }

    @Override
    public boolean rpcAuth(Bundle bundle) {
        return true;
    }
}
