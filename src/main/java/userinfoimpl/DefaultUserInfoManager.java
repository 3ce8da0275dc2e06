/*
 * Supplies user info and login by delegating to the logging context for the user id and to the
 * framework's AuthService for authentication. Exceptions become an empty id or false.
 */
package userinfoimpl;

import android.os.Bundle;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.framework.service.ext.security.AuthService;

import logging.DefaultLogger;

@MpaasClassInfo(BundleName = "android-phone-mobilesdk-netsdkextdepend", ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilesdk-netsdkextdepend")
public class DefaultUserInfoManager implements com.alipay.mobile.common.netsdkextdependapi.userinfo.UserInfoManager {
    
    private static final String TAG = "DefaultUserInfoManager";
    
    @Override
	public String getLastUserId() {
        // Returned as is when the log context lookup throws.
        String userId = "";
        try {
            userId = LoggerFactory.getLogContext().getUserId();
        } catch (Throwable e) {
            DefaultLogger.warn(TAG, "[getLastUserId] Exception: " + e.toString());
        }
        return userId;
    }
    
    @Override
	public boolean login() {
        try {
            Bundle extraInfo = new Bundle();
            // Stored as the string "false", not a boolean; login is rpcAuth with this one extra
            // value.
            extraInfo.putString("shouldShowPwdLogin", "false");
            return rpcAuth(extraInfo);
        } catch (Exception e) {
            DefaultLogger.error(TAG, e);
        }
        return false;
    }
    
    @Override
    public boolean rpcAuth(Bundle extraInfo) {
        try {
            // AuthService is looked up on every call; a null result or a throwing call both end in
            // false.
            AuthService authService = (AuthService) LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                    .getExtServiceByInterface(AuthService.class.getName());
            return authService.rpcAuth(extraInfo);
        } catch (Throwable e) {
            DefaultLogger.warn(TAG, "[rpcAuth] Exception: " + e.toString());
        }
        return false;
    }
}
