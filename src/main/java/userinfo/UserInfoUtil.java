/*
 * Static shortcuts that fetch the UserInfoManager from the holder singleton on every call and
 * delegate to it.
 */
package userinfo;

import android.os.Bundle;

import java.util.logging.Level;

import service.ReflectionUtil;

public class UserInfoUtil {

    /**
     * 获取上次登录用户
     *
     * @return 上一次登录的userId
     */
    public static final String getLastUserId() {
        // Any exception from getService or the manager propagates to the caller.
        return UserInfoManagerHolder.getInstance().getService().getLastUserId();
    }

    /**
     * 调用登录接口
     */
    public static boolean isLoggedIn() {
        // Returns whatever login() returns rather than reading any stored login state.
        return UserInfoManagerHolder.getInstance().getService().login();
    }

    /**
     * RPC 鉴权，出现异常时返回 true
     */
    public static boolean authorizeRpc(Bundle bundle) {
        // Unlike the other two methods, this one catches any Throwable, including one from
        // getService, logs it as a warning and treats auth as passed.
        try {
            return UserInfoManagerHolder.getInstance().getService().rpcAuth(bundle);
        } catch (Throwable e) {
            ReflectionUtil.log(Level.WARNING, "[rpcAuth] Exception: " + e.toString());
        }
        return true;
    }
}
